/*
 * A dial view whose progress runs over 0..20 whole steps. onDraw paints 21 graduations on an arc
 * starting at 150 degrees and sweeping 240, highlighting those up to the progress, then a ring and
 * a short indicator line pointing at the current step. Touches go through progressAt, which turns
 * the finger's angle into a step; a changed step is reported through onRotateChanged, and
 * onRotateTouch brackets each gesture with true and false. setProgress from code clamps and
 * redraws without telling the listener.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.ui.util.ColorUtils;
import util.DensityUtil;

/**
 * Dial of 0..max in whole steps, one graduation per step on a 240 degree arc open at the bottom.
 * Touching the dial turns its indicator toward the finger; the passed graduations are highlighted.
 */
public class RotateStepBar extends View {

    public interface OnRotateChangedListener {
        void onRotateChanged(RotateStepBar bar, int progress);

        void onRotateTouch(RotateStepBar bar, boolean touching);
    }

    /**
     * Degrees as atan2 and Canvas measure them: 0 points right and angles grow clockwise because
     * screen y goes down, so 150 is lower left and 150+240 = 390, i.e. 30, is lower right, leaving
     * a 120 degree gap at the bottom.
     */
    private static final float START_ANGLE = 150f;
    private static final float SWEEP_ANGLE = 240f;

    /**
     * Fixed at 20, so each step is 240 / 20 = 12 degrees.
     */
    private final int max = 20;
    private int progress;
    private ColorStateList graduationTint = ColorStateList.valueOf(0x61686868);
    private ColorStateList indicatorTint = ColorStateList.valueOf(0xFF3F80FF);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRotateChangedListener listener;

    public RotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DensityUtil.dpToPx(context, 2));
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Sets the dial without telling the listener.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setOnRotateChangedListener(OnRotateChangedListener listener) {
        this.listener = listener;
    }

    public void setMainGraduationTintList(ColorStateList tint) {
        this.graduationTint = tint;
        invalidate();
    }

    public void setIndicatorOverlayTintList(ColorStateList tint) {
        this.indicatorTint = tint;
        invalidate();
    }

    private float radius() {
        // Half the smaller padded side, so the dial stays round and inside a view that is not
        // square.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        float cx = centerX(), cy = centerY();
        int[] state = isEnabled() ? ColorUtils.STATE_NORMAL : ColorUtils.STATE_DISABLED;
        for (int i = 0; i <= max; i++) {
            // Step i lies at 150 + 12 * i degrees; step 5 is at 210.
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / max);
            // A disabled dial highlights no graduation.
            int[] tickState = isEnabled() && i <= progress ? ColorUtils.STATE_SELECTED : state;
            paint.setColor(graduationTint.getColorForState(tickState, graduationTint.getDefaultColor()));
            // Every fifth graduation (0, 5, 10, 15, 20) reaches the full radius; the others stop
            // at 92%, and all start at 80%.
            float outer = i % 5 == 0 ? r : r * 0.92f;
            canvas.drawLine(cx + (float) Math.cos(angle) * r * 0.8f, cy + (float) Math.sin(angle) * r * 0.8f,
                    cx + (float) Math.cos(angle) * outer, cy + (float) Math.sin(angle) * outer, paint);
        }
        paint.setColor(indicatorTint.getColorForState(state, indicatorTint.getDefaultColor()));
        // The shared paint switches to STROKE for the ring and back to FILL so the next frame
        // starts from the same style.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, r * 0.6f, paint);
        paint.setStyle(Paint.Style.FILL);
        // The indicator runs from 30% to 55% of the radius, inside the ring at 60%.
        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * progress / max);
        canvas.drawLine(cx + (float) Math.cos(angle) * r * 0.3f, cy + (float) Math.sin(angle) * r * 0.3f,
                cx + (float) Math.cos(angle) * r * 0.55f, cy + (float) Math.sin(angle) * r * 0.55f, paint);
    }

    /**
     * The step the finger at (x, y) points to: the angle from the arc's start, as a share of the
     * arc; the gap at the bottom goes to the nearer end.
     */
    int progressAt(float x, float y) {
        float angle = (float) Math.toDegrees(Math.atan2(y - centerY(), x - centerX()));
        // Java's % keeps the sign, so 360 is added and the modulo taken again to land in 0..360. A
        // finger straight right of centre gives 0, then -150, then 210, which rounds to step 18
        // (17.5 up).
        float fromStart = ((angle - START_ANGLE) % 360f + 360f) % 360f;
        if (fromStart > SWEEP_ANGLE) {
            // The gap is split at its middle: 240..300 snaps to the last step and 300..360 to 0. A
            // finger straight below gives 90, then 300, which is not under 60 past the sweep, so
            // it goes to 0.
            fromStart = fromStart - SWEEP_ANGLE < (360f - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0f;
        }
        return Math.round(fromStart / SWEEP_ANGLE * max);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onRotateTouch(this, true);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Down falls through to here too, so a single touch already moves the dial; the
                // listener hears only real step changes.
                int step = progressAt(event.getX(), event.getY());
                if (step != progress) {
                    setProgress(step);
                    if (listener != null) {
                        listener.onRotateChanged(this, progress);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hands touch interception back to the parent once the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onRotateTouch(this, false);
                }
                return true;
            default:
                return true;
        }
    }
}
