package util;

import android.util.Log;

public abstract class AppRegular {

    /**
     * Logs a caught exception with its stack trace; it is not rethrown.
     */
    public static void logException(Throwable e) {
        Log.e("AppRegular", String.valueOf(e), e);
    }
}
