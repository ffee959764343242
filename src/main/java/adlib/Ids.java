package adlib;

/**
 * Ids of the views that the library's screens and ad templates look up.
 */
public abstract class Ids {
    public static final int ivBackground = R.id.ivBackground;
    public static final int nativeAdView = R.id.native_ad_view;
    public static final int background = R.id.background;
    public static final int headline = R.id.headline;
    public static final int body = R.id.body;
    public static final int ratingBar = R.id.rating_bar;
    public static final int callToAction = R.id.call_to_action;
    public static final int icon = R.id.icon;
    public static final int mediaView = R.id.media_view;
}
