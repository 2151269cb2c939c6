package desklrc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.graphics.ColorUtils;

import util.DensityUtil;

/**
 * The color sliders of the desktop lyrics: a track drawn as a gradient through the colors, and
 * the color at a fraction of it.
 */
public class ColorUtil {

    private ColorUtil() {
    }

    public static Drawable createGradientDrawable(Context context, int[] colors) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        drawable.setCornerRadius(DensityUtil.dp2pxFloat(context, 4));
        return drawable;
    }

    /** For colors at equal steps, fraction 0 gives the first, 1 the last, 0.5 the middle. */
    public static int evaluateColor(int[] colors, float fraction) {
        if (colors.length == 1 || fraction <= 0) return colors[0];
        if (fraction >= 1) return colors[colors.length - 1];
        float position = fraction * (colors.length - 1);
        int index = (int) position;
        return ColorUtils.blendARGB(colors[index], colors[index + 1], position - index);
    }
}
