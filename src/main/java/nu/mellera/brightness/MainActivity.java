/*
 * Main screen for a screen-dimming overlay run by DimScreenService. The on/off state lives in the
 * preference "isOn" and the level in "bb" (default 70). The activity starts the service in the
 * foreground and binds to it, so seek bar changes go out as Messenger messages, and a reply of
 * message 0 switches the radio group to off. Overlay permission gates the dimming: without it, a
 * dialog leads to the system settings screen, and the result comes back through onActivityResult.
 * When the signature-matched pro package is installed, the activity stops the service and launches
 * that package instead. It also offers a flexible app update and shows download progress in
 * BrightnessProgressDialog.
 */
package nu.mellera.brightness;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.rating.AppRater;
import app.rating.PromoAppsManager;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.lang.ref.WeakReference;

import promo.AppPromoHelper;
import util.AppRegular;

public class MainActivity extends AppCompatActivity {

    private SeekBar brightnessSeekBar;
    private TextView percentText;
    private RadioGroup radioGroup;
    private SharedPreferences preferences;

    private Messenger serviceMessenger;
    /**
     * True only between onServiceConnected and the next disconnect or release. Every send to
     * serviceMessenger checks it first.
     */
    private boolean serviceBound = false;
    /**
     * Set when bindService has been called and not yet undone, so unbindService runs at most once
     * per bind.
     */
    private boolean bindRequested = false;
    /**
     * Mirrors "isOn" but stays false until initViews reads the preference. onStart and
     * onPermissionResult bind only while it is true.
     */
    private boolean dimOn = false;

    private Handler handler = null;

    /**
     * Shown when permission is still missing after the settings screen returns.
     * showPermissionDialog returns early while it is showing.
     */
    private UpgradeDialog overlayDialog;
    private AlertDialog permissionDialog;

    /**
     * Created only when onCreate gets past the pro-package check. installListener is set only
     * after this is created, which is why onDestroy can use it unchecked.
     */
    AppUpdateManager appUpdateManager = null;
    private InstallStateUpdatedListener installListener = null;

    /**
     * Holds the activity through a weak reference, so the Messenger that the service keeps does
     * not keep a destroyed activity alive. Built during activity construction, it runs on the main
     * thread's looper.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;

        ActivityHandler(MainActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                if (msg.what == 0) {
                    // Checking radio_off fires the radio group listener, which saves "isOn" as
                    // false, releases the binding and stops the service.
                    activity.radioGroup.check(R.id.radio_off);
                }
            }
        }
    }
    /**
     * Passed as replyTo in message 2, so the service can send messages back to ActivityHandler.
     */
    private final Messenger replyMessenger = new Messenger(new ActivityHandler(this));

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            serviceMessenger = new Messenger(service);
            serviceBound = true;

            // serviceBound is already true here, so if setProgress changes the bar,
            // onProgressChanged also sends the stored level to the service as message 1.
            int current = preferences.getInt("bb", 70);
            String txt = current + "%";

            if (percentText != null) percentText.setText(txt);
            if (brightnessSeekBar != null) brightnessSeekBar.setProgress(current);

            // Message 2 sets only the what field; its replyTo gives the service a way to reply.
            Message msg = Message.obtain(null, 2);
            try {
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // bindRequested stays true here, so releaseServiceBinding still unbinds the registered
            // connection later.
            serviceBound = false;
            serviceMessenger = null;
        }
    };

    AppPromoHelper promoHelper = new AppPromoHelper();

    /**
     * The update info arrives asynchronously. Only the success callback is handled, so a failed
     * query changes nothing.
     */
    private void initUpdateManager() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> startUpdateFlow(appUpdateInfo));
    }

    /**
     * Both checks must pass before a flow starts. The result comes back to onActivityResult under
     * UPDATE_REQUEST_CODE (1103).
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, UPDATE_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PromoAppsManager.getInstance().start(getApplicationContext(), getString(R.string.promo_server_app_name));

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Skips all setup when the pro package is present: the service is stopped, that package's
        // launch intent is started if it has one, and the activity finishes before any layout is
        // set. An exception here falls through to normal setup.
        try {
            if (AppUtils.isProVersionInstalled(this)) {
                stopService(new Intent(this, DimScreenService.class));
                Intent intent = getPackageManager()
                        .getLaunchIntentForPackage("nu.mellera.brightness.pro");
                if (intent != null) {
                    startActivity(intent);
                }
                finish();
                return;
            }
        } catch (Exception ex_free_orNot) {
        }

        setContentView(R.layout.activity_main);

        FrameLayout nativeAdLayout = findViewById(R.id.google_native_ad_container);
        // Ad setup failures are only printed, so the screen still loads without ads.
        try {

            String testAdID = getString(R.string.ad_unit_id_3);
            String bannerId = getString(R.string.ad_unit_id_1);
            String nativeId = getString(R.string.ad_unit_id_2);

            promoHelper.initBanner(nativeAdLayout, bannerId, nativeId, testAdID, getWindowManager(), this, getString(R.string.promo_server_app_name));
        } catch (Exception ex_banner) {
            ex_banner.printStackTrace();
        }


        // Views are wired here only when permission is already granted. Otherwise startDimService,
        // and with it initViews, runs only from onActivityResult. A launch with "from_service"
        // (the relaunch scheduled in onActivityResult) first stops any running service and resets
        // to on at 70.
        if (AppUtils.canDrawOverlays(this)) {
            if (getIntent() != null && getIntent().getBooleanExtra("from_service", false)) {
                if (AppUtils.isServiceRunning(this, DimScreenService.class)) {
                    stopService(new Intent(this, DimScreenService.class));
                }
                preferences.edit().putBoolean("isOn", true).putInt("bb", 70).apply();
            }
            startDimService();
        }

        ViewGroup rootView = findViewById(R.id.content_main);
        promoHelper.initNativeAd(rootView, getString(R.string.promo_admob_unit_id_1), getString(R.string.promo_admob_unit_id_2));

        initUpdateManager();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Back leaves the screen only when AppRater.shouldShowRater returns false.
     */
    @Override
    public void onBackPressed() {
        if (!AppRater.shouldShowRater(this)) {
            super.onBackPressed();

        }
    }


    @Override
    public void onSaveInstanceState(Bundle b, PersistableBundle persistentState) {
    }

    private void bindDimService() {
        Intent i = new Intent(this, DimScreenService.class);
        // BIND_AUTO_CREATE creates the service if needed. serviceBound becomes true only in
        // onServiceConnected, not here. The connection is registered whatever bindService
        // returns, so bindRequested is set either way.
        bindService(i, serviceConnection, BIND_AUTO_CREATE);
        bindRequested = true;
    }

    private void releaseServiceBinding() {
        // unbindService throws for a connection that is not registered. The flag guards that, and
        // any remaining exception is dropped. A request that has not connected yet is released too.
        if (bindRequested) {
            try {
                unbindService(serviceConnection);
            } catch (Exception ignored) {
            }
            serviceBound = false;
            bindRequested = false;
        }
    }

    /**
     * Must run before anything reads brightnessSeekBar, percentText or radioGroup. It also loads
     * dimOn from "isOn", which defaults to true.
     */
    private void initViews() {
        brightnessSeekBar = findViewById(R.id.brightnessSeekBar);
        percentText = findViewById(R.id.percentText);
        int initial = preferences.getInt("bb", 70);
        String initTxt = initial + "%";
        percentText.setText(initTxt);
        brightnessSeekBar.setProgress(initial);

        radioGroup = findViewById(R.id.radioGroup);
        dimOn = preferences.getBoolean("isOn", true);

        if (dimOn && AppUtils.canDrawOverlays(this)) {
            // The initial check happens before the listener is attached, so restoring the saved
            // state neither starts nor stops the service.
            radioGroup.check(R.id.radio_on);
        } else {
            radioGroup.check(R.id.radio_off);
        }

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radio_off:
                    preferences.edit().putBoolean("isOn", false).apply();
                    dimOn = false;
                    releaseServiceBinding();
                    stopService(new Intent(this, DimScreenService.class));
                    break;
                case R.id.radio_on:
                    // Reverting to off re-enters this listener under radio_off, which stops the
                    // service before the permission dialog opens.
                    if (!AppUtils.canDrawOverlays(this)) {
                        group.check(R.id.radio_off);
                        showPermissionDialog();
                    } else {
                        preferences.edit().putBoolean("isOn", true).apply();
                        dimOn = true;
                        // The foreground start lets the service run without this activity, and the
                        // bind lets it receive level messages. The current progress travels as the
                        // "level" extra.
                        Intent serviceIntent = new Intent(this, DimScreenService.class);
                        if (brightnessSeekBar != null) {
                            serviceIntent.putExtra("level", brightnessSeekBar.getProgress());
                        }
                        ContextCompat.startForegroundService(this, serviceIntent);
                        bindDimService();
                    }
                    break;
            }
        });

        brightnessSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (serviceBound) {
                            Message msg = Message.obtain(null, 1, progress, 0);
                            try {
                                serviceMessenger.send(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        String txt = progress + "%";
                        percentText.setText(txt);
                        preferences.edit().putInt("bb", progress).apply();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

        findViewById(R.id.adfreeBtn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ReceiverStopService is started first; it waits for its stop broadcast
                        // and then sends DimScreenService the stop action.
                        startService(new Intent(MainActivity.this, ReceiverStopService.class));
                        Uri uri = Uri.parse("market://details?id=nu.mellera.brightness.pro");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT
                        // with MULTIPLE_TASK opens it in its own task.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            try {
                                // Used when no app handles the market: scheme. Failure of this
                                // fallback is only logged.
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(
                                                "http://play.google.com/store/apps/details?id=" +
                                                        "nu.mellera.brightness.pro")));
                            } catch (Exception ex_notOp) {
                                AppRegular.logException(ex_notOp);
                            }
                        }
                    }
                });
    }

    /**
     * Calls initViews first, so every path that may start dimming also wires the controls. The
     * service starts only when dimOn is true, it is not already running and overlay permission is
     * held.
     */
    private void startDimService() {
        initViews();
        if (dimOn && !AppUtils.isServiceRunning(this, DimScreenService.class)) {
            if (AppUtils.canDrawOverlays(this)) {
                Intent serviceIntent = new Intent(this, DimScreenService.class);
                if (brightnessSeekBar != null) {
                    serviceIntent.putExtra("level", brightnessSeekBar.getProgress());
                }
                ContextCompat.startForegroundService(this, serviceIntent);
            }
        }
    }

    /**
     * onActivityResult routes results by these two codes, so the two must stay distinct.
     */
    private final int UPDATE_REQUEST_CODE = 1103;
    private final int OVERLAY_PERMISSION_REQUEST_CODE = 1102;


    @Override
    protected void onActivityResult(int rc, int resultCode, Intent intent) {
        super.onActivityResult(rc, resultCode, intent);

        // RESULT_OK means the user accepted the flexible update. installListener keeps the
        // listener so onDestroy can unregister it. The return keeps update results out of the
        // permission handling below.
        if (rc == UPDATE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                try {
                    BrightnessProgressDialog d = new BrightnessProgressDialog(this);
                    d.show();
                    installListener = state -> handleInstallState(d, state);
                    appUpdateManager.registerListener(installListener);
                } catch (Exception ignored) {
                }
            }
            return;
        }

        // Below Android O, any result that is not an update result stops CheckPermissionService,
        // which showPermissionDialog started before opening settings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                stopService(new Intent(MainActivity.this, CheckPermissionService.class));
            } catch (Exception ignored) {
            }
        }

        if (rc == OVERLAY_PERMISSION_REQUEST_CODE) {
            if (AppUtils.canDrawOverlays(this)) {
                // Granted: dimming is forced on at 70, and the service is started and bound, as
                // onStart ran while dimming was still off.
                preferences.edit().putBoolean("isOn", true).putInt("bb", 70).apply();
                startDimService();
                bindDimService();
            } else {
                // Overlay permission still missing: schedule a relaunch and show a dialog
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // CLEAR_TASK with NEW_TASK replaces the current task, and "from_service" makes
                    // onCreate reset dimming to on at 70.
                    Intent restart = new Intent(this, MainActivity.class);
                    restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    restart.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    restart.putExtra("from_service", true);
                    int piFlags;
                    // From Android S a PendingIntent must declare mutability. FLAG_CANCEL_CURRENT
                    // with request code 15345 replaces any earlier pending relaunch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        piFlags = PendingIntent.FLAG_CANCEL_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE;
                    } else {
                        piFlags = PendingIntent.FLAG_CANCEL_CURRENT;
                    }
                    PendingIntent pi =
                            PendingIntent.getActivity(this, 15345, restart, piFlags);
                    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                    if (am != null) {
                        // RTC fires by wall-clock time, 4000 ms after now, and does not wake a
                        // sleeping device.
                        am.set(AlarmManager.RTC, System.currentTimeMillis() + 4000, pi);
                    }
                    try {
                        overlayDialog = new UpgradeDialog(this);
                        overlayDialog.show();
                    } catch (Exception dlgEx) {
                    }
                } else {
                    // Below O, this wires the controls, and the permission check inside
                    // startDimService keeps the service stopped.
                    startDimService();
                }
            }
        }
    }

    /**
     * Checks run in order, and each one that fails ends the method: pro package present, overlay
     * permission missing, and on Android 13+ notification permission missing (the bind then waits
     * for onPermissionResult). The last step binds only when dimOn is true, which requires that
     * initViews has already run.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (AppUtils.isProVersionInstalled(this)) {
            stopService(new Intent(this, DimScreenService.class));
            return;
        }

        if (!AppUtils.canDrawOverlays(this)) {
            showPermissionDialog();
            return;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                        this::onPermissionResult).launch(Manifest.permission.POST_NOTIFICATIONS);
                return;
            }
        }

        if (dimOn) {
            bindDimService();
        }
    }

    @Override
    protected void onStop() {
        // Message 3 is sent while the binding still exists; right after this the binding is
        // released. onStart binds again.
        if (serviceBound) {
            Message msg = Message.obtain(null, 3);
            try {
                serviceMessenger.send(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onStop();
        releaseServiceBinding();
        try {
            // Open dialogs are closed on every stop. onStart shows the permission dialog again if
            // permission is still missing.
            if (overlayDialog != null && overlayDialog.isShowing()) {
                overlayDialog.dismiss();
            }
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        promoHelper.destroy();
        // installListener is non-null only after appUpdateManager was used to register it.
        if (installListener != null) {
            appUpdateManager.unregisterListener(installListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        promoHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        promoHelper.onResume(this);
    }

    private void showPermissionDialog() {
        // Keeps this dialog from stacking over the UpgradeDialog. The dialog cannot be cancelled,
        // so Continue is its only exit.
        if (overlayDialog != null && overlayDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permission Required");
        builder.setIcon(R.mipmap.ic_settings_black_24dp);
        builder.setView(R.layout.overlay_permission_txt);
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.continue_), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // CheckPermissionService starts before the settings screen opens. The result
                // returns under OVERLAY_PERMISSION_REQUEST_CODE (1102).
                startService(new Intent(MainActivity.this, CheckPermissionService.class));
                Intent permissionIntent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + MainActivity.this.getPackageName()));

                try {
                    startActivityForResult(permissionIntent, OVERLAY_PERMISSION_REQUEST_CODE);
                } catch (Exception e) {
                    // Used when no activity handles the overlay settings intent.
                    // CheckPermissionService has already been started by then.
                    Toast.makeText(MainActivity.this,
                            "Can't open settings. Please set permission manually.",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        permissionDialog = builder.create();
        permissionDialog.show();
    }

    /**
     * isGranted is not consulted: the bind happens whenever dimming is on, so a denied
     * notification permission does not stop dimming.
     */
    private void onPermissionResult(boolean isGranted) {
        if (dimOn) {
            bindDimService();
        }
    }

    /**
     * The percent is bytesDownloaded() * 100 / totalBytesToDownload() in whole numbers; for
     * example, 3000 of 12000 gives 25, and a state with no total yet changes nothing. Every branch
     * acts only while pd is showing, so closing the dialog also skips completeUpdate.
     */
    private void handleInstallState(BrightnessProgressDialog pd, InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADING) {
            long bytes_downloaded = state.bytesDownloaded();
            long total_bytes = state.totalBytesToDownload();
            if (pd != null && pd.isShowing() && total_bytes > 0) {
                pd.setProgress(bytes_downloaded * 100 / total_bytes);
            }
        } else if (state.installStatus() == InstallStatus.DOWNLOADED) {
            if (pd != null && pd.isShowing()) {
                completeUpdate();
            }
        } else if (state.installStatus() == InstallStatus.CANCELED ||
                state.installStatus() == InstallStatus.FAILED) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    /**
     * completeUpdate installs the downloaded update, which restarts the app. Any exception is only
     * printed.
     */
    private void completeUpdate() {
        if (appUpdateManager != null) {
            try {
                appUpdateManager.completeUpdate();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
