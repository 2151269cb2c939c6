/*
 * Image view that paints a solid mask color over the whole view after the image is drawn. The
 * color comes from index 0 of its styleable and can be changed later through setMaskColor; the
 * transparent default shows no tint until a color is set.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import audio.mediaplayer.ipod.musicplayer.R;
import util.Logger;

public class MaskImageView extends AppCompatImageView {

    private int maskColor;

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskImageView);
        maskColor = a.getColor(0, Color.TRANSPARENT);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // An exception while drawing the image is logged and swallowed, so the mask is still
            // painted over whatever was drawn.
            super.onDraw(canvas);
        } catch (Exception e) {
            Logger.error("MaskImageView", e);
        }
        // drawColor covers the entire canvas, padding included, blending over the image, so a
        // semi-transparent color tints it and an opaque one hides it.
        canvas.drawColor(maskColor);
    }

    public void setMaskColor(int color) {
        this.maskColor = color;
        postInvalidate();
    }
}
