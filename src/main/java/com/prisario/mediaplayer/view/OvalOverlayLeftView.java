package com.prisario.mediaplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shade over the left part of the video while rewinding: an oval bulging in from the left edge,
 * over the left 40% of the width.
 */
public class OvalOverlayLeftView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public OvalOverlayLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x33FFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() * 0.4f;
        oval.set(-width, -getHeight() * 0.25f, width, getHeight() * 1.25f);
        canvas.drawOval(oval, paint);
    }
}
