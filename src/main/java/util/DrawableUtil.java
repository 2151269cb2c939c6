/*
 * Builds GradientDrawable shapes in given colours and combines them: pressedSelector and
 * createRoundSelector wrap them in StateListDrawables, createRippleDrawable puts one under a
 * RippleDrawable, and createTintedProgress stacks three into a progress LayerDrawable. Most other
 * public methods only forward to one of these, so several names are overloaded with different
 * argument orders and different result types. The builders make new drawables on each call; the
 * only shared state is the two constant state arrays.
 */
package util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

/**
 * Builds shape, selector, ripple and progress drawables from colours. Radii and stroke widths
 * are in pixels.
 */
public class DrawableUtil {

    /**
     * Each set holds one attribute, so a StateListDrawable entry with it matches whenever that
     * state is on, whatever other states the view has.
     */
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] SELECTED = {android.R.attr.state_selected};

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /** A filled rectangle with rounded corners. */
    public static GradientDrawable createRoundRect(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Like createRoundRect but OVAL, which fills the bounds, so a square view gets a circle.
     */
    private static GradientDrawable oval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    /** A rounded rectangle filled with fillColor and outlined with strokeColor. */
    public static GradientDrawable createStrokeDrawable(float radius, int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable drawable = createRoundRect(radius, fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /** Shows pressed (laid over normal) while pressed, else normal. */
    private static Drawable pressedSelector(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed layer sits over a separate copy of normal made from its constant state,
        // because normal itself is also the default entry. With normal 0xFFFFFFFF and pressed
        // 0x33000000, the pressed look is white dimmed by translucent black.
        drawable.addState(PRESSED, new LayerDrawable(new Drawable[]{normal.getConstantState().newDrawable().mutate(), pressed}));
        // The empty set matches every state, so it must come after PRESSED or the pressed entry
        // would never be picked.
        drawable.addState(new int[0], normal);
        return drawable;
    }

    /** Rounded rectangle in normalColor; while pressed, pressedColor is laid over it. */
    public static Drawable createPressedDrawable(int normalColor, int pressedColor, float radius) {
        return pressedSelector(createRoundRect(radius, normalColor), createRoundRect(radius, pressedColor));
    }

    /**
     * Radius 0 gives square corners; this and the six lines below all return that pressed
     * rectangle.
     */
    public static Drawable createSelector(int normalColor, int pressedColor) { return createPressedDrawable(normalColor, pressedColor, 0); }
    public static Drawable createRectSelector(int normalColor, int pressedColor) { return createSelector(normalColor, pressedColor); }
    public static Drawable createPressedSelector(int normalColor, int pressedColor) { return createSelector(normalColor, pressedColor); }
    public static Drawable createStateDrawable(int normalColor, int pressedColor) { return createSelector(normalColor, pressedColor); }
    public static Drawable createBackground(int normalColor, int pressedColor) { return createSelector(normalColor, pressedColor); }
    public static Drawable createPressedBackground(int normalColor, int pressedColor) { return createSelector(normalColor, pressedColor); }
    public static Drawable createPressedDrawable(int normalColor, int pressedColor) { return createSelector(normalColor, pressedColor); }

    /**
     * This createRoundRect overload takes the colours first and returns a pressed selector, while
     * the two-argument one returns a plain shape; the next five names do the same.
     */
    public static Drawable createRoundRect(int normalColor, int pressedColor, float radius) { return createPressedDrawable(normalColor, pressedColor, radius); }
    public static Drawable createPressedRoundRect(int normalColor, int pressedColor, float radius) { return createPressedDrawable(normalColor, pressedColor, radius); }
    public static Drawable createRoundSelector(int normalColor, int pressedColor, float radius) { return createPressedDrawable(normalColor, pressedColor, radius); }
    public static Drawable createButtonDrawable(int normalColor, int pressedColor, float radius) { return createPressedDrawable(normalColor, pressedColor, radius); }
    public static Drawable createRoundedDrawable(int normalColor, int pressedColor, float radius) { return createPressedDrawable(normalColor, pressedColor, radius); }
    public static Drawable createBackgroundDrawable(int normalColor, int pressedColor, float radius) { return createPressedDrawable(normalColor, pressedColor, radius); }

    /** An oval in normalColor; while pressed, pressedColor is laid over it. */
    public static Drawable createOvalSelector(int normalColor, int pressedColor) {
        return pressedSelector(oval(normalColor), oval(pressedColor));
    }

    public static Drawable createCircleSelector(int normalColor, int pressedColor) { return createOvalSelector(normalColor, pressedColor); }

    /**
     * Rounded rectangle filled with normalColor, selectedColor while selected and pressedColor
     * while pressed, outlined with strokeWidth in the same colour.
     */
    public static Drawable createRoundSelector(float radius, int strokeWidth, int normalColor, int selectedColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so a view that is both pressed and
        // selected shows pressedColor, and the empty set last is the fallback.
        drawable.addState(PRESSED, createStrokeDrawable(radius, strokeWidth, pressedColor, pressedColor));
        // Stroke and fill get the same colour, so each state looks like a plain fill whose outline
        // still takes strokeWidth pixels.
        drawable.addState(SELECTED, createStrokeDrawable(radius, strokeWidth, selectedColor, selectedColor));
        drawable.addState(new int[0], createStrokeDrawable(radius, strokeWidth, normalColor, normalColor));
        return drawable;
    }

    /** A ripple in rippleColor over a plain normalColor background. */
    public static Drawable createRippleDrawable(int normalColor, int rippleColor) {
        GradientDrawable content = createRoundRect(0, normalColor);
        // The third argument is the mask; only its opaque area bounds the ripple, so the opaque
        // rectangle keeps the ripple inside the view's rectangle.
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, createRoundRect(0, 0xFFFFFFFF));
    }

    public static Drawable createRipple(int normalColor, int rippleColor) { return createRippleDrawable(normalColor, rippleColor); }

    public static GradientDrawable createRoundDrawable(float radius, int color) { return createRoundRect(radius, color); }
    public static GradientDrawable createRoundRectDrawable(float radius, int color) { return createRoundRect(radius, color); }
    public static GradientDrawable createCornerDrawable(float radius, int color) { return createRoundRect(radius, color); }
    public static GradientDrawable createRoundedDrawable(float radius, int color) { return createRoundRect(radius, color); }

    public static GradientDrawable createRoundDrawable(float radius, int strokeWidth, int strokeColor, int fillColor) { return createStrokeDrawable(radius, strokeWidth, strokeColor, fillColor); }
    public static GradientDrawable createRoundRect(float radius, int strokeWidth, int strokeColor, int fillColor) { return createStrokeDrawable(radius, strokeWidth, strokeColor, fillColor); }
    public static GradientDrawable createRoundStrokeDrawable(float radius, int strokeWidth, int strokeColor, int fillColor) { return createStrokeDrawable(radius, strokeWidth, strokeColor, fillColor); }
    /**
     * Unlike createSelector(int, int), this overload with a float first returns a plain outlined
     * rectangle with no states.
     */
    public static GradientDrawable createSelector(float radius, int strokeWidth, int strokeColor, int fillColor) { return createStrokeDrawable(radius, strokeWidth, strokeColor, fillColor); }

    /** A rounded rectangle filled with fillColor inside a borderColor outline. */
    public static GradientDrawable createBorderDrawable(float radius, int strokeWidth, int fillColor, int borderColor) {
        // Forwards to createStrokeDrawable with the colours swapped in the parameter list, so the
        // fill comes before the border here.
        return createStrokeDrawable(radius, strokeWidth, borderColor, fillColor);
    }

    /** A left-to-right gradient from startColor to endColor with rounded corners. */
    public static GradientDrawable createGradient(int startColor, int endColor, float radius) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static GradientDrawable createGradientDrawable(int startColor, int endColor, float radius) { return createGradient(startColor, endColor, radius); }

    /**
     * A progress bar drawable: a rounded track in backgroundColor, a secondary progress layer in
     * secondaryColor and the progress in progressColor, with the standard layer ids so a
     * ProgressBar clips each layer by its level.
     */
    public static LayerDrawable createTintedProgress(int backgroundColor, int secondaryColor, int progressColor, float radius) {
        // Layers draw in order, so the track is at the bottom and the progress on top. Each
        // ClipDrawable with Gravity.START and HORIZONTAL shows its level out of 10000 of its width
        // from the start edge; level 2500 shows the first quarter.
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{
                createRoundRect(radius, backgroundColor),
                new ClipDrawable(createRoundRect(radius, secondaryColor), Gravity.START, ClipDrawable.HORIZONTAL),
                new ClipDrawable(createRoundRect(radius, progressColor), Gravity.START, ClipDrawable.HORIZONTAL)});
        // ProgressBar looks these layers up by id to set their levels from its progress and
        // secondary progress.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.secondaryProgress);
        drawable.setId(2, android.R.id.progress);
        return drawable;
    }

    /** A progress bar drawable with a backgroundColor track and progressColor progress. */
    public static LayerDrawable createProgressDrawable(int backgroundColor, int progressColor, float radius) {
        // A colour of 0 is fully transparent, so the secondary layer is there but draws nothing.
        return createTintedProgress(backgroundColor, 0, progressColor, radius);
    }

    /**
     * createRoundDrawable and createStrokeDrawable here share names with the shape builders above,
     * so the argument types decide which one runs: createRoundDrawable(4f, color) gives a rounded
     * rectangle, but createRoundDrawable(track, fill, 4f) gives a progress drawable.
     */
    public static LayerDrawable createSeekBarDrawable(int backgroundColor, int progressColor, float radius) { return createProgressDrawable(backgroundColor, progressColor, radius); }
    public static LayerDrawable createRoundDrawable(int backgroundColor, int progressColor, float radius) { return createProgressDrawable(backgroundColor, progressColor, radius); }
    public static LayerDrawable createStrokeDrawable(int backgroundColor, int progressColor, float radius) { return createProgressDrawable(backgroundColor, progressColor, radius); }
}
