/*
 * Shows a splash image and, once a six-second countdown ends, opens either the intent given as a
 * URI extra or the app's own launch activity. onCreate reads the two extras, applies the optional
 * background and creates the countdown. onResume restarts the countdown and onPause cancels it, so
 * the full six seconds run again after each return to the foreground. launchTarget starts the
 * target and finishes this activity.
 */
package nu.ixvolin.mylibrary.activity;

import adlib.Ids;
import adlib.Layouts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;

import java.net.URISyntaxException;

@SuppressLint("CustomSplashScreen")
public class SplashScreenOpenAdActivity extends Activity {

    /**
     * Extra key for a string holding an intent URI; when it is absent, callUri stays null and the
     * launch intent is used.
     */
    public static String CALL_URI_EXTRA = "call_uri";
    public static String BACKGROUND_RES_EXTRA = "background_res";
    String callUri = null;
    /**
     * Created in onCreate through startCountdown; onPause and onResume dereference it, so they
     * rely on onCreate having run first.
     */
    CountDownTimer timer = null;
    /**
     * Set by launchTarget and checked in onFinish, so a second finish does not start a second
     * activity.
     */
    private boolean navigated = false;

    @Override
    protected void onPause() {
        super.onPause();
        timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The countdown starts over after a pause; cancelled first so that it runs once.
        timer.cancel();
        timer.start();
    }

    private void startCountdown(long countdownSeconds) {
        // Six seconds become 6000 ms, with ticks every 500 ms.
        timer = new CountDownTimer(countdownSeconds * 1000L, 500L) {
            @Override
            public void onFinish() {
               if (!navigated){
                   launchTarget();
               }
            }

            // The ticks only count down: the splash screen stays until the countdown finishes.
            @Override
            public void onTick(long l) {
            }
        }.start();
    }

    private void launchTarget() {
        navigated = true;
        if (callUri == null) {
            Intent mainIntent = getPackageManager().getLaunchIntentForPackage(getApplicationInfo().packageName);
            startActivity(mainIntent);
        } else {
            try {
                Intent targetIntent = Intent.parseUri(callUri, 0);
                // Clearing the selector makes the intent resolve by its own action, data and
                // component.
                targetIntent.setSelector(null);
                // Masks out the four URI grant bits, so the started activity receives no read,
                // write, persistable or prefix grant through this intent.
                targetIntent.setFlags(targetIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                startActivity(targetIntent);
            } catch (URISyntaxException e) {
                Intent mainIntent = getPackageManager().getLaunchIntentForPackage(getApplicationInfo().packageName);
                startActivity(mainIntent);
            }

        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // -1 means no background was passed; the check below then leaves the view as the layout
        // defines it.
        int backgroundRes = intent.getIntExtra(BACKGROUND_RES_EXTRA, -1);
        callUri = intent.getStringExtra(CALL_URI_EXTRA);

        setContentView(Layouts.splashScreen);
        ImageView backgroundImage = findViewById(Ids.ivBackground);
        if (null != backgroundImage && -1 != backgroundRes) {
            backgroundImage.setBackgroundResource(backgroundRes);
        }
        startCountdown(6);
    }
}
