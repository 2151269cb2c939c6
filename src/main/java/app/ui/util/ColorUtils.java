package app.ui.util;

import android.graphics.Color;

/**
 * 颜色判断
 */
public class ColorUtils {

    /**
     * 判断是不是深色
     */
    public static boolean isDarkColor(int color) {
        // Every channel must be at most 77, about 30% of 255. Pure red counts as neither dark nor
        // light.
        return Color.red(color) <= 77
                && Color.green(color) <= 77
                && Color.blue(color) <= 77;
    }

    /**
     * 判断是不是浅色
     */
    public static boolean isLightColor(int color) {
        // Every channel must be at least 179, about 70% of 255.
        return Color.red(color) >= 179
                && Color.green(color) >= 179
                && Color.blue(color) >= 179;
    }
}
