/*
 * Drives the three splash activities on the main looper's simulated clock. Each test checks when a
 * screen opens the destination given in call_uri, when it falls back to SplashScreenActivity, and
 * what it writes to the default preferences. The unit id "unit" gives an ad that loads; an empty
 * or missing id gives none, and "last_millis" is written only when an ad is shown. The last test
 * leaves each screen mid-countdown: the screen must wait until it resumes, and once destroyed it
 * must stop logging retries.
 */
package nu.ixvolin.mylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import nu.mellera.brightness.MainActivity;
import nu.mellera.brightness.R;
import nu.mellera.brightness.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * MainActivity as an intent URI string, the form the call_uri extra takes.
     */
    private final String mainUri = new Intent(app, MainActivity.class).toUri(0);

    /**
     * Moves the main looper's clock forward, running each task that falls due on the way.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String nextStarted() {
        // Takes the next started activity off Robolectric's record, so a later call sees only
        // starts that happen after this one.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private Intent splash(Class<? extends Activity> screen, String unitId, String callUri) {
        return new Intent(app, screen).putExtra("interstitial_unit_id", unitId).putExtra("call_uri", callUri);
    }

    @Test
    public void newSplashShowsBackgroundAndLoadedAdFromThreeSecondsThenOpensCallUri() {
        Intent intent = splash(NewSplashScreenActivity.class, "unit", mainUri)
                .putExtra(NewSplashScreenActivity.backgroundResKey, R.drawable.newapp);
        Activity activity = Robolectric.buildActivity(NewSplashScreenActivity.class, intent).setup().get();
        assertNotNull(activity.findViewById(adlib.Ids.ivBackground).getBackground());

        // 2900 ms and then 200 more bracket the 3-second mark: nothing has started before it, and
        // MainActivity has started after it.
        advance(2900);
        assertNull(nextStarted());
        // No preference is written before the ad shows.
        assertTrue(prefs.getAll().isEmpty());
        advance(200);
        assertEquals(MainActivity.class.getName(), nextStarted());
        assertTrue(activity.isFinishing());
        // The time of the ad show is stored in last_millis, which PromoPrefs.shouldShowPromo
        // compares with the current time for the next interval.
        assertTrue(System.currentTimeMillis() - prefs.getLong("last_millis", 0) < 10_000);
    }

    @Test
    public void newSplashWithoutAdOpensDestinationAtSevenSecondsOrLaunchActivity() {
        // An empty unit id gives no ad, so the screen waits its full 7 seconds: 6.9 s is too
        // early, 7.1 s is not.
        Activity activity = Robolectric.buildActivity(NewSplashScreenActivity.class,
                splash(NewSplashScreenActivity.class, "", mainUri)).setup().get();
        advance(6900);
        assertNull(nextStarted());
        advance(200);
        assertEquals(MainActivity.class.getName(), nextStarted());
        assertTrue(activity.isFinishing());
        assertTrue("no ad shown", prefs.getAll().isEmpty());

        // Without a call_uri the screen falls back to SplashScreenActivity after the same wait.
        Robolectric.buildActivity(NewSplashScreenActivity.class,
                splash(NewSplashScreenActivity.class, null, null)).setup();
        advance(7100);
        assertEquals(SplashScreenActivity.class.getName(), nextStarted());

        // A call_uri that names a web address instead of an app screen also ends at
        // SplashScreenActivity.
        String elsewhere = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/")).toUri(0);
        Robolectric.buildActivity(NewSplashScreenActivity.class,
                splash(NewSplashScreenActivity.class, null, elsewhere)).setup();
        advance(7100);
        assertEquals(SplashScreenActivity.class.getName(), nextStarted());
    }

    @Test
    public void layoutSplashShowsCallersLayoutRevealsProgressAtTwoSecondsAndShowsAd() {
        Intent intent = splash(NewSplashScreenLayoutAdmobActivity.class, "unit", mainUri)
                .putExtra(NewSplashScreenLayoutAdmobActivity.layoutResIdKey, R.layout.promo_logo);
        NewSplashScreenLayoutAdmobActivity activity =
                Robolectric.buildActivity(NewSplashScreenLayoutAdmobActivity.class, intent).setup().get();
        ProgressBar progress = (ProgressBar) activity.progressBar;
        // The progress bar is placed inside the caller's inflated layout, which is the first child
        // of the content view.
        assertSame(progress.getParent(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(View.INVISIBLE, progress.getVisibility());

        // At 1.9 s the bar is still hidden and nothing has started. By 2.1 s the bar shows and
        // MainActivity has started.
        advance(1900);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertNull(nextStarted());
        advance(200);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(MainActivity.class.getName(), nextStarted());
        assertTrue(prefs.contains("last_millis"));
    }

    @Test
    public void openAdSplashShowsBackgroundAndLeavesOnceAfterSixSeconds() {
        Intent intent = new Intent(app, SplashScreenOpenAdActivity.class)
                .putExtra(SplashScreenOpenAdActivity.BACKGROUND_RES_EXTRA, R.drawable.newapp)
                .putExtra(SplashScreenOpenAdActivity.CALL_URI_EXTRA, mainUri);
        Activity activity = Robolectric.buildActivity(SplashScreenOpenAdActivity.class, intent).setup().get();
        assertNotNull(activity.findViewById(adlib.Ids.ivBackground).getBackground());
        // Without a unit id, this screen leaves at 6 s: 5.9 s is too early, 6.1 s is not.
        advance(5900);
        assertNull(nextStarted());
        advance(200);
        assertEquals(MainActivity.class.getName(), nextStarted());
        assertTrue(activity.isFinishing());
        // A further second brings no second start, so the exit runs only once.
        advance(1000);
        assertNull("opened once", nextStarted());

        // With no extras at all, the screen ends at SplashScreenActivity after 6 s.
        Robolectric.buildActivity(SplashScreenOpenAdActivity.class).setup();
        advance(6100);
        assertEquals(SplashScreenActivity.class.getName(), nextStarted());
    }

    @Test
    public void splashLeftDuringCountdownGoesOnOnceBackAndStopsRetryingOnceDestroyed() {
        // Each screen is left 2 s into its countdown and stays stopped for 10 s, longer than any
        // countdown, without starting anything. After it resumes, it must open MainActivity within
        // 7.1 s.
        for (Class<? extends Activity> screen : List.of(NewSplashScreenActivity.class,
                NewSplashScreenLayoutAdmobActivity.class, SplashScreenOpenAdActivity.class)) {
            ActivityController<? extends Activity> left =
                    Robolectric.buildActivity(screen, splash(screen, null, mainUri)).setup();
            advance(2000);
            left.pause().stop();
            advance(10_000);
            assertNull(screen.getSimpleName(), nextStarted());
            left.restart().resume();
            advance(7100);
            assertEquals(screen.getSimpleName(), MainActivity.class.getName(), nextStarted());
        }
        for (Class<? extends Activity> screen : List.of(NewSplashScreenActivity.class,
                NewSplashScreenLayoutAdmobActivity.class)) {
            // With an empty unit id, a screen that is destroyed at once must stop retrying: the
            // number of "golf" log lines counted after 2 s must not grow over the next 10 s.
            Robolectric.buildActivity(screen, splash(screen, "", mainUri)).setup().pause().stop().destroy();
            advance(2000);
            int retries = ShadowLog.getLogsForTag("golf").size();
            advance(10_000);
            assertEquals(screen.getSimpleName(), retries, ShadowLog.getLogsForTag("golf").size());
        }
    }
}
