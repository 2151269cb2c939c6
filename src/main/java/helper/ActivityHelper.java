package helper;

import android.app.Activity;
import android.view.View;

import util.KeyboardUtil;

/**
 * Housekeeping of an activity that is rotated or closed.
 */
public class ActivityHelper {

    /** Closes the soft keyboard that the activity's focused field opened. */
    public static void refresh(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            KeyboardUtil.hideKeyboard(focus, activity);
        }
    }
}
