// Stand-in for the AdMob SDK (not served by any registry here): loads a blank native ad on the
// main looper, offline. An empty ad unit id loads nothing, as the real SDK refuses such a request.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.List;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener listener;

    private AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null || adUnitId.isEmpty() || listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onNativeAdLoaded(new BlankNativeAd()));
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, listener);
        }
    }

    /** An ad with no content: every asset is missing. */
    private static class BlankNativeAd extends NativeAd {
        public String getHeadline() { return null; }
        public String getBody() { return null; }
        public String getCallToAction() { return null; }
        public Double getStarRating() { return null; }
        public NativeAd.Image getIcon() { return null; }
        public List<NativeAd.Image> getImages() { return null; }
    }
}
