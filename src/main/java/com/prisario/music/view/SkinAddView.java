/*
 * Draws a round translucent "add" tile: a circle filling the smaller side, an icon above the
 * center and a text label below the icon. onSizeChanged computes the radius, icon bounds and text
 * baseline; onDraw only paints with those cached values, switching one shared paint's color
 * between circle and text.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import util.DensityUtil;

public class SkinAddView extends View {
    private float radius;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable icon;
    private Rect iconBounds = new Rect();
    private String label;
    private float textBaselineY;

    public SkinAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In edit mode the icon and label stay null, so the preview shows only the circle.
        if (!isInEditMode()) {
            icon = getResources().getDrawable(R.drawable.skin_more);
            label = getResources().getString(R.string.gallery);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(DensityUtil.dpToPx(getContext(), 12));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The color is reset on each draw because the same paint was last set to the text color.
        paint.setColor(0x66FFFFFF);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        if (icon != null) {
            icon.setBounds(iconBounds);
            icon.draw(canvas);
        }
        if (label != null) {
            paint.setColor(0xFFFFFFFF);
            canvas.drawText(label, getWidth() / 2f, textBaselineY, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        radius = Math.min(w, h) / 2f;
        int size = DensityUtil.dpToPx(getContext(), 30);
        iconBounds.set(0, 0, size, size);
        int left = (w - size) / 2;
        // Icon top is measured from the radius; e.g. radius 100 px with a 60 px icon gives 100 -
        // 60 + 12.858, truncated to 52, so the icon ends 12 px below center.
        int top = (int) (radius - size + size * 0.2143F);
        iconBounds.offsetTo(left, top);
        // Text is centered half a text size below the icon's bottom edge.
        textBaselineY = DensityUtil.textBaseline(paint, iconBounds.bottom + paint.getTextSize() / 2);
    }
}
