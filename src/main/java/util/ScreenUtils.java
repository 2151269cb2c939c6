/*
 * Reads pixel sizes from the context's display metrics, and dp sizes and orientation from its
 * configuration. The status bar height is delegated to StatusBarUtil, and the tablet aliases at
 * the end all defer to isTablet.
 */
package util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen size and orientation queries, from the display metrics and the configuration.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The shorter side of the screen in pixels. */
    public static int getScreenSize(Context context) {
        // The result is the same in either orientation: a 1080 by 2340 screen gives 1080 both
        // ways.
        return Math.min(getScreenWidth(context), getScreenHeight(context));
    }

    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    /** The screen diagonal in inches. */
    public static double getScreenInches(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels divided by dots per inch on each axis give inches. For example, 1080 px at 400
        // xdpi is 2.7 in and 2340 px at 400 ydpi is 5.85 in, so the diagonal comes to about 6.44
        // in.
        double w = metrics.widthPixels / (double) metrics.xdpi;
        double h = metrics.heightPixels / (double) metrics.ydpi;
        return Math.sqrt(w * w + h * h);
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtil.getStatusBarHeight(context);
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isPortrait(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** A tablet has a smallest width of at least 600dp. */
    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with rotation, so the answer holds in both
        // orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPad(Context context) { return isTablet(context); }

    public static boolean isLargeScreen(Context context) { return isTablet(context); }
}
