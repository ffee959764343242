/*
 * Sets layoutInDisplayCutoutMode on the given window layout params, which decides how the window
 * is placed relative to a display cutout.
 */
package app.display;

import android.view.WindowManager;

public abstract class WindowLayoutHelper {
    public static void setCutoutMode(WindowManager.LayoutParams attributes, int layoutInDisplayCutoutMode) {
        attributes.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }
}
