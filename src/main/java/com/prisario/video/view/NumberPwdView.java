/*
 * Draws PASSWORD_LENGTH circles centred in a row, filling the first progress of them and outlining
 * the rest, in grey or, while error is set, in red. It is tied to one NumberLockView by
 * setLockView, which also hands this view to the keypad so that clearInput and markError can drive
 * it. clear goes the other way and resets both.
 */
package com.prisario.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import util.DensityUtil;

/**
 * A row of dots, one for each digit of the password, filled for the digits entered on its
 * keypad; red while the entry is marked wrong.
 */
public class NumberPwdView extends View {

    private int progress;
    private boolean error;
    private NumberLockView lockView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(DensityUtil.dpToPx(context, 1.5f));
    }

    public void setLockView(NumberLockView lockView) {
        this.lockView = lockView;
        lockView.pwdView = this;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    void setError(boolean error) {
        this.error = error;
        invalidate();
    }

    /**
     * Empties the dots and the keypad's entry.
     */
    public void clear() {
        if (lockView != null) {
            lockView.clearInput();
        }
        // clearInput has already reset the dots when a keypad is linked; these lines cover the
        // case with none.
        error = false;
        setProgress(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = DensityUtil.dpToPx(getContext(), 32);
        // Width follows the parent's spec; height asks for 32dp but gives way to an exact or
        // smaller limit that the spec sets.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = NumberLockView.PASSWORD_LENGTH;
        float radius = DensityUtil.dpToPx(getContext(), 7);
        float gap = radius * 4;
        // Centres the row: the first centre sits 1.5 gaps left of the middle. For example, a
        // radius of 14px gives a 56px gap, and a 400px width puts the centres at 116, 172, 228 and
        // 284.
        float startX = getWidth() / 2f - gap * (count - 1) / 2f;
        int color = error ? 0xFFFF3B30 : 0xFF9E9E9E;
        paint.setColor(color);
        for (int i = 0; i < count; i++) {
            paint.setStyle(i < progress ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(startX + gap * i, getHeight() / 2f, radius, paint);
        }
    }
}
