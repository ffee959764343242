// Stand-in for the AdMob SDK (not served by any registry here): a banner that loads a blank ad
// on the main looper, offline, and shows nothing of an ad. An empty ad unit id fails the load,
// as the real SDK refuses such a request.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && adSize != null && adUnitId != null && !adUnitId.isEmpty()) {
                removeAllViews();
                addView(new View(getContext()), LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(getContext()));
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    /** The stand-in's own state, for checks: no such member in the SDK. */
    public boolean isPaused() {
        return paused;
    }

    /** The stand-in's own state, for checks: no such member in the SDK. */
    public boolean isDestroyed() {
        return destroyed;
    }
}
