package util;

import android.content.SharedPreferences;

public abstract class PromoPrefs {

    /**
     * True when enabled and at least intervalMs have passed since "last_millis", the time a splash
     * screen last showed an ad. With none stored, the last show counts as long ago.
     */
    public static boolean shouldShowPromo(SharedPreferences prefs, boolean enabled, long intervalMs) {
        return enabled && System.currentTimeMillis() - prefs.getLong("last_millis", 0L) >= intervalMs;
    }
}
