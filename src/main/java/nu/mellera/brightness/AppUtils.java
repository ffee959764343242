/*
 * Static checks that MainActivity and MyReceiver run before acting on the dimming overlay: overlay
 * permission, whether one of this app's accessibility services is enabled, whether the companion
 * package with a matching signature is installed, and whether a given service class of this
 * package is running. The accessibility, signature and running-service checks catch every
 * exception and return false, so callers can use them directly in conditions. A unit helper
 * converts density-independent pixels to pixels using the display density.
 */
package nu.mellera.brightness;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

/**
 * Abstract with only static members, so it is used through the class name and never instantiated
 * directly.
 */
abstract class AppUtils {

    /**
     * Gives the same answer as Settings.canDrawOverlays. MainActivity decides on this result
     * whether to start the dimming service or show the permission dialog.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Settings.canDrawOverlays(context)) {
            return true;
        }
        return false;
    }

    /**
     * For example, 10 dp at 480 dpi gives 10 * 480 / 160 = 30 px.
     */
    public static float dpToPx(float dp, Context context) {

        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        int densityDpi = metrics.densityDpi;

        // The float cast keeps the ratio fractional: 420 dpi gives 420 / 160 = 2.625, so 10 dp
        // becomes 26.25 px. Integer division would give a ratio of 2 and 20 px.
        return dp * (densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Enabled service ids have the form package/class, so a prefix match on this package name
     * finds any of this app's services. An empty or null list returns false.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {

        String myPackage = context.getPackageName();

        try {
            final AccessibilityManager manager =
                    (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (manager != null) {
                // TYPES_ALL_MASK has every bit set, so no feedback type is filtered out of the
                // list.
                List<AccessibilityServiceInfo> runningServices = manager.getEnabledAccessibilityServiceList(AccessibilityEvent.TYPES_ALL_MASK);
                if (runningServices != null && runningServices.size() > 0) {
                    for (AccessibilityServiceInfo service : runningServices) {
                        if (service != null && service.getId().startsWith(myPackage)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex_onGetServices) {

            // If the first lookup throws, the same scan is retried through the application
            // context. A second failure is dropped and the method returns false.
            try {
                final AccessibilityManager manager =
                        (AccessibilityManager) context.getApplicationContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (manager != null) {
                    List<AccessibilityServiceInfo> runningServices = manager.getEnabledAccessibilityServiceList(AccessibilityEvent.TYPES_ALL_MASK);
                    if (runningServices != null && runningServices.size() > 0) {
                        for (AccessibilityServiceInfo service : runningServices) {
                            if (service != null && service.getId().startsWith(myPackage)) {
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception ex_onGetServices_2) {
            }
        }

        return false;
    }

    /**
     * True only inside the package "nu.mellera.brightness", and only when "nu.mellera.brightness.pro"
     * is installed with a matching signature. A missing package or any exception gives false.
     */
    static boolean isProVersionInstalled(Context context) {

        // A null context returns false before any lookup.
        if (context == null) {
            return false;
        }

        boolean res = false;
        try {
            String pkgName = context.getPackageName();
            if (pkgName != null && pkgName.equals("nu.mellera.brightness")) {
                // checkSignatures compares the signing certificates of both packages. When the
                // second package is not installed it returns a non-match code, so res stays false.
                int sign = context.getPackageManager()
                        .checkSignatures(context.getPackageName(), "nu.mellera.brightness.pro");
                if (sign == PackageManager.SIGNATURE_MATCH) {
                    res = true;
                }
            }
        } catch (Exception ex_onGetSign) {
        }

        return res;
    }

    /**
     * Lists running services with no size cap and matches first on this app's package name, then
     * on the exact class name, for example nu.mellera.brightness.DimScreenService. A null
     * serviceClass, a null manager or any exception returns false.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        try {
            ActivityManager manager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            if (manager != null) {
                List<ActivityManager.RunningServiceInfo> list =
                        manager.getRunningServices(Integer.MAX_VALUE);

                for (ActivityManager.RunningServiceInfo service : list) {
                    if (service != null
                            && service.service != null
                            && service.service.getPackageName()
                            .equals(context.getPackageName())) {

                        if (serviceClass != null &&
                                serviceClass.getName().equals(service.service.getClassName())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex_onServCheck) {
        }

        return false;
    }

}
