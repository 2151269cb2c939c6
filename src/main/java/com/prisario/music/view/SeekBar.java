/*
 * A seek bar whose progress runs over 0..max, with max kept at least 1. layoutRects derives the
 * track and thumb rectangles from size, padding and progress, and is rerun before drawing, touch
 * mapping and getThumbRect; the orientation is chosen from the current aspect each time. Every
 * change goes through update, which clamps and notifies, while startTracking and stopTracking
 * bracket a touch or an outside drag, setting the pressed state that drives the thumb overlay
 * colour and the value label.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.DensityUtil;
import util.DrawableUtil;

/**
 * Seek bar over 0..max. It lies horizontally, or vertically (filling from the bottom) when it is
 * taller than wide. A touch moves the thumb to the touched point and a drag follows the finger;
 * while pressed a description range, when set, labels the value.
 */
public class SeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    private int max = 100;
    private int progress;
    private Drawable progressDrawable = DrawableUtil.createProgressDrawable(0x33808080, 0xFF3F80FF, 4);
    private int thumbColor = 0xFFFFFFFF;
    private ColorStateList thumbOverlayColor;
    private int rangeMin, rangeMax;
    private boolean tracking;
    private float customProgress;
    private final Rect trackRect = new Rect();
    private final Rect thumbRect = new Rect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekBarChangeListener listener;

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Reads android:max from the layout; the floor of 1 keeps progress / max from dividing
            // by zero.
            max = Math.max(1, attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", max));
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtil.spToPx(context, 12));
    }

    private boolean isVertical() {
        return getHeight() > getWidth();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        // Lowering max clamps the progress without telling the listener.
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, true);
    }

    /**
     * notify false changes the bar without telling the listener.
     */
    public void setProgress(int progress, boolean notify) {
        // Changes made from code are reported with fromUser false.
        update(progress, false, notify);
    }

    /**
     * Sets the progress as a user move would, so the listener hears it as from the user.
     */
    public void setProgressInner(int progress) {
        update(progress, true, true);
    }

    private void update(int value, boolean fromUser, boolean notify) {
        value = Math.max(0, Math.min(max, value));
        boolean changed = value != progress;
        progress = value;
        invalidate();
        // Code changes notify even when the value is unchanged; user moves notify only on a real
        // change, so a drag within one step sends nothing. notify false never calls the listener.
        if (notify && listener != null && (changed || !fromUser)) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgressDrawable(Drawable drawable) {
        this.progressDrawable = drawable;
        invalidate();
    }

    public void setThumbColor(int color) {
        this.thumbColor = color;
        invalidate();
    }

    public void setThumbOverlayColor(ColorStateList color) {
        this.thumbOverlayColor = color;
        invalidate();
    }

    /**
     * The pressed bar labels its value mapped onto min..max, e.g. -15..15 for an equalizer band.
     */
    public void setDescriptionRange(int min, int max) {
        this.rangeMin = min;
        this.rangeMax = max;
        invalidate();
    }

    public Rect getThumbRect() {
        // Laid out first so the rectangle matches the current size and progress; the returned Rect
        // is the bar's own and is overwritten by the next layout.
        layoutRects();
        return thumbRect;
    }

    private void layoutRects() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float ratio = progress / (float) max;
        if (!isVertical()) {
            // The thumb is 16dp, or the bar's thickness if that is smaller; the track is a quarter
            // of the thumb, at least 2 px.
            int thumb = Math.min(h, DensityUtil.dpToPx(getContext(), 16));
            int track = Math.max(2, thumb / 4);
            int top = getPaddingTop() + (h - track) / 2;
            // The track is inset by half a thumb at each end, so at 0 or max the thumb stays
            // inside the padding.
            trackRect.set(getPaddingLeft() + thumb / 2, top, getPaddingLeft() + w - thumb / 2, top + track);
            int cx = (int) (trackRect.left + trackRect.width() * ratio);
            int cy = getPaddingTop() + h / 2;
            thumbRect.set(cx - thumb / 2, cy - thumb / 2, cx + thumb / 2, cy + thumb / 2);
        } else {
            int thumb = Math.min(w, DensityUtil.dpToPx(getContext(), 16));
            int track = Math.max(2, thumb / 4);
            int left = getPaddingLeft() + (w - track) / 2;
            trackRect.set(left, getPaddingTop() + thumb / 2, left + track, getPaddingTop() + h - thumb / 2);
            // A vertical bar fills upward: ratio 0 puts the thumb at the track's bottom.
            int cy = (int) (trackRect.bottom - trackRect.height() * ratio);
            int cx = getPaddingLeft() + w / 2;
            thumbRect.set(cx - thumb / 2, cy - thumb / 2, cx + thumb / 2, cy + thumb / 2);
        }
    }

    /**
     * Progress for a touch at (x, y): its share of the track, clamped to 0..max.
     */
    private int progressAt(float x, float y) {
        layoutRects();
        // Math.max(1, ...) keeps a zero-size track from dividing by zero.
        float ratio = isVertical()
                ? (trackRect.bottom - y) / Math.max(1, trackRect.height())
                : (x - trackRect.left) / Math.max(1, trackRect.width());
        // A track 200 px wide touched 50 px past its left end with max 100 gives 0.25, so 25;
        // touches beyond either end clamp to 0 or max.
        return Math.round(Math.max(0f, Math.min(1f, ratio)) * max);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        layoutRects();
        if (progressDrawable != null) {
            Drawable fill = progressDrawable;
            // A LayerDrawable draws its background layer across the whole track and uses its
            // progress layer as the fill; any other drawable is the fill itself.
            if (progressDrawable instanceof LayerDrawable) {
                LayerDrawable layers = (LayerDrawable) progressDrawable;
                Drawable background = layers.findDrawableByLayerId(android.R.id.background);
                if (background != null) {
                    background.setBounds(trackRect);
                    background.draw(canvas);
                }
                fill = layers.findDrawableByLayerId(android.R.id.progress);
            }
            if (fill != null) {
                Rect filled = new Rect(trackRect);
                if (isVertical()) {
                    filled.top = thumbRect.centerY();
                } else {
                    filled.right = thumbRect.centerX();
                }
                // A ClipDrawable clips itself by level out of 10000, so it gets the full track;
                // progress 25 of 100 gives level 2500, computed in long so 10000 * progress cannot
                // overflow. Other fills are cut to end at the thumb's centre.
                if (fill instanceof ClipDrawable) {
                    fill.setBounds(trackRect);
                    fill.setLevel((int) (10000L * progress / max));
                } else {
                    fill.setBounds(filled);
                }
                fill.draw(canvas);
            }
        }
        float radius = thumbRect.width() / 2f;
        // The overlay colour follows the drawable state, e.g. pressed, and fills the full thumb;
        // the thumb itself then shrinks to half the radius inside it.
        if (thumbOverlayColor != null) {
            paint.setColor(thumbOverlayColor.getColorForState(getDrawableState(), thumbOverlayColor.getDefaultColor()));
            canvas.drawCircle(thumbRect.centerX(), thumbRect.centerY(), radius, paint);
            radius *= 0.5f;
        }
        // A disabled thumb keeps its RGB but its alpha becomes 0x61.
        paint.setColor(isEnabled() ? thumbColor : (thumbColor & 0x00FFFFFF) | 0x61000000);
        canvas.drawCircle(thumbRect.centerX(), thumbRect.centerY(), radius, paint);
        if (tracking && rangeMin < rangeMax) {
            // Max 30 with a range of -15..15 and progress 20 gives 20/30 * 30 - 15 = 5, drawn as
            // "+5"; 0 draws "0" and negatives carry their own sign. The default range 0..0 draws
            // no label.
            int value = Math.round(progress / (float) max * (rangeMax - rangeMin) + rangeMin);
            paint.setColor(thumbColor);
            float y = isVertical() ? thumbRect.top - paint.getTextSize() / 2 : thumbRect.top - 4;
            // The baseline stays at least one text size from the top so the label is not cut off
            // above a thumb near the edge.
            canvas.drawText(value > 0 ? "+" + value : String.valueOf(value), thumbRect.centerX(), Math.max(paint.getTextSize(), y), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                startTracking();
                // A touch jumps the thumb straight to the touched point rather than waiting for a
                // drag.
                update(progressAt(event.getX(), event.getY()), true, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                update(progressAt(event.getX(), event.getY()), true, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopTracking();
                return true;
            default:
                return true;
        }
    }

    /**
     * A drag driven from outside the bar, e.g. a swipe on the video surface: each delta is a share
     * of the whole bar; a delta of 0 ends the drag.
     */
    public void handleCustomEvent(MotionEvent event, float delta) {
        // A delta of 0 or an up event ends the drag; one arriving outside a drag is ignored.
        if (delta == 0f || event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (tracking) {
                stopTracking();
            }
            return;
        }
        if (!tracking) {
            // The drag starts from the current progress and accumulates in a float, so deltas
            // smaller than one step add up instead of being lost to rounding.
            customProgress = progress;
            startTracking();
        }
        // A delta of 0.1 with max 100 adds 10; the running value is clamped to 0..max.
        customProgress = Math.max(0f, Math.min(max, customProgress + delta * max));
        update(Math.round(customProgress), true, true);
    }

    private void startTracking() {
        tracking = true;
        // Pressed changes the drawable state that thumbOverlayColor is read against.
        setPressed(true);
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    private void stopTracking() {
        tracking = false;
        setPressed(false);
        // Redraws so the value label, shown only while tracking, disappears.
        invalidate();
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }
}
