package com.prisario.mediaplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Shade over the right part of the video while fast-forwarding: the rewind shade mirrored.
 */
public class OvalOverlayRightView extends OvalOverlayLeftView {

    public OvalOverlayRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
