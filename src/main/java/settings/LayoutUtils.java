package settings;

import android.app.Activity;
import android.content.res.Resources;

import util.DensityUtil;

/**
 * Layout sizes of the player's panels.
 */
public class LayoutUtils {

    /** The margin that keeps a bottom panel 8 dp above the navigation bar. */
    public static int getBottomMargin(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int navigationBar = id > 0 ? resources.getDimensionPixelSize(id) : 0;
        return navigationBar + DensityUtil.dp(activity, 8.0f);
    }
}
