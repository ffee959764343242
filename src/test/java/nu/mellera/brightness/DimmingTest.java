/*
 * Robolectric tests of screen dimming. MainActivity shows and stores the level, and
 * DimScreenService draws an overlay window whose background alpha follows it.
 * CheckPermissionService and a dialog handle a missing overlay permission, and MyReceiver restarts
 * dimming at boot. setUp creates one DimScreenService and registers its binder, so the activity's
 * bind reaches that same instance and overlayAlpha reads the result from the shadow window
 * manager. The expected alpha is level*255/100 in integer arithmetic, so 70 gives 178. State
 * passes through the default preferences "bb" (level) and "isOn".
 */
package nu.mellera.brightness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DimmingTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * Only create() runs in setUp; each test chooses when onStartCommand runs and with which
     * intent.
     */
    private ServiceController<DimScreenService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Granted up front so code that checks POST_NOTIFICATIONS finds it granted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service = Robolectric.buildService(DimScreenService.class).create();
        // Maps the service's component to the binder from onBind(null), so MainActivity's
        // bindService connects to service.get() and seek-bar moves can reach the overlay.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DimScreenService.class), service.get().onBind(null));
    }

    /** The overlay window's darkness, 0 to 255, or -1 when there is no overlay. */
    private int overlayAlpha() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        int alpha = -1;
        // Scans every added window, counting only TYPE_APPLICATION_OVERLAY; the assert inside
        // fails if a second overlay turns up.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            if (params.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                assertEquals("one overlay", -1, alpha);
                // Both flags must be set, so the overlay takes neither touches nor focus.
                assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
                assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
                // The darkness is the alpha of the view's ColorDrawable background.
                alpha = ((ColorDrawable) view.getBackground()).getAlpha();
            }
        }
        return alpha;
    }

    private MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs work the activity posted, so the service start and bind have happened before
        // the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The "level" of the last start of DimScreenService among the services started since. */
    private int lastStartedLevel() {
        int level = -1;
        // Drains the whole started-service queue, whatever the class. A start without a "level"
        // extra keeps the previous value, so the result is the last explicit level, or -1 if there
        // is none.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            level = intent.getIntExtra("level", level);
        }
        return level;
    }

    /** A device with a web browser and no store app: starting an unhandled intent throws. */
    static void installBrowserWithoutStore(Application app) {
        // Makes startActivity throw when no activity matches, so an intent that only a store app
        // would handle fails, and the tests see which intent the app opened instead.
        shadowOf(app).checkActivities(true);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("http");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // One activity that answers ACTION_VIEW for http in the DEFAULT category, so http links
        // resolve and other schemes do not.
        ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenShowsStoredLevelStartsServiceAndSendsSeekBarMoves() {
        // Without this the activity asks for the permission first, as in the permission test.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = startMain();

        // With empty preferences the screen shows 70, and the recorded start intent carries the
        // same level.
        assertEquals("70%", ((TextView) activity.findViewById(R.id.percentText)).getText().toString());
        SeekBar seekBar = activity.findViewById(R.id.brightnessSeekBar);
        assertEquals(70, seekBar.getProgress());
        assertEquals(R.id.radio_on, ((RadioGroup) activity.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DimScreenService.class.getName(), started.getComponent().getClassName());
        assertEquals(70, started.getIntExtra("level", -1));

        // The activity's start is only recorded; handing that intent to the controller runs
        // onStartCommand, which adds the overlay at 70*255/100 = 178.
        service.withIntent(started).startCommand(0, 1);
        assertEquals(70 * 255 / 100, overlayAlpha());

        // A programmatic setProgress still fires the change listener. After idling, the text, "bb"
        // and the overlay all follow; 40 gives alpha 102.
        seekBar.setProgress(40);
        idle();
        assertEquals("40%", ((TextView) activity.findViewById(R.id.percentText)).getText().toString());
        assertEquals(40, prefs.getInt("bb", -1));
        assertEquals(40 * 255 / 100, overlayAlpha());
    }

    @Test
    public void serviceDimsAtStoredLevelNotifiesAndStopsOnStopAction() {
        ShadowSettings.setCanDrawOverlays(true);
        // Started without a level extra, the service uses the stored 20, giving alpha 51.
        prefs.edit().putInt("bb", 20).apply();
        service.startCommand(0, 1);
        assertEquals(20 * 255 / 100, overlayAlpha());

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification's content intent opens SplashScreenActivity, the launcher, rather than
        // MainActivity.
        assertEquals(SplashScreenActivity.class.getName(), opened.getComponent().getClassName());

        MainActivity activity = startMain();
        RadioGroup radio = activity.findViewById(R.id.radioGroup);
        assertEquals(R.id.radio_on, radio.getCheckedRadioButtonId());
        // The STOP action removes the overlay and makes the service stop itself. Idling lets the
        // bound activity's callback run, so the radio reads off and "isOn" is stored false.
        service.withIntent(new Intent(app, DimScreenService.class).setAction("nu.mellera.brightness.free.STOP"))
                .startCommand(0, 2);
        idle();
        assertEquals(-1, overlayAlpha());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(R.id.radio_off, radio.getCheckedRadioButtonId());
        assertFalse(prefs.getBoolean("isOn", true));
    }

    @Test
    public void radioOffStopsAndUnbindsRadioOnStartsAndBindsAgain() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = startMain();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        RadioGroup radio = activity.findViewById(R.id.radioGroup);
        SeekBar seekBar = activity.findViewById(R.id.brightnessSeekBar);

        // Checking radio_off stores false and records a stop of the service straight away, with no
        // idling needed.
        radio.check(R.id.radio_off);
        assertFalse(prefs.getBoolean("isOn", true));
        assertEquals(DimScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Once unbound, seek-bar moves no longer reach the service instance, so the overlay keeps
        // 178 though 10 is chosen.
        seekBar.setProgress(10);
        idle();
        assertEquals("unbound: the overlay keeps its level", 70 * 255 / 100, overlayAlpha());

        // Turning back on starts the service with the level picked while off, 10. It also binds
        // again, so 50 then gives 127.
        radio.check(R.id.radio_on);
        idle();
        assertTrue(prefs.getBoolean("isOn", false));
        assertEquals(10, lastStartedLevel());
        seekBar.setProgress(50);
        idle();
        assertEquals("bound again", 50 * 255 / 100, overlayAlpha());
    }

    @Test
    public void withoutOverlayPermissionAsksAndReopensOnceGranted() {
        // Without the permission, a dialog appears. Its positive button starts
        // CheckPermissionService and opens the overlay settings page for this package, for a
        // result.
        MainActivity activity = startMain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(CheckPermissionService.class.getName(), check.getComponent().getClassName());
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:nu.mellera.brightness", settings.getDataString());
        // Cleared so later reads of started activities see only what the watcher service opens.
        shadowOf(app).clearNextStartedActivities();

        // Refused: a relaunch in 4 s, and the dialog that says so.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        // A refused result schedules an alarm whose intent relaunches with "from_service" set, and
        // shows an UpgradeDialog.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertTrue(relaunch.getBooleanExtra("from_service", false));
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);

        // The service watches for the permission and opens the main screen once it is granted.
        ServiceController<CheckPermissionService> checker =
                Robolectric.buildService(CheckPermissionService.class, check).create().startCommand(0, 1);
        // Nothing opens in the first 2 s without the permission. Once it is granted, the service
        // opens MainActivity with "from_service" within one more second and stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopened.getComponent().getClassName());
        assertTrue(reopened.getBooleanExtra("from_service", false));
        assertTrue(shadowOf(checker.get()).isStoppedBySelf());

        // Granted: dimming is forced on at 70, the service starts and seek bar moves reach it.
        prefs.edit().putInt("bb", 30).putBoolean("isOn", false).apply();
        // The preferences are set to 30 and off first, so the test shows that RESULT_OK overwrites
        // them with level 70 and on, and starts the service at 70.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        assertEquals(70, prefs.getInt("bb", -1));
        assertEquals(70, lastStartedLevel());
        // Starting the service lets the bound activity's seek bar reach it: 40 gives 102.
        service.startCommand(0, 1);
        ((SeekBar) activity.findViewById(R.id.brightnessSeekBar)).setProgress(40);
        idle();
        assertEquals(40 * 255 / 100, overlayAlpha());
    }

    @Test
    public void goProOpensStorePageAndStopBroadcastStopsDimming() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = startMain();
        service.startCommand(0, 1);
        // Earlier starts are cleared so the next started service is the one the button causes.
        shadowOf(app).clearStartedServices();
        installBrowserWithoutStore(app);

        // The pro button starts ReceiverStopService and, with no store app present, opens the pro
        // store page over http.
        activity.findViewById(R.id.adfreeBtn).performClick();
        Intent receiverService = shadowOf(app).getNextStartedService();
        assertEquals(ReceiverStopService.class.getName(), receiverService.getComponent().getClassName());
        assertEquals("http://play.google.com/store/apps/details?id=nu.mellera.brightness.pro",
                shadowOf(app).getNextStartedActivity().getDataString());

        // Once ReceiverStopService is created, the StopService broadcast leads to a STOP start of
        // DimScreenService, which removes the overlay.
        Robolectric.buildService(ReceiverStopService.class, receiverService).create();
        app.sendBroadcast(new Intent("nu.mellera.brightness.free.StopService"));
        idle();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("nu.mellera.brightness.free.STOP", stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        assertEquals(-1, overlayAlpha());
    }

    @Test
    public void bootStartsDimmingUnlessSwitchedOff() {
        // Calls MyReceiver directly. With no stored "isOn" it starts DimScreenService without a
        // level extra, leaving the level to the service; with "isOn" false it starts nothing.
        new MyReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DimScreenService.class.getName(), started.getComponent().getClassName());
        assertFalse(started.hasExtra("level"));

        prefs.edit().putBoolean("isOn", false).apply();
        new MyReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
