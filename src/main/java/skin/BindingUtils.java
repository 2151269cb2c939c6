package skin;

import android.content.res.ColorStateList;
import android.graphics.Color;

import theme.Theme;

/**
 * Colours that the themed views derive from a theme: the content colour for a light or a dark
 * theme, its faded forms, and the tint of a select box.
 */
public class BindingUtils {
    private static final int[][] SELECTED_STATES = {{android.R.attr.state_selected}, {}};

    /** Dark content on light themes, white content otherwise. */
    public static int getTextColor(boolean dark) {
        return dark ? 0xde000000 : 0xffffffff;
    }

    public static int getColorForTheme(boolean dark) {
        return getTextColor(dark);
    }

    /** The tint of an unselected control: the content colour, faded. */
    public static int getDefaultTint(boolean dark) {
        return getSecondaryTextColor(getTextColor(dark));
    }

    public static int getUnselectedColor(boolean dark) {
        return getDefaultTint(dark);
    }

    public static int getSecondaryTextColor(int textColor) {
        return withAlpha(textColor, 0x99);
    }

    public static int getDisabledTextColor(int textColor) {
        return withAlpha(textColor, 0x4d);
    }

    /** The colour, made opaque. */
    public static int getColor(int color) {
        return color | 0xff000000;
    }

    /** Readable content on the given background colour. */
    public static int resolveTextColor(int backgroundColor) {
        double luminance = (0.299 * Color.red(backgroundColor) + 0.587 * Color.green(backgroundColor)
                + 0.114 * Color.blue(backgroundColor)) / 255;
        return getTextColor(luminance > 0.5);
    }

    /** A select box: the theme's accent colour when selected, the faded content colour when not. */
    public static ColorStateList createSelectBoxTint(Theme theme) {
        return new ColorStateList(SELECTED_STATES, new int[]{theme.getAccentColor(), getDefaultTint(theme.isDark())});
    }

    public static ColorStateList getColorStateList(Theme theme) {
        return createSelectBoxTint(theme);
    }

    public static int withAlpha(int color, int alpha) {
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
