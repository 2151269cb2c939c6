/*
 * Wrappers around DrawableCompat tinting that do nothing for a null drawable, plus a helper that
 * stacks a colour-filtered icon over a background.
 */
package app.ui.util;

import android.content.res.ColorStateList;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Drawable 工具类
 * <p>
 * 提供 Drawable 合成和处理功能。
 */
public class DrawableUtils {

    /**
     * 创建带颜色的图层 Drawable
     * 将背景图与图标图层合并，并对图标图层应用颜色过滤器
     */
    public static LayerDrawable createTintedLayer(Drawable background, Drawable iconLayer, int color) {
        // LightingColorFilter multiplies each channel by the matching channel of color over 255
        // and adds the channels of 1, so only blue gains 1. The filter is set on the passed
        // drawable itself.
        iconLayer.setColorFilter(new LightingColorFilter(color, 1));
        // The background is layer 0 and is drawn first, with the icon on top.
        return new LayerDrawable(new Drawable[]{background, iconLayer});
    }

    /** Wraps drawable so that it can be tinted on every API level; null stays null. */
    public static Drawable wrap(Drawable drawable) {
        return drawable == null ? null : DrawableCompat.wrap(drawable);
    }

    public static void setTint(Drawable drawable, int color) {
        if (drawable != null) DrawableCompat.setTint(drawable, color);
    }

    /**
     * Same as setTintList.
     */
    public static void setTint(Drawable drawable, ColorStateList tint) {
        setTintList(drawable, tint);
    }

    public static void setTintList(Drawable drawable, ColorStateList tint) {
        if (drawable != null) DrawableCompat.setTintList(drawable, tint);
    }

    public static void setTintMode(Drawable drawable, PorterDuff.Mode mode) {
        if (drawable != null) DrawableCompat.setTintMode(drawable, mode);
    }
}
