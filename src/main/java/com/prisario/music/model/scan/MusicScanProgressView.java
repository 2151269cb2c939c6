/*
 * Draws a faint full ring and, while an animator runs, a full-colour quarter arc that turns around
 * it. startScanAnimation and stopScanAnimation create and drop the shared animator. onDraw uses
 * the animator's presence to decide whether to draw the arc.
 */
package com.prisario.music.model.scan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import util.DensityUtil;

/**
 * The duplicate finder's scan indicator: a faint ring with a bright arc that circles it while a
 * scan runs.
 */
public class MusicScanProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int color = 0xFF3F80FF;
    private float angle;
    private ValueAnimator animator;

    public MusicScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DensityUtil.dpToPx(context, 4));
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void startScanAnimation() {
        // A second start while running is ignored, so only one animator ever updates angle.
        if (animator != null) {
            return;
        }
        // One full turn every 1200 ms at constant speed, repeated until cancelled.
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            angle = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopScanAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        angle = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the endless animator so it stops invalidating a view that has left the window.
        stopScanAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets by the stroke width so the 4 dp stroke, centred on the oval's edge, stays inside
        // the padding.
        float inset = paint.getStrokeWidth();
        ring.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // Keeps the colour's RGB with alpha 0x33, so 0xFF3F80FF gives the track 0x333F80FF.
        paint.setColor((color & 0x00FFFFFF) | 0x33000000);
        canvas.drawOval(ring, paint);
        if (animator != null) {
            paint.setColor(color);
            // Canvas angle 0 is three o'clock, so angle - 90 starts the 90° sweep at twelve
            // o'clock when angle is 0.
            canvas.drawArc(ring, angle - 90f, 90f, false, paint);
        }
    }
}
