/*
 * Static colour and drawable helpers. They include channel-threshold tests for dark and light
 * colours, shared state arrays, alpha replacement, and builders of ColorStateList and
 * StateListDrawable. Both list types use the first entry whose states match. Each list built here
 * therefore orders specific states first, with disabled at the top where there is one, and ends
 * with the empty normal set as the catch-all. Many public methods are one-line aliases that
 * forward to createColorStateList or createStateDrawable with the same arguments.
 */
package app.ui.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

import util.DrawableUtil;

/**
 * 颜色判断
 */
public class ColorUtils {

    /**
     * 判断是不是深色
     */
    public static boolean isDarkColor(int color) {
        // Alpha is ignored. 0x404040, with 64 in each channel, is dark, but a single channel at 78
        // makes a colour not dark. Colours failing both this and isLightColor count as neither.
        return Color.red(color) <= 77
                && Color.green(color) <= 77
                && Color.blue(color) <= 77;
    }

    /**
     * 判断是不是浅色
     */
    public static boolean isLightColor(int color) {
        // Every channel must be at least 179, so 0xB3B3B3 is light and 0xB2B3B3 is not.
        return Color.red(color) >= 179
                && Color.green(color) >= 179
                && Color.blue(color) >= 179;
    }

    // State sets for StateListDrawable.addState / Drawable.setState. An empty set matches any state.
    public static final int[] STATE_NORMAL = {}, DEFAULT_STATE = STATE_NORMAL, DEFAULT_STATE_SET = STATE_NORMAL,
            stateNormal = STATE_NORMAL, normalStates = STATE_NORMAL;
    /**
     * Each alias on these lines refers to the same array object as the first constant on its line.
     */
    public static final int[] STATE_PRESSED = {android.R.attr.state_pressed}, statePressed = STATE_PRESSED,
            pressedStates = STATE_PRESSED;
    public static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    public static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
    /**
     * A negated attribute matches only when that state is off, so this set matches a view that is
     * not enabled.
     */
    public static final int[] STATE_DISABLED = {-android.R.attr.state_enabled}, DISABLED_STATE = STATE_DISABLED,
            stateDisabled = STATE_DISABLED;
    public static final int[] ACTIVE_STATE = {android.R.attr.state_activated}, stateActive = ACTIVE_STATE;
    public static final int[] INACTIVE_STATE = {-android.R.attr.state_activated};

    /** The states in which a view shows its highlight colour. */
    private static final int[][] HIGHLIGHT_STATES = {{android.R.attr.state_selected}, {android.R.attr.state_checked},
            {android.R.attr.state_activated}, {android.R.attr.state_pressed}, {android.R.attr.state_focused}};

    /** color with its alpha replaced by alpha (0-255). */
    public static int withAlpha(int color, int alpha) {
        // Keeps the RGB bits and puts the low byte of alpha on top. withAlpha(0xFF112233, 0x80)
        // gives 0x80112233, and an alpha of 256 masks to 0.
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    /**
     * Colours by state: disabled first (when given), then the highlight colour for a selected,
     * checked, activated, pressed or focused view, else the normal colour.
     */
    public static ColorStateList createColorStateList(int normal, int highlight, Integer disabled) {
        // offset moves the highlight entries down one slot when a disabled colour takes index 0.
        // With disabled, the list has 7 entries: disabled at 0, highlights at 1 to 5 and normal at
        // 6. Without it there are 6 entries, with highlights at 0 to 4.
        int offset = disabled == null ? 0 : 1;
        int[][] states = new int[HIGHLIGHT_STATES.length + 1 + offset][];
        int[] colors = new int[states.length];
        if (disabled != null) {
            states[0] = STATE_DISABLED;
            colors[0] = disabled;
        }
        for (int i = 0; i < HIGHLIGHT_STATES.length; i++) {
            states[i + offset] = HIGHLIGHT_STATES[i];
            colors[i + offset] = highlight;
        }
        // The empty set matches any state, so it must come last or it would hide every entry after
        // it.
        states[states.length - 1] = STATE_NORMAL;
        colors[colors.length - 1] = normal;
        return new ColorStateList(states, colors);
    }

    public static ColorStateList createColorStateList(int normal, int highlight, int disabled) {
        // Boxing makes the call reach the Integer overload; an int argument would select this
        // method again.
        return createColorStateList(normal, highlight, Integer.valueOf(disabled));
    }

    public static ColorStateList createColorStateList(int normal, int highlight) {
        // A null disabled colour leaves out the disabled entry.
        return createColorStateList(normal, highlight, (Integer) null);
    }

    /**
     * This alias and those that follow return exactly what createColorStateList gives for the same
     * arguments; the three-argument forms add a disabled entry.
     */
    public static ColorStateList createStateList(int normal, int highlight) { return createColorStateList(normal, highlight); }
    public static ColorStateList createStateList(int normal, int highlight, int disabled) { return createColorStateList(normal, highlight, disabled); }
    public static ColorStateList createStateColorList(int normal, int highlight, int disabled) { return createColorStateList(normal, highlight, disabled); }
    public static ColorStateList createStateColors(int normal, int highlight, int disabled) { return createColorStateList(normal, highlight, disabled); }
    public static ColorStateList createCheckedColorList(int normal, int highlight, int disabled) { return createColorStateList(normal, highlight, disabled); }
    public static ColorStateList createSelectorStateList(int normal, int highlight, int disabled) { return createColorStateList(normal, highlight, disabled); }
    public static ColorStateList createTextColor(int normal, int highlight, int disabled) { return createColorStateList(normal, highlight, disabled); }
    public static ColorStateList mixColor(int normal, int highlight, int disabled) { return createColorStateList(normal, highlight, disabled); }
    public static ColorStateList mixColor(int normal, int highlight) { return createColorStateList(normal, highlight); }
    public static ColorStateList blend(int normal, int highlight) { return createColorStateList(normal, highlight); }
    public static ColorStateList blendColors(int normal, int highlight) { return createColorStateList(normal, highlight); }
    public static ColorStateList createCheckedColors(int normal, int highlight) { return createColorStateList(normal, highlight); }
    public static ColorStateList createFocusedColors(int normal, int highlight) { return createColorStateList(normal, highlight); }
    public static ColorStateList createPressedStateList(int normal, int highlight) { return createColorStateList(normal, highlight); }
    public static ColorStateList createSelectedColorList(int normal, int highlight) { return createColorStateList(normal, highlight); }
    public static ColorStateList createSelectedColors(int normal, int highlight) { return createColorStateList(normal, highlight); }
    public static ColorStateList createSelectedStateList(int normal, int highlight) { return createColorStateList(normal, highlight); }
    public static ColorStateList createSelectorColors(int normal, int highlight) { return createColorStateList(normal, highlight); }
    public static ColorStateList createTintList(int normal, int highlight) { return createColorStateList(normal, highlight); }
    public static ColorStateList getColorStateList(int normal, int highlight) { return createColorStateList(normal, highlight); }

    /** Like createColorStateList, with the normal colour at half alpha. */
    public static ColorStateList createTintListWithAlpha(int normal, int highlight) {
        // Halving uses integer division, so alpha 255 becomes 127 and alpha 1 becomes 0.
        return createColorStateList(withAlpha(normal, Color.alpha(normal) / 2), highlight);
    }

    /** Full colour while enabled, the second colour while disabled. */
    public static ColorStateList createEnabledColors(int enabled, int disabled) {
        // Disabled comes first because STATE_NORMAL would match a disabled view too.
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_NORMAL}, new int[]{disabled, enabled});
    }

    /** Check box tint: checked colour when checked, the accent while pressed or focused, else normal. */
    public static ColorStateList createCheckBoxColors(int normal, int accent, int checked) {
        // Checked is listed first, so a checked view that is pressed or focused still gets the
        // checked colour.
        return new ColorStateList(new int[][]{{android.R.attr.state_checked}, {android.R.attr.state_pressed},
                {android.R.attr.state_focused}, STATE_NORMAL}, new int[]{checked, accent, accent, normal});
    }

    /**
     * Drawables by state: disabled first (when not null), then the highlight drawable for a
     * selected, checked or activated view, else the normal one.
     */
    public static Drawable createStateDrawable(Drawable normal, Drawable highlight, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        // Null drawables are skipped; with all three null, the result has no states.
        if (disabled != null) drawable.addState(STATE_DISABLED, disabled);
        if (highlight != null) {
            // Only selected, checked and activated use the highlight; pressed or focused alone
            // falls through to normal.
            for (int i = 0; i < 3; i++) drawable.addState(HIGHLIGHT_STATES[i], highlight);
        }
        if (normal != null) drawable.addState(STATE_NORMAL, normal);
        return drawable;
    }

    public static Drawable createStateList(Drawable normal, Drawable highlight, Drawable disabled) {
        return createStateDrawable(normal, highlight, disabled);
    }

    /** resIds holds the normal drawable, then the selected one. */
    public static Drawable createStateDrawable(Context context, int[] resIds) {
        // resIds needs at least two entries. Further ids are ignored, and no disabled drawable is
        // set.
        return createStateDrawable(ContextCompat.getDrawable(context, resIds[0]),
                ContextCompat.getDrawable(context, resIds[1]), null);
    }

    /**
     * Aliases of createStateDrawable(Context, int[]).
     */
    public static Drawable createStateList(Context context, int[] resIds) { return createStateDrawable(context, resIds); }
    public static Drawable createSelectorDrawable(Context context, int[] resIds) { return createStateDrawable(context, resIds); }
    public static Drawable getSelectorDrawable(Context context, int[] resIds) { return createStateDrawable(context, resIds); }

    /**
     * Both forward unchanged to DrawableUtil.createSelector.
     */
    public static Drawable createSelector(int normal, int pressed) { return DrawableUtil.createSelector(normal, pressed); }
    public static Drawable createBackground(int normal, int pressed) { return DrawableUtil.createSelector(normal, pressed); }
}
