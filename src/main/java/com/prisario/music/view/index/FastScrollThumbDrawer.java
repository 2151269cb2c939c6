/*
 * Draws a thin vertical fast-scroll track with a draggable thumb and maps the thumb's position to
 * a fraction between 0 and 1. The host bar calls updateBounds when its size changes. The thumb's
 * top is placed along the track by the stored percent. setPercent moves the thumb from outside,
 * for example while the list scrolls. A drag that starts on the thumb moves it and reports the new
 * fraction through the inherited callback.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import util.DensityUtil;
import util.DrawableUtil;
import util.ViewUtils;

public class FastScrollThumbDrawer extends IndexBarRenderer<Float> {
    /**
     * percent is the last fraction passed to setPercent; it is kept so updateBounds can place the
     * thumb once the track size is known. dragOffset is the distance from the thumb's top to the
     * finger at touch-down.
     */
    private float percent, dragOffset;
    private boolean dragging;
    private final int trackWidth;
    private final int thumbWidth;
    private final int thumbHeight;
    private final Rect trackRect;
    private final Rect thumbRect;
    private final Drawable trackDrawable;
    private final Drawable thumbDrawable;

    public FastScrollThumbDrawer(RecyclerIndexBar bar) {
        super(bar);
        Context context = bar.getContext();
        trackWidth = DensityUtil.dp2px(context, 8);
        thumbWidth = trackWidth;
        // The thumb's travel is the track height minus this 56 dp height.
        thumbHeight = DensityUtil.dp2px(context, 56);
        trackRect = new Rect();
        thumbRect = new Rect();
        trackDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(DrawableUtil.createRoundedDrawable(thumbWidth, Color.WHITE));
        thumbDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(DrawableUtil.createRoundedDrawable(thumbWidth, Color.WHITE));
    }

    @Override
    public void draw(Canvas canvas) {
        // trackDrawable paints the whole track and thumbDrawable paints the thumb. Drawing
        // order puts the thumb on top.
        trackDrawable.setBounds(trackRect);
        trackDrawable.draw(canvas);
        thumbDrawable.setBounds(thumbRect);
        thumbDrawable.draw(canvas);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float y = event.getY();
                // Both bounds are strict, so a DOWN outside the thumb returns false and the bar
                // does not take the rest of that gesture.
                dragging = y > thumbRect.top && y < thumbRect.bottom;
                if (dragging) {
                    dragOffset = y - thumbRect.top;
                    // Stops the bar's parent from taking over the gesture while the thumb is
                    // dragged.
                    bar.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Subtracting dragOffset keeps the finger at the same spot on the thumb
                    // instead of snapping the thumb's top to the finger.
                    int position = (int) (event.getY() - dragOffset);
                    if (position < trackRect.top) {
                        position = trackRect.top;
                    } else if (position > trackRect.bottom - thumbHeight) {
                        position = trackRect.bottom - thumbHeight;
                    }
                    // Redraws and reports only when the thumb actually moved by at least one
                    // pixel.
                    if (thumbRect.top != position) {
                        thumbRect.offsetTo(thumbRect.left, position);
                        bar.postInvalidate();
                        if (callback != null) {
                            // Example: a track from 0 to 400 with a 56 px thumb gives a travel of
                            // 344, so a thumb top of 172 reports 0.5.
                            float value = (float) (position - trackRect.top) / (trackRect.height() - thumbHeight);
                            callback.onSelected(value);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    bar.getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return dragging;
    }

    public void updateBounds(int left, int top, int right, int bottom) {
        // Under right-to-left layout the track sits on the left edge; otherwise it sits on the
        // right edge.
        if (ViewUtils.isRtl(bar)) {
            trackRect.set(left, top, left + trackWidth, bottom);
        } else {
            trackRect.set(right - trackWidth, top, right, bottom);
        }
        thumbRect.set(0, 0, thumbWidth, thumbHeight);
        // Example: with a track from 0 to 400, a thumb height of 56 and percent 0.25, the thumb
        // top is 0 + 344 * 0.25 = 86.
        int thumbTop = (int) (trackRect.top + (trackRect.height() - thumbHeight) * percent);
        thumbRect.offsetTo(trackRect.left + (trackWidth - thumbWidth) / 2, thumbTop);
    }

    public void setColors(int background, int textColor, int pressedColor) {
        androidx.core.graphics.drawable.DrawableCompat.setTint(trackDrawable, background);
        androidx.core.graphics.drawable.DrawableCompat.setTint(thumbDrawable, pressedColor);
    }

    public void setPercent(Float percent) {
        this.percent = percent;
        // Before the first updateBounds the track is empty, so only the percent is stored and the
        // thumb is positioned later.
        if (!trackRect.isEmpty()) {
            int thumbTop = (int) (trackRect.top + (trackRect.height() - thumbHeight) * this.percent);
            if (thumbRect.top != thumbTop) {
                thumbRect.offsetTo(thumbRect.left, thumbTop);
                bar.postInvalidate();
            }
        }
    }
}
