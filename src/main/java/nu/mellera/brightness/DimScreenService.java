package nu.mellera.brightness;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import app.display.WindowLayoutHelper;

/**
 * Dims the screen with one full-screen overlay window that lets touches through. Its darkness
 * follows the dim level, 0 to 100: the "level" extra, else the stored "bb" (default 70).
 * Bound clients send what 1 with a new level in arg1, what 2 with replyTo to be told (what 0) when
 * the STOP action turns dimming off, and what 3 to be forgotten.
 */
public class DimScreenService extends Service {

    static final String ACTION_STOP = "nu.mellera.brightness.free.STOP";

    private WindowManager windowManager;
    private View overlay;
    private Messenger client;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 1) {
            setLevel(msg.arg1);
        } else if (msg.what == 2) {
            client = msg.replyTo;
        } else if (msg.what == 3) {
            client = null;
        }
        return true;
    }));

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            removeOverlay();
            if (client != null) {
                try {
                    client.send(Message.obtain(null, 0));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            stopSelf();
            return START_NOT_STICKY;
        }

        Notification notification = new NotificationHelper().buildNotification(this, false);
        if (notification != null) {
            startForeground(1, notification);
        }

        int level = PreferenceManager.getDefaultSharedPreferences(this).getInt("bb", 70);
        if (intent != null) {
            level = intent.getIntExtra("level", level);
        }
        setLevel(level);
        return START_STICKY;
    }

    private void setLevel(int level) {
        if (overlay == null) {
            if (!AppUtils.canDrawOverlays(this)) {
                return;
            }
            overlay = new View(this);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);
            // From Android 12, touches pass through another app's overlay only while the window's
            // opacity is at most 0.8; the level sets the darkness within it.
            params.alpha = 0.8f;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowLayoutHelper.setCutoutMode(params,
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            }
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.addView(overlay, params);
        }
        overlay.setBackgroundColor(Color.argb(level * 255 / 100, 0, 0, 0));
    }

    private void removeOverlay() {
        if (overlay != null) {
            windowManager.removeView(overlay);
            overlay = null;
        }
    }

    @Override
    public void onDestroy() {
        removeOverlay();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
