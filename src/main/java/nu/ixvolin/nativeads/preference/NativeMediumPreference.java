/*
 * Preference that reads an ad unit id and a load flag from its XML attributes. When the flag is
 * true or absent, it requests a native ad for that unit while it is being constructed. Each failed
 * load posts another request through RetryAdListener and its RetryRunnable on a Handler. The
 * per-instance delay grows by a minute after each failure, and the static accessors give the
 * nested classes package-level access to the private fields.
 */
package nu.ixvolin.nativeads.preference;

import adlib.AdRequests;
import adlib.Layouts;
import adlib.Styleables;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import nu.ixvolin.nativeads.nativetemplates.TemplateView;

public class NativeMediumPreference extends Preference {
    private NativeAd nativeAd;
    private TemplateView templateView;
    /**
     * First retry delay in milliseconds; onAdFailedToLoad adds 60000 after scheduling each retry.
     */
    private int reloadDelayMs = 30000;

    public NativeMediumPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    private void readAttributes(final AttributeSet attrs, final int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.nativeMediumPreference, defStyleAttr, 0);

        String adUnitId = a.getString(Styleables.nativeMediumPreferenceAdUnitId);

        // Defaults to true, so ads load unless the attribute turns loading off; loadAd2 stays
        // public for loading later.
        boolean cacheAd = a.getBoolean(Styleables.nativePreferenceLoadAd, true);

        a.recycle();

        setupAds(adUnitId, cacheAd);
    }

    private void setupAds(String adUnitId, boolean cacheAd) {
        T(Layouts.nativeMediumPreference);
        if (cacheAd) {
            loadAd2(adUnitId);
        }
    }

    public void loadAd2(String adUnitId) {
        // Without an ad unit id nothing is requested, so no retry chain starts.
        if (null == adUnitId) {
            return;
        }

        Context context = getContext();

        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
            }
        });

        AdLoader adLoader = builder.withAdListener(new RetryAdListener(this, adUnitId)).build();

        adLoader.loadAd(AdRequests.create());
    }

    // Retries a failed load after a delay that grows with every failure.
    class RetryAdListener extends AdListener {
        final NativeMediumPreference preference;
        final String adUnitId;

        RetryAdListener(NativeMediumPreference preference, String adUnitId) {
            this.preference = preference;
            this.adUnitId = adUnitId;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);

            // The no-argument Handler binds to the looper of the thread delivering the failure.
            final Handler handler = new Handler();
            final RetryRunnable rr = new RetryRunnable(this);

            handler.postDelayed(rr, NativeMediumPreference.getReloadDelay(preference));
            // The delay grows only after the current retry is posted. Starting at 30000,
            // successive failures wait 30, 90 and then 150 seconds.
            NativeMediumPreference.setReloadDelay(preference, NativeMediumPreference.getReloadDelay(preference) + 60000);
        }

        class RetryRunnable implements Runnable {
            final RetryAdListener adListener;

            RetryRunnable(RetryAdListener adListener) {
                this.adListener = adListener;
            }

            @Override
            public void run() {
                // Builds a fresh loader and listener for the same unit, so a further failure
                // schedules the next retry itself.
                adListener.preference.loadAd2(adListener.adUnitId);
            }
        }
    }
    static NativeAd getNativeAd(NativeMediumPreference x) {
        return x.nativeAd;
    }

    static void setNativeAd( NativeMediumPreference x, NativeAd y) {
        x.nativeAd = y;
    }

    /**
     * Read and written by RetryAdListener to carry the growing delay across retries.
     */
    static int getReloadDelay(NativeMediumPreference x) {
        return x.reloadDelayMs;
    }

    static void setReloadDelay(NativeMediumPreference x, int y) {
        x.reloadDelayMs = y;
    }

    static TemplateView getTemplateView(NativeMediumPreference x) {
        return x.templateView;
    }

}
