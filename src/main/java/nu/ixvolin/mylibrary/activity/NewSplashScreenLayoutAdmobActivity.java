/*
 * Splash screen that shows a caller-supplied layout and then, optionally, an interstitial ad
 * before opening the next screen. onCreate reads the layout id, destination URI and ad unit id
 * from the launch intent, starts loading the ad, inflates the layout and starts a 7 second
 * countdown with 500 ms ticks. Once 5 seconds or less remain, the first tick in the 5000 to 4000
 * ms band reveals the first ProgressBar found in the layout, and every tick tries to show the ad.
 * Navigation happens when the shown ad is dismissed or fails to show, or when the countdown ends
 * with no ad shown. State is shared with the callbacks through static accessors.
 */
package nu.ixvolin.mylibrary.activity;

import helpers.AdLoader;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.net.URISyntaxException;
import java.util.Calendar;

@SuppressLint("CustomSplashScreen")
public class NewSplashScreenLayoutAdmobActivity extends Activity {

    /**
     * Intent extra keys read in onCreate; a caller must use the same strings.
     */
    public static String interstitialUnitIdKey = "interstitial_unit_id";
    public static String callUriKey = "call_uri";
    public static String layoutResIdKey = "layout_res_id";

    /**
     * Intent URI of the next screen; null means the app's launch activity.
     */
    String callUri = null;

    /**
     * Set by the load callback and cleared on load failure; null means nothing to show yet.
     */
    private InterstitialAd interstitialAd = null;
    CountDownTimer countDownTimer = null;
    /**
     * Set once showInterstitialAd proceeds; afterwards onFinish and onResume leave navigation to
     * the ad's callback.
     */
    private boolean adShown = false;
    /**
     * Set when the countdown finishes; stops further load retries.
     */
    private boolean timeoutReached = false;
    /**
     * Records that the progress bar step has run; it is not reset when onResume restarts the
     * countdown, so the reveal happens at most once per activity.
     */
    private boolean layoutShown = false;
    /**
     * First ProgressBar in the inflated layout, or null when there is none or no layout was given.
     */
    View progressBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int layoutResId = intent.getIntExtra(layoutResIdKey, -1);
        callUri = intent.getStringExtra(callUriKey);

        final String interstitialUnitId = intent.getStringExtra(interstitialUnitIdKey);
        if (interstitialUnitId != null) {
            AdLoader.loadInterstitial(this, interstitialUnitId, new InterstitialAdLoadCallback() {
                // Passes this same callback again, so the retry's result comes back to these
                // methods.
                private void retryLoad(String interstitialUnitId) {
                    Log.d("golf", "try loading ads again");
                    AdLoader.loadInterstitial(NewSplashScreenLayoutAdmobActivity.this, interstitialUnitId, this);
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    setInterstitialAd(NewSplashScreenLayoutAdmobActivity.this, interstitialAd);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // Once the countdown has finished, or the screen is destroyed, a failure ends
                    // the retry chain instead of scheduling another load.
                    if (isTimeoutReached(NewSplashScreenLayoutAdmobActivity.this) || isDestroyed()) return;
                    Log.d("golf", "onAdFailedToLoad");
                    setInterstitialAd(NewSplashScreenLayoutAdmobActivity.this, null);
                    // The delay before the ad loading is retried.
                    final long delayMillis = 1000;
                    // Reuses the same callback, so retries repeat every second until an ad loads,
                    // the timeout is reached or the screen is destroyed.
                    new Handler().postDelayed(() -> retryLoad(interstitialUnitId), delayMillis);
                }
            });
        }
        // With no layout extra (-1), no content view is set and progressBar stays null.
        if (layoutResId != -1) {
            // Inflate the layout and set it as the content view
            View view = getLayoutInflater().inflate(layoutResId, null);
            progressBar = findProgressBar(view);
            setContentView(view);
        }

        startCountdown();
    }

    /**
     * Static accessors through which the anonymous callbacks read and write the activity's private
     * state.
     */
    static boolean isAdShown(NewSplashScreenLayoutAdmobActivity splashScreenActivity) {
        return splashScreenActivity.adShown;
    }

    static boolean isTimeoutReached(NewSplashScreenLayoutAdmobActivity splashScreenActivity) {
        return splashScreenActivity.timeoutReached;
    }

    static boolean isLayoutShown(NewSplashScreenLayoutAdmobActivity splashScreenActivity) {
        return splashScreenActivity.layoutShown;
    }

    static void setInterstitialAd(NewSplashScreenLayoutAdmobActivity splashScreenActivity, InterstitialAd interstitialAd) {
        splashScreenActivity.interstitialAd = interstitialAd;
    }

    static void setTimeoutReached(NewSplashScreenLayoutAdmobActivity splashScreenActivity, boolean timeoutReached) {
        splashScreenActivity.timeoutReached = timeoutReached;
    }

    static void setLayoutShown(NewSplashScreenLayoutAdmobActivity splashScreenActivity, boolean layoutShown) {
        splashScreenActivity.layoutShown = layoutShown;
    }

    static void showAdFromActivity(NewSplashScreenLayoutAdmobActivity splashScreenActivity) {
        splashScreenActivity.showInterstitialAd();
    }

    static void openDestinationFromActivity(NewSplashScreenLayoutAdmobActivity splashScreenActivity) {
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
                openDestinationFromActivity(NewSplashScreenLayoutAdmobActivity.this);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                openDestinationFromActivity(NewSplashScreenLayoutAdmobActivity.this);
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
                // Nothing happens in roughly the first 2 seconds; ticks near 7000, 6500, 6000 and
                // 5500 ms remaining return here.
                if (millisUntilFinished > 5000) return;
                // Reveal the progress bar once, in the first tick of this window
                if (!isLayoutShown(NewSplashScreenLayoutAdmobActivity.this) && millisUntilFinished > 4000) {
                    // With no ProgressBar in the layout the flag is still set below, so this
                    // branch is not tried again.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    setLayoutShown(NewSplashScreenLayoutAdmobActivity.this, true);
                }
                // Runs on every tick at or under 5000 ms, so the ad is tried about a second
                // earlier than on the plain splash screen.
                showAdFromActivity(NewSplashScreenLayoutAdmobActivity.this);
            }

            @Override
            public void onFinish() {
                // When the countdown is finished, mark the timeout as reached
                setTimeoutReached(NewSplashScreenLayoutAdmobActivity.this, true);
                // Go on to the destination unless an ad is being shown
                if (!isAdShown(NewSplashScreenLayoutAdmobActivity.this)) {
                    openDestinationFromActivity(NewSplashScreenLayoutAdmobActivity.this);
                }
            }
        }.start();
    }

    /**
     * Depth-first search in child order that returns the first ProgressBar, checking the view
     * itself before its children; null when none exists.
     */
    private ProgressBar findProgressBar(View view) {
        if (view instanceof ProgressBar) {
            return (ProgressBar) view;
        } else if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            final int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final ProgressBar progressBar = findProgressBar(viewGroup.getChildAt(i));
                if (progressBar != null) {
                    return progressBar;
                }
            }
        }
        return null;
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
     * result to resolve to an activity in this package before pinning the intent to that
     * component.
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
            // the countdown started there.
            countDownTimer.start();
        }
    }
}
