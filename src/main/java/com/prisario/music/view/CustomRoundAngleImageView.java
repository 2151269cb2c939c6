/*
 * Clips an image view to a rounded rectangle inside its padding. draw renders the normal image
 * into an offscreen layer, paints the rounded-rect path over it with a DST_IN paint so only pixels
 * under the path survive, and then restores the layer onto the canvas. onSizeChanged rebuilds the
 * path on each size change, so the path is empty until the first layout.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import audio.mediaplayer.ipod.musicplayer.R;

/**
 * 圆角图片
 */
public class CustomRoundAngleImageView extends AppCompatImageView {
    /**
     * Corner radii, starting at 10 and turned into pixels in initAttributes.
     */
    private int radiusX = 10;
    private int radiusY = 10;
    private Paint maskPaint;
    private Path clipPath;

    public CustomRoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomRoundAngleImageView);
            // With attributes, index 1 gives one pixel radius for both axes, falling back to the
            // unscaled 10. Without attributes, 10 is multiplied by the display density and
            // truncated to an int: 10 × 2.625 gives 26.
            radiusX = radiusY = a.getDimensionPixelSize(1, radiusX);
            a.recycle();
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            radiusX *= density;
            radiusY *= density;
        }
        maskPaint = new Paint();
        maskPaint.setColor(0xffffffff);
        maskPaint.setAntiAlias(true);
        // DST_IN keeps the destination only where the opaque white path is drawn and clears it
        // elsewhere, which is what cuts away the corners.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        clipPath = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        // The separate layer confines the DST_IN mask to this view's pixels, so content already on
        // the canvas behind the view is not cleared.
        int saveCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.drawPath(clipPath, maskPaint);
        canvas.restoreToCount(saveCount);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        RectF bounds = new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radiusX, radiusY, Path.Direction.CCW);
    }
}
