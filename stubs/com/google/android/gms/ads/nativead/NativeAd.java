// Stand-in for the AdMob SDK (not served by any registry here): the assets of a native ad.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Double getStarRating();

    public abstract Image getIcon();

    public abstract List<Image> getImages();

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
