/*
 * Starts DimScreenService in the foreground on any broadcast it receives, unless the
 * signature-matched pro package is installed or "isOn" is false; an unset preference counts as on.
 * The intent carries no "level" extra, unlike the ones MainActivity sends.
 */
package nu.mellera.brightness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (AppUtils.isProVersionInstalled(context)) {
            return;
        }

        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        if (preferences.getBoolean("isOn", true)) {
            Intent serviceIntent = new Intent(context, DimScreenService.class);
            ContextCompat.startForegroundService(context, serviceIntent);
        }
    }
}
