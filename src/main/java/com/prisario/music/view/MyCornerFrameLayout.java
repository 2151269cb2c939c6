/*
 * Clips everything its children draw to a rounded rectangle whose eight corner radii come from XML
 * attributes or from the setters. The clip path is rebuilt from the stored size and radii on each
 * size change and each radius update. dispatchDraw applies the path only around child drawing, so
 * the layout's own background is not clipped.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import audio.mediaplayer.ipod.musicplayer.R;

import java.util.Arrays;

public class MyCornerFrameLayout extends FrameLayout {
    private final Path clipPath;
    private final RectF rect;
    private int width;
    private int height;
    private float[] radii = new float[8];

    public MyCornerFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCornerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyCornerFrameLayout);
            // Attribute index 0 sets all corners at once and wins over the per-corner values.
            // Otherwise indices 3, 4, 2 and 1 fill the top-left, top-right, bottom-right and
            // bottom-left pairs, each defaulting to 0.
            if (a.hasValue(0)) {
                float radius = a.getDimension(0, 0);
                Arrays.fill(radii, radius);
            } else {
                float leftTopRadius = a.getDimension(3, 0);
                float rightTopRadius = a.getDimension(4, 0);
                float leftBottomRadius = a.getDimension(1, 0);
                float rightBottomRadius = a.getDimension(2, 0);
                radii[0] = radii[1] = leftTopRadius;
                radii[2] = radii[3] = rightTopRadius;
                radii[4] = radii[5] = rightBottomRadius;
                radii[6] = radii[7] = leftBottomRadius;
            }
            a.recycle();
        }
        clipPath = new Path();
        rect = new RectF();
    }

    /**
     * Before the first onSizeChanged, width and height are 0, so the path is empty or a 0×0
     * rectangle and children are clipped away until a real size arrives.
     */
    private void updateClipPath() {
        rect.set(0, 0, width, height);
        clipPath.reset();
        clipPath.addRoundRect(rect, radii, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        updateClipPath();
    }

    public void setRadius(float radius) {
        radii[0] = radius;
        radii[1] = radius;
        radii[2] = radius;
        radii[3] = radius;
        radii[4] = radius;
        radii[5] = radius;
        radii[6] = radius;
        radii[7] = radius;
        updateClipPath();
        invalidate();
    }

    /**
     * Eight radii, as x/y pairs for the top-left, top-right, bottom-right and bottom-left corners.
     */
    public void setRadiusArray(float[] radii) {
        // Only the first eight entries are copied. A shorter array makes System.arraycopy throw
        // before the path is touched.
        System.arraycopy(radii, 0, this.radii, 0, 8);
        updateClipPath();
        invalidate();
    }
}
