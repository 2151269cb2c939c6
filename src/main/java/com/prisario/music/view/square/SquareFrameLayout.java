/*
 * Measures by handing the offered width and height to its Square, then measures itself and its
 * children at exactly the size it returns. setSquare swaps the shape and requests a new measure.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout sized by a Square: a plain square unless another shape is set.
 */
public class SquareFrameLayout extends FrameLayout {

    private SquareFactory.Square square = new ScaleSquare(1f);
    /**
     * Output buffer reused on every measure pass.
     */
    private final int[] size = new int[2];

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquare(SquareFactory.Square square) {
        this.square = square;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified height is passed as 0, which both shapes take as width only. For example,
        // width 300 with the default square gives 300×300.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(heightMeasureSpec);
        square.measure(MeasureSpec.getSize(widthMeasureSpec), height, size);
        super.onMeasure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
    }
}
