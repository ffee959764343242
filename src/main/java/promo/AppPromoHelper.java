package promo;

import adlib.Layouts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import nu.ixvolin.mylibrary.activity.NewSplashScreenLayoutAdmobActivity;
import nu.ixvolin.nativeads.nativetemplates.TemplateView;

/**
 * The promo splash and the ads of a screen: a banner in a container and a native ad in a
 * TemplateView.
 */
public class AppPromoHelper {

    static Context appContext;
    static String statsServerAddress;
    static String appName;
    static int themeRes;

    AdView adView;

    /**
     * Keeps the app's settings for the promo library.
     */
    public static void init(Context context, String statsServerAddress, String appName, int themeRes) {
        AppPromoHelper.appContext = context;
        AppPromoHelper.statsServerAddress = statsServerAddress;
        AppPromoHelper.appName = appName;
        AppPromoHelper.themeRes = themeRes;
    }

    /**
     * Opens the promo splash with the given layout; when it ends, it opens callUri. The calling
     * activity finishes.
     */
    public static void showSplash(Activity activity, int layoutRes, String callUri, String appName, String text, String buttonText, long millis) {
        Intent intent = new Intent(activity, NewSplashScreenLayoutAdmobActivity.class);
        intent.putExtra(NewSplashScreenLayoutAdmobActivity.layoutResIdKey, layoutRes);
        intent.putExtra(NewSplashScreenLayoutAdmobActivity.callUriKey, callUri);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Puts a banner into the container and loads it.
     */
    public void initBanner(FrameLayout container, String bannerId, String nativeId, String testAdId, WindowManager windowManager, Activity activity, String appName) {
        adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(bannerId);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads a native ad and, once it has loaded, shows it in a TemplateView at the end of root.
     */
    public void initNativeAd(ViewGroup root, String adUnitId1, String adUnitId2) {
        new AdLoader.Builder(root.getContext(), adUnitId1)
                .forNativeAd(nativeAd -> {
                    TemplateView templateView = (TemplateView) LayoutInflater.from(root.getContext())
                            .inflate(Layouts.nativeAdView, root, false);
                    templateView.setNativeAd(nativeAd);
                    root.addView(templateView);
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    public void onPause(Activity activity) {
        if (adView != null) {
            adView.pause();
        }
    }

    public void onResume(Activity activity) {
        if (adView != null) {
            adView.resume();
        }
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }
}
