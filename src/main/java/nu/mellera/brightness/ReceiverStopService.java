package nu.mellera.brightness;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

/**
 * Idle until a "nu.mellera.brightness.free.StopService" broadcast arrives. It then sends the STOP
 * action to DimScreenService, unregisters itself and stops.
 */
public class ReceiverStopService extends Service {

    private BroadcastReceiver stopReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        stopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Intent stop = new Intent(
                            ReceiverStopService.this, DimScreenService.class);
                    stop.setAction(DimScreenService.ACTION_STOP);
                    startService(stop);

                    unregisterReceiver(this);
                    stopSelf();
                } catch (Exception ignored) {
                }
            }
        };

        // From API 33 an export flag is mandatory. RECEIVER_EXPORTED lets broadcasts from other
        // packages reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stopReceiver,
                    new IntentFilter("nu.mellera.brightness.free.StopService"),
                    RECEIVER_EXPORTED);
        } else {
            registerReceiver(stopReceiver,
                    new IntentFilter("nu.mellera.brightness.free.StopService"));
        }
    }

    // Stopped before the broadcast came, it still holds the receiver; one already unregistered
    // throws, which is dropped.
    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(stopReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
