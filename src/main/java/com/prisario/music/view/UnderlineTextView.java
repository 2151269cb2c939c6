/*
 * A text view that, after drawing its text, draws a horizontal line across its padded width near
 * the bottom edge using the text's own paint.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import util.DensityUtil;

public class UnderlineTextView extends AppCompatTextView {

    private float strokeWidth;

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = DensityUtil.dpToPx(context, 1.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float startX = getPaddingLeft();
        float stopX = getWidth() - getPaddingRight();
        // Raises the line by half of a 1 dp stroke plus half a pixel, keeping it off the view's
        // last edge.
        float startY = getHeight() - strokeWidth / 2 - 0.5f;
        canvas.drawLine(startX, startY, stopX, startY, getPaint());
    }

}
