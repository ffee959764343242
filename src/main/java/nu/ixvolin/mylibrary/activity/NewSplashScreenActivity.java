/*
 * Splash screen that optionally shows an interstitial ad before opening the next screen. onCreate
 * reads the background resource, destination URI and ad unit id from the launch intent, starts
 * loading the ad and starts a 7 second countdown that ticks every 500 ms. Each tick with at most 4
 * seconds left tries to show the ad; once one is loaded and shown, the timer is cancelled and the
 * ad's dismissal or failure to show opens the destination. If the countdown ends with no ad shown,
 * the destination opens then. The callbacks share interstitialAd, adShown, timeoutReached and
 * countDownTimer through the static accessors.
 */
package nu.ixvolin.mylibrary.activity;

import helpers.AdLoader;
import adlib.Ids;
import adlib.Layouts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.net.URISyntaxException;
import java.util.Calendar;

@SuppressLint("CustomSplashScreen")
public class NewSplashScreenActivity extends Activity {

    /**
     * Intent extra keys read in onCreate; a caller starting this screen must use the same strings.
     */
    public static String interstitialUnitIdKey = "interstitial_unit_id";
    public static String callUriKey = "call_uri";
    public static String backgroundResKey = "background_res";

    /**
     * Intent URI of the next screen; null means the app's launch activity is opened.
     */
    String callUri = null;

    /**
     * Set by the load callback and cleared on load failure; null means nothing to show yet.
     */
    private InterstitialAd interstitialAd = null;
    CountDownTimer countDownTimer = null;
    /**
     * Set once showInterstitialAd proceeds; from then on onFinish and onResume leave navigation to
     * the ad's callback.
     */
    private boolean adShown = false;
    /**
     * Set when the countdown finishes; stops further load retries.
     */
    private boolean timeoutReached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // -1 means no background extra was given; the layout's own background then stays.
        int resId = intent.getIntExtra(backgroundResKey, -1);
        callUri = intent.getStringExtra(callUriKey);

        final String interstitialUnitId = intent.getStringExtra(interstitialUnitIdKey);
        if (interstitialUnitId != null) {
            AdLoader.loadInterstitial(this, interstitialUnitId, new InterstitialAdLoadCallback() {
                // Passes this same callback again, so the retry's result comes back to these
                // methods.
                private void retryLoad(String interstitialUnitId) {
                    Log.d("golf", "try loading ads again");
                    AdLoader.loadInterstitial(NewSplashScreenActivity.this, interstitialUnitId, this);
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    setInterstitialAd(NewSplashScreenActivity.this, interstitialAd);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // Once the countdown has finished, or the screen is destroyed, a failure ends
                    // the retry chain instead of scheduling another load.
                    if (isTimeoutReached(NewSplashScreenActivity.this) || isDestroyed()) return;
                    Log.d("golf", "onAdFailedToLoad");
                    setInterstitialAd(NewSplashScreenActivity.this, null);
                    // The delay before the ad loading is retried.
                    final long delayMillis = 1000;
                    // Reuses the same callback, so retries repeat every second until an ad loads,
                    // the timeout is reached or the screen is destroyed.
                    new Handler().postDelayed(() -> retryLoad(interstitialUnitId), delayMillis);
                }
            });
        }
        setContentView(Layouts.splashScreen);
        ImageView ivBackground = findViewById(Ids.ivBackground);
        if (ivBackground != null) {
            if (resId != -1) {
                ivBackground.setBackgroundResource(resId);
            }
        }

        startCountdown();
    }

    /**
     * Static accessors through which the anonymous callbacks read and write the activity's private
     * state.
     */
    static boolean isAdShown(NewSplashScreenActivity splashScreenActivity) {
        return splashScreenActivity.adShown;
    }

    static boolean isTimeoutReached(NewSplashScreenActivity splashScreenActivity) {
        return splashScreenActivity.timeoutReached;
    }

    static void setInterstitialAd(NewSplashScreenActivity splashScreenActivity, InterstitialAd interstitialAd) {
        splashScreenActivity.interstitialAd = interstitialAd;
    }

    static void setTimeoutReached(NewSplashScreenActivity splashScreenActivity, boolean timeoutReached) {
        splashScreenActivity.timeoutReached = timeoutReached;
    }

    static void showAdFromActivity(NewSplashScreenActivity splashScreenActivity) {
        splashScreenActivity.showInterstitialAd();
    }

    static void openDestinationFromActivity(NewSplashScreenActivity splashScreenActivity) {
        splashScreenActivity.openDestination();
    }

    private void showInterstitialAd() {
        // While no ad is loaded this returns at once, and the next tick calls it again.
        if (interstitialAd == null) return;

        // Set before show so that onFinish and onResume no longer move on or restart the
        // countdown.
        adShown = true;

        // Sets the full screen callback.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                openDestinationFromActivity(NewSplashScreenActivity.this);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                openDestinationFromActivity(NewSplashScreenActivity.this);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
            }
        });

        interstitialAd.show(this);
        // Cancelling stops further ticks, which would show the ad again, and onFinish; after this
        // only the full screen callback opens the destination.
        countDownTimer.cancel();

        Calendar calendar = Calendar.getInstance();
        // Saves the time the ad was shown under "last_millis" in the default shared preferences.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putLong("last_millis", calendar.getTimeInMillis())
                .apply();
    }

    private void startCountdown() {
        // Create a new CountDownTimer with 7 seconds duration
        countDownTimer = new CountDownTimer(7000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d("golf", "a = " + millisUntilFinished);
                // Only try to show the ad once at most 4 seconds remain
                if (millisUntilFinished > 4000) return;
                showAdFromActivity(NewSplashScreenActivity.this);
            }

            @Override
            public void onFinish() {
                // When the countdown is finished, mark the timeout as reached
                setTimeoutReached(NewSplashScreenActivity.this, true);
                // Go on to the destination unless an ad is being shown
                if (!isAdShown(NewSplashScreenActivity.this)) {
                    openDestinationFromActivity(NewSplashScreenActivity.this);
                }
            }
        }.start();
    }

    /**
     * Starts either the parsed destination or the app's launch intent, then finishes so Back does
     * not return to the splash.
     */
    private void openDestination() {
        if (callUri == null) {
            PackageManager pm = getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(getApplicationInfo().packageName);
            startActivity(launchIntent);
        } else {
            try {
                Intent intent = parseDestination(callUri);
                startActivity(intent);
            } catch (URISyntaxException e) {
                PackageManager pm = getPackageManager();
                Intent launchIntent = pm.getLaunchIntentForPackage(getApplicationInfo().packageName);
                startActivity(launchIntent);
            }
        }
        finish();
    }

    /**
     * Parses an intent URI, clears any selector and URI permission grant flags, and requires the
     * result to resolve to an activity in this package; for example, a URI naming another app's
     * activity throws URISyntaxException.
     */
    private Intent parseDestination(String uri) throws URISyntaxException {
        Intent intent = Intent.parseUri(uri, 0);
        intent.setSelector(null);
        intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        ComponentName component = intent.resolveActivity(getPackageManager());
        if (component == null || !getPackageName().equals(component.getPackageName())) {
            throw new URISyntaxException(uri, "Destination is not an activity of this application");
        }
        // Pins the intent to the exact activity that was checked.
        intent.setComponent(component);
        return intent;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops ticks and onFinish while paused; onResume starts the countdown over.
        countDownTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancelled first so that the countdown runs once; an ad that is up moves on by itself.
        if (!adShown) {
            countDownTimer.cancel();
            // start runs from the full 7 seconds; since onResume follows onCreate, this replaces
            // the countdown started there, so timing counts from when the screen resumes.
            countDownTimer.start();
        }
    }
}
