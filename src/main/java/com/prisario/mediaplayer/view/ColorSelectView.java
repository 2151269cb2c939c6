/*
 * Draws the ten swatches of COLORS evenly across the width inside the padding, all centred on the
 * middle of the padded height. The chosen colour lives in one field that both setColor and a tap
 * write to. onDraw rings whichever swatch exactly equals that field, so a colour not in the list
 * shows no ring.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.DensityUtil;

/**
 * A row of colour swatches to pick a text colour from; the chosen one is ringed. A tap on a
 * swatch picks it and reports its colour.
 */
public class ColorSelectView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int[] COLORS = {0xFFFFFFFF, 0xFFFFEB3B, 0xFFFF9800, 0xFFF44336, 0xFFE91E63,
            0xFF9C27B0, 0xFF2196F3, 0xFF00BCD4, 0xFF4CAF50, 0xFF000000};

    private int color = COLORS[0];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 2 dp stroke is both the ring's line width and the gap kept around it when the radius
        // is worked out.
        paint.setStrokeWidth(DensityUtil.dpToPx(context, 2));
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Each swatch gets an equal slot of the padded width: a 500 px wide view with no padding gives
     * ten 50 px slots.
     */
    private float slotWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLORS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = slotWidth();
        // The radius is half the smaller of slot width and padded height, less twice the stroke.
        // With a 50 px slot, 60 px of height and a 4 px stroke that is 25 - 8 = 17 px for the
        // ring, and the fill uses 75% of it (12.75 px), leaving a gap between them.
        float radius = Math.min(slot, getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - paint.getStrokeWidth() * 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < COLORS.length; i++) {
            float cx = getPaddingLeft() + slot * (i + 0.5f);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLORS[i]);
            canvas.drawCircle(cx, cy, radius * 0.75f, paint);
            if (COLORS[i] == color) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xFF808080);
                canvas.drawCircle(cx, cy, radius, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The slot is found by dividing the x offset from the left padding by the slot width:
            // x = 130 with 50 px slots gives index 2. The range check drops taps in the right
            // padding.
            int index = (int) ((event.getX() - getPaddingLeft()) / slotWidth());
            if (index >= 0 && index < COLORS.length) {
                setColor(COLORS[index]);
                if (listener != null) {
                    listener.onColorChanged(color);
                }
            }
        }
        // Returning true for every action keeps the view receiving the stream after ACTION_DOWN,
        // which is needed for the ACTION_UP that picks the colour.
        return true;
    }
}
