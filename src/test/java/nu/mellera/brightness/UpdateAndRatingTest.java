/*
 * Robolectric tests of in-app updates and the rating prompt in MainActivity. The update test swaps
 * in a FakeAppUpdateManager and accepts a flexible update. It then follows the
 * BrightnessProgressDialog through progress, completion, failure, cancel and manual close. The
 * rating tests drive the "apprater" preferences: each back press raises "launch_count", the press
 * that reaches 10 shows a dialog instead of leaving, and "dontshowagain" ends later prompts.
 */
package nu.mellera.brightness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndRatingTest {

    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With the overlay permission granted, MainActivity shows no permission dialog, so
        // getLatestDialog returns only the dialogs under test.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Starts a FLEXIBLE update with request code 1103, accepts it, and delivers RESULT_OK, after
     * which the activity must show a fresh progress dialog. This lets one fake run several rounds.
     */
    private BrightnessProgressDialog acceptUpdate(FakeAppUpdateManager fake) {
        fake.startUpdateFlowForResult(fake.getAppUpdateInfo().getResult(), AppUpdateType.FLEXIBLE, activity, 1103);
        fake.userAcceptsUpdate();
        activity.onActivityResult(1103, Activity.RESULT_OK, null);
        BrightnessProgressDialog dialog = (BrightnessProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void acceptedUpdateShowsProgressCompletesAndCloses() {
        FakeAppUpdateManager fake = new FakeAppUpdateManager(app);
        fake.setUpdateAvailable(2);
        // Replaced after setup and before any update flow starts.
        activity.appUpdateManager = fake;

        BrightnessProgressDialog dialog = acceptUpdate(fake);
        fake.downloadStarts();
        fake.setTotalBytesToDownload(12000);
        // 3000 of 12000 bytes shows as 25%.
        fake.setBytesDownloaded(3000);
        assertEquals("25%", ((TextView) dialog.findViewById(R.id.progress_text)).getText().toString());
        // Back leaves the dialog showing while the download runs.
        dialog.onBackPressed();
        assertTrue("back does not close it", dialog.isShowing());
        fake.downloadCompletes();
        // The install splash on the fake appears when completeUpdate is called, so the activity
        // completes the update once the download ends.
        assertTrue("downloaded: the update completes", fake.isInstallSplashScreenVisible());

        // Ending this round with a failed install lets the next acceptance start a new one.
        fake.installFails();
        dialog = acceptUpdate(fake);
        fake.downloadStarts();
        fake.downloadFails();
        assertFalse("failed closes it", dialog.isShowing());

        dialog = acceptUpdate(fake);
        fake.downloadStarts();
        fake.userCancelsDownload();
        assertFalse("canceled closes it", dialog.isShowing());

        dialog = acceptUpdate(fake);
        // Closing with the button detaches the dialog: the download still completes, but no
        // completeUpdate follows.
        dialog.findViewById(R.id.close_btn).performClick();
        assertFalse(dialog.isShowing());
        fake.downloadStarts();
        fake.downloadCompletes();
        assertFalse("a closed dialog completes nothing", fake.isInstallSplashScreenVisible());
    }

    @Test
    public void tenthBackPressAsksForRatingAndRateOpensStorePageOnce() {
        SharedPreferences rater = app.getSharedPreferences("apprater", 0);
        // With no stored count, a back press leaves the screen and stores 1.
        activity.onBackPressed();
        assertTrue("earlier presses leave the screen", activity.isFinishing());
        assertEquals(1, rater.getLong("launch_count", 0));

        // From 8, this press makes 9 and shows no rating dialog. A new activity is built each time
        // because the last one has finished.
        rater.edit().putLong("launch_count", 8).apply();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        // The tenth press shows the AlertDialog and is consumed, so the activity keeps running.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse("the tenth press is consumed", activity.isFinishing());

        // With only a browser present, Rate opens this package's store page over http and then
        // finishes the activity.
        DimmingTest.installBrowserWithoutStore(app);
        shadowOf(app).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://play.google.com/store/apps/details?id=nu.mellera.brightness",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        // After rating, even a count of 20 leaves the screen without asking, and the count is no
        // longer raised.
        rater.edit().putLong("launch_count", 20).apply();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue("never asks again", activity.isFinishing());
        assertEquals(20, rater.getLong("launch_count", 0));
    }

    @Test
    public void noThanksNeverAsksAgainAndCancelFinishes() {
        SharedPreferences rater = app.getSharedPreferences("apprater", 0);
        rater.edit().putLong("launch_count", 9).apply();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling finishes the screen without setting "dontshowagain", so the prompt can
        // return.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("cancel finishes the screen", activity.isFinishing());
        assertFalse(rater.getBoolean("dontshowagain", false));

        rater.edit().putLong("launch_count", 9).apply();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button finishes the screen and sets "dontshowagain".
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(rater.getBoolean("dontshowagain", false));
    }
}
