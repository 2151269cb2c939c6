/*
 * Adds or clears system UI visibility flags on a view or on an activity's decor view by OR-ing
 * with, or masking out of, the current flags, so flags not named in the call are kept.
 */
package app.hide;

import android.app.Activity;
import android.view.View;

public class SystemUiUtils {

    public static void addActivityUiFlags(Activity activity, int flags) {
        addViewUiFlags(activity.getWindow().getDecorView(), flags);
    }

    public static void addViewUiFlags(View view, int flags) {
        view.setSystemUiVisibility(flags | view.getSystemUiVisibility());
    }

    public static void clearActivityUiFlags(Activity activity, int flags) {
        clearViewUiFlags(activity.getWindow().getDecorView(), flags);
    }

    public static void clearViewUiFlags(View view, int flags) {
        view.setSystemUiVisibility((~flags) & view.getSystemUiVisibility());
    }

    /**
     * Only toggles the layout-hide-navigation flag; it does not by itself hide the status or
     * navigation bars.
     */
    public static void setFullScreen(Activity activity, boolean fullscreen) {
        if (fullscreen) {
            addActivityUiFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else {
            clearActivityUiFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

}
