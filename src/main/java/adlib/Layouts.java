package adlib;

/**
 * Layouts of the library's screens and ad templates.
 */
public abstract class Layouts {
    public static final int splashScreen = R.layout.splash_screen;
    public static final int defaultTemplate = R.layout.native_ad_template;
    public static final int nativeAdView = R.layout.native_ad_view;
}
