/*
 * Polls on the main thread every half second to see whether the app may draw overlays. Once it
 * may, the service relaunches MainActivity as the only activity of a new task, with the
 * from_service extra, and stops itself. Until then the same runnable reposts itself.
 */
package nu.mellera.brightness;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Runs while the overlay settings screen is open. Once the permission is granted, it opens
 * MainActivity in a new task with "from_service" set, and stops.
 */
public class CheckPermissionService extends Service {

    private static final long CHECK_INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.canDrawOverlays(CheckPermissionService.this)) {
                Intent intent = new Intent(CheckPermissionService.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("from_service", true);
                startActivity(intent);
                stopSelf();
            } else {
                // Reposting the same runnable keeps exactly one check pending at a time.
                handler.postDelayed(this, CHECK_INTERVAL_MS);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Clearing first means repeated starts still leave a single pending check, never parallel
        // polls.
        handler.removeCallbacks(check);
        handler.postDelayed(check, CHECK_INTERVAL_MS);
        // Not sticky, so polling does not resume by itself if the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancels the pending check so a stopped service cannot open MainActivity afterwards.
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
