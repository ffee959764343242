/*
 * Starts loading an interstitial ad for a unit id with a plain default request. The ad, or its
 * failure, reaches the caller only through the callback and never as a return value.
 */
package helpers;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public abstract class AdLoader {

    public static void loadInterstitial(Activity activity, String unitId, InterstitialAdLoadCallback callback) {
        InterstitialAd.load(activity, unitId, new AdRequest.Builder().build(), callback);
    }
}
