package util;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Converts dp and sp to pixels with the display metrics, and finds the text baseline that centres
 * a line of text on a given y.
 */
public class DensityUtil {

    public static float dp2pxFloat(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** dp to whole pixels, rounded; a non-zero size never drops to 0. */
    public static int dp2px(Context context, float dp) {
        float px = dp2pxFloat(context, dp);
        int rounded = Math.round(px);
        return rounded == 0 && px != 0 ? (px > 0 ? 1 : -1) : rounded;
    }

    public static int dip2px(Context context, float dp) { return dp2px(context, dp); }

    public static int dipToPx(Context context, float dp) { return dp2px(context, dp); }

    public static int dpToPx(Context context, float dp) { return dp2px(context, dp); }

    public static int dp(Context context, float dp) { return dp2px(context, dp); }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float sp(Context context, float sp) { return spToPx(context, sp); }

    /** The baseline for drawing text of paint so that its glyphs are centred on centerY. */
    public static float getTextBaseline(Paint paint, float centerY) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return centerY - (fm.ascent + fm.descent) / 2;
    }

    public static float getBaseline(Paint paint, float centerY) { return getTextBaseline(paint, centerY); }

    public static float textBaseline(Paint paint, float centerY) { return getTextBaseline(paint, centerY); }
}
