/*
 * position is a float measured in items. Moves shift it by the finger's travel divided by the row
 * height, onDraw paints the rows around it, and on release an animator glides it to a whole index
 * chosen from position plus a velocity term. indexAt maps any slot to a data index, wrapping when
 * cyclic and clamping otherwise. getCurrentItem reads the rounded position through indexAt.
 */
package com.prisario.music.view.wheelview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import util.DensityUtil;

/**
 * Vertical wheel of text items: a drag turns it, a fling carries on, and on release it settles
 * with an item in the middle row, which is the current item. A cyclic wheel wraps from its last
 * item to its first.
 */
public class WheelView extends View {

    private final List<Object> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean cyclic;
    /**
     * The row height is the view height divided by this count, so 5 rows on a 500 px view are 100
     * px each.
     */
    private int visibleItemCount = 5;
    private int textColor = 0xFF808080;
    private int selectedTextColor = 0xFF000000;
    private int indicatorColor = 0xFFDDDDDD;
    /** Position of the middle row in items; fractional while turning. */
    private float position;
    private float lastY;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtil.spToPx(context, 20));
    }

    public void setData(List<?> items) {
        data.clear();
        data.addAll(items);
        // The wheel returns to the first item whenever new data is set.
        position = 0;
        invalidate();
    }

    public void setCyclicEnabled(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setDefaultPosition(int index) {
        // The index is stored as given; getCurrentItem and onDraw map it through indexAt.
        position = index;
        invalidate();
    }

    public Object getCurrentItem() {
        // Position 2.6 rounds to slot 3, which indexAt then wraps or clamps.
        return data.isEmpty() ? null : data.get(indexAt(Math.round(position)));
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        this.visibleItemCount = Math.max(1, count);
        invalidate();
    }

    /**
     * Data must not be empty, because a size of 0 makes the modulo throw. With 5 items a cyclic
     * wheel maps slot -1 to 4 and slot 7 to 2; a non-cyclic one maps them to 0 and 4.
     */
    private int indexAt(int slot) {
        int size = data.size();
        return cyclic ? ((slot % size) + size) % size : Math.max(0, Math.min(size - 1, slot));
    }

    private float itemHeight() {
        return getHeight() / (float) visibleItemCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        if (indicatorColor != 0) {
            paint.setColor(indicatorColor);
            canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
            canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        }
        // One extra slot is drawn beyond half the visible rows on each side so rows sliding in at
        // the edges appear. With position 2.4 and 5 rows, slots -1 through 6 are drawn.
        int first = (int) Math.floor(position) - visibleItemCount / 2 - 1;
        int last = (int) Math.ceil(position) + visibleItemCount / 2 + 1;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (int slot = first; slot <= last; slot++) {
            if (!cyclic && (slot < 0 || slot >= data.size())) {
                continue;
            }
            float y = centerY + (slot - position) * itemHeight;
            // The selected colour goes to the row within half a row of the middle line.
            boolean selected = Math.abs(slot - position) < 0.5f;
            paint.setColor(selected ? selectedTextColor : textColor);
            // Subtracting half of ascent plus descent centres the text vertically on y.
            canvas.drawText(String.valueOf(data.get(indexAt(slot))), getWidth() / 2f, y - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are refused while there are no items or before layout gives the view a height.
        if (data.isEmpty() || itemHeight() <= 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) {
                    animator.cancel();
                }
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging down lowers position and brings earlier items to the middle. With 100
                // px rows, moving 50 px down changes position by -0.5.
                turnTo(position - (event.getY() - lastY) / itemHeight());
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // Velocity is in px/s. An upward 2000 px/s fling with 100 px rows adds 2000 / 100
                // * 0.15 = 3 items before rounding.
                float fling = -velocityTracker.getYVelocity() / itemHeight() * 0.15f;
                velocityTracker.recycle();
                velocityTracker = null;
                settle(Math.round(position + fling));
                return true;
            default:
                return true;
        }
    }

    private void turnTo(float newPosition) {
        // A non-cyclic wheel stays between the first and last item. A cyclic one lets position
        // grow without bound, and indexAt wraps it.
        position = cyclic ? newPosition : Math.max(0, Math.min(data.size() - 1, newPosition));
        invalidate();
    }

    /**
     * Only a non-cyclic target is clamped. A cyclic target may lie outside the data range, and
     * drawing wraps it.
     */
    private void settle(int target) {
        if (!cyclic) {
            target = Math.max(0, Math.min(data.size() - 1, target));
        }
        animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> turnTo((float) animation.getAnimatedValue()));
        animator.start();
    }
}
