/*
 * prepare stretches the window to its parent in both directions and, from API 28 where cutout
 * modes exist, sets short-edges cutout mode; setupWindow only calls prepare.
 */
package util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Makes an activity window fill the whole screen, into the display cutout.
 */
public class WindowUtil {

    public static void prepare(Activity activity) {
        Window window = activity.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            compat.WindowParamsCompat.setCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            // The change takes effect only once the attributes are handed back to the window here.
            window.setAttributes(params);
        }
    }

    public static void setupWindow(Activity activity) {
        prepare(activity);
    }
}
