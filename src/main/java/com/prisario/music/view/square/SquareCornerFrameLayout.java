package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.music.view.MyCornerFrameLayout;

/**
 * Square frame, as wide as it is given and as tall as wide, whose children are clipped to
 * rounded corners.
 */
public class SquareCornerFrameLayout extends MyCornerFrameLayout {

    public SquareCornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int exact = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(exact, exact);
    }
}
