package compat;

import android.os.Build;
import android.view.WindowManager;

/**
 * Sets window attributes that exist only on newer API levels.
 */
public class WindowParamsCompat {

    /** Sets layoutInDisplayCutoutMode (API 28+); does nothing on older devices. */
    public static void setCutoutMode(WindowManager.LayoutParams params, int mode) {
        if (Build.VERSION.SDK_INT >= 28) {
            params.layoutInDisplayCutoutMode = mode;
        }
    }
}
