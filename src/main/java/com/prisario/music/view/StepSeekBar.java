/*
 * A horizontal seek bar whose touch input and setProgress snap progress to multiples of a step,
 * drawing a track, a filled part and one thumb per step. onSizeChanged computes the shared track,
 * progress and thumb rectangles from the padding, thumb size and track height. onDraw then paints
 * the background, the fill up to the progress and the thumbs, in that order. Touch moves and
 * releases turn x into a snapped progress and notify the listener only when it changes.
 * setProgress snaps the same way but does not notify. onMeasure sizes the bar from the step count
 * when its width is AT_MOST.
 */
package com.prisario.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;
import app.ui.util.ColorUtils;
import util.Logger;

public class StepSeekBar extends View {

    private static final String TAG = "StepSeekBar";
    private float downX;
    private float downY;
    private Drawable backgroundThumbDrawable;
    private Drawable stepThumbDrawable;
    private Drawable progressDrawable;
    /**
     * Upper end of the progress range; progress is mapped onto the track as progress / max.
     */
    private int max;
    private int progress;
    private int thumbSize;
    /**
     * Progress granularity; max / step gives the number of intervals between thumbs.
     */
    private int step;
    /**
     * Width per interval used only when measuring with an AT_MOST width.
     */
    private int defaultWidth;
    /**
     * -1 means unset; otherwise onMeasure replaces defaultWidth with this fraction of the offered
     * width.
     */
    private float widthRatio;

    private int trackHeight;

    /**
     * Inset by half a thumb on each side so the end thumbs, centred on the track ends, stay inside
     * the view.
     */
    private Rect trackBounds = new Rect();
    /**
     * Its left edge stays at the track start; drawProgress recomputes only the right edge on every
     * draw.
     */
    private Rect progressBounds = new Rect();
    /**
     * One rectangle reused for every thumb: onSizeChanged fixes its size and vertical position,
     * and drawSteps only moves it horizontally.
     */
    private Rect thumbBounds = new Rect();
    private boolean touching;
    private OnStepChangedListener listener;

    public StepSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by styleable index; when unset, progress defaults to 0, max to 100,
        // step to 5, thumb to 48 px, track height to 6 px, interval width to 128 px and the ratio
        // to -1.
        TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.StepSeekBar);
        backgroundThumbDrawable = typedArray.getDrawable(1);
        stepThumbDrawable = typedArray.getDrawable(8);
        progressDrawable = typedArray.getDrawable(4);
        progress = typedArray.getInt(3, 0);
        max = typedArray.getInt(2, 100);
        step = typedArray.getInt(0, 5);
        thumbSize = typedArray.getDimensionPixelSize(9, 48);
        trackHeight = typedArray.getDimensionPixelSize(5, 6);
        defaultWidth = typedArray.getDimensionPixelSize(6, 128);
        widthRatio = typedArray.getFloat(7, -1.0f);
        // Must come after every read, because the TypedArray cannot be used once recycled.
        typedArray.recycle();
    }

    /**
     * With a LayerDrawable only its background layer is stretched over the track and nothing is
     * drawn if that layer is absent; any other drawable is drawn whole over the track.
     */
    private void drawBackground(Canvas canvas) {
        if (progressDrawable == null) {
            return;
        }
        Drawable drawable;
        if (progressDrawable instanceof LayerDrawable) {
            drawable = ((LayerDrawable) progressDrawable).findDrawableByLayerId(android.R.id.background);
            if (drawable == null) {
                return;
            }
            drawable.setBounds(trackBounds);
        } else {
            progressDrawable.setBounds(trackBounds);
            drawable = progressDrawable;
        }
        drawable.draw(canvas);
    }

    private void drawProgress(Canvas canvas) {
        // Nothing is filled when the view is disabled or progress is zero or below, so only the
        // background shows.
        if (!isEnabled() || progressDrawable == null || progress <= 0) {
            return;
        }
        // Example: progress 25, max 100 and a 400 px track give a right edge 100 px past the track
        // start.
        progressBounds.right = progressBounds.left + (int) (progress / (float) max * trackBounds.width());
        Drawable drawable;
        if (progressDrawable instanceof LayerDrawable) {
            drawable = ((LayerDrawable) progressDrawable).findDrawableByLayerId(android.R.id.progress);
            if (drawable == null) {
                return;
            }
            if (drawable instanceof ClipDrawable) {
                drawable.setBounds(trackBounds);
                // A ClipDrawable keeps the full track bounds and is cropped by level, 0 to 10000;
                // the 100 of 400 px above gives level 2500.
                drawable.setLevel((int) (10000.0f * progressBounds.width()) / trackBounds.width());
            } else {
                drawable.setBounds(progressBounds);
            }
        } else {
            progressDrawable.setBounds(progressBounds);
            drawable = progressDrawable;
        }
        drawable.draw(canvas);
    }

    private void drawSteps(Canvas canvas) {
        // max / step intervals give intervalCount + 1 thumbs. For example, max 100 and step 5 give
        // 20 intervals, 21 thumbs, and a spacing of width / 20.
        int intervalCount = max / step;
        float spacing = trackBounds.width() / (intervalCount * 1.0f);
        // The current step index, not the raw progress.
        int currentStep = this.progress / step;
        for (int i = 0; i <= intervalCount; i++) {
            // The thumb's left edge is at paddingLeft + i × spacing, which puts its centre at
            // trackBounds.left + i × spacing because the track is inset by half a thumb.
            thumbBounds.offsetTo(getPaddingLeft() + (int) (i * spacing), thumbBounds.top);
            Drawable drawable = null;
            if (currentStep == i) {
                drawable = stepThumbDrawable;
            } else {
                drawable = backgroundThumbDrawable;
            }
            if (drawable != null) {
                // When enabled, thumbs up to and including the current step get the active state;
                // with step 5 and progress 25, thumbs 0 to 5 are active.
                drawable.setState(isEnabled() && currentStep >= i ? ColorUtils.ACTIVE_STATE : ColorUtils.INACTIVE_STATE);
                drawable.setBounds(thumbBounds);
                // getCurrent draws the child picked by the state just set, for drawables such as
                // state lists.
                drawable.getCurrent().draw(canvas);
            }
        }
    }

    // Snaps the touched position to the nearest step.
    private void handleUpTouch(float x, float y) {
        // x becomes a fraction of the track, scaled to max and clamped to 0..max; e.g. track left
        // 24, width 400, max 100 and x 130 give 26.5, rounded to 27.
        int rawProgress = Math.min(Math.max(0, Math.round((x - trackBounds.left) / trackBounds.width() * max)), max);
        // Rounds to the nearest multiple of step: 27 / 5 = 5.4 rounds to 5, giving 25.
        int stepProgress = Math.round(rawProgress * 1.0f / this.step) * this.step;
        if (Logger.debug)
            Log.e(TAG, "handleUpTouch-->progress:" + rawProgress + " stepProgress:" + stepProgress);
        // A move that stays within the same step changes nothing, so there is no redraw and no
        // callback.
        if (stepProgress != progress) {
            downX = x;
            downY = y;
            progress = stepProgress;
            postInvalidate();
            if (listener != null) {
                listener.onStepChanged(this, stepProgress);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawProgress(canvas);
        drawSteps(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The replaced defaultWidth stays in the field and feeds the AT_MOST width below.
        if (widthRatio != -1.0f) {
            defaultWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * widthRatio);
        }
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            // Example: 100 / 5 = 20 intervals × 128 px + a 48 px thumb and no padding give 2608
            // px.
            int width = (max / step) * defaultWidth + thumbSize + getPaddingLeft() + getPaddingRight();
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            if (Logger.debug)
                Log.e(TAG, "mMaxWidth:" + maxWidth + " width:" + width);
            // A size of 0 is treated as no limit, so the desired size is used as is.
            int realWidth = maxWidth > 0 ? Math.min(maxWidth, width) : width;
            // Converted to EXACTLY so super.onMeasure takes this computed size as final.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(realWidth, MeasureSpec.EXACTLY);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            // Tall enough for whichever is larger, the thumb or the track, plus vertical padding.
            int height = Math.max(thumbSize, trackHeight) + getPaddingTop() + getPaddingBottom();
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            if (Logger.debug)
                Log.e(TAG, "mMaxHeight:" + maxHeight + " height:" + height);

            int realHeight = maxHeight > 0 ? Math.min(maxHeight, height) : height;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(realHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        thumbBounds.set(0, 0, thumbSize, thumbSize);
        // Top of the track, chosen so the track is centred vertically inside the padded area.
        int cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - trackHeight) / 2;
        trackBounds.set(getPaddingLeft() + thumbBounds.width() / 2, cy, w - getPaddingRight() - thumbBounds.width() / 2, cy + trackHeight);
        progressBounds.set(trackBounds.left, trackBounds.top, trackBounds.left, trackBounds.bottom);
        // Centres the thumbs vertically inside the padded area; the x offset is set per thumb
        // while drawing.
        thumbBounds.offsetTo(0, getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - thumbSize) / 2);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false while disabled leaves every touch event unconsumed.
            return false;
        }
        if (Logger.debug)
            Log.d(TAG, "onTouchEvent:" + event.getX() + " " + event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Press only records the point and starts tracking; progress is not changed until
                // a move or release.
                downX = event.getX();
                downY = event.getY();
                touching = true;
                if (listener != null) {
                    listener.onTrackingChanged(this, true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                handleUpTouch(event.getX(), event.getY());
                break;
            // Cancel is handled like a release: a final snap at the last x, then tracking ends.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handleUpTouch(event.getX(), event.getY());
                touching = false;
                if (listener != null) {
                    listener.onTrackingChanged(this, false);
                }
                break;
            default:
                break;
        }
        // Consuming every action, including the down, keeps the rest of the gesture coming to this
        // view.
        return true;
    }

    public void setBackgroundThumbDrawable(Drawable backgroundThumbDrawable) {
        this.backgroundThumbDrawable = backgroundThumbDrawable;
        postInvalidate();
    }

    public void setOnStepChangedListener(OnStepChangedListener onStepChangedListener) {
        this.listener = onStepChangedListener;
    }

    public void setProgress(int progress) {
        // Snaps the same way as touch but without clamping to max and without calling the
        // listener; e.g. 12 with step 5 gives 10.
        int stepProgress = Math.round(progress * 1.0f / this.step) * this.step;
        if (Logger.debug)
            Log.e(TAG, "progress:" + progress + " stepProgress:" + stepProgress);
        if (stepProgress != this.progress) {
            this.progress = stepProgress;
            postInvalidate();
        }
    }

    public void setProgressDrawable(Drawable progressDrawable) {
        this.progressDrawable = progressDrawable;
        postInvalidate();
    }

    public void setStepThumbDrawable(Drawable stepThumbDrawable) {
        this.stepThumbDrawable = stepThumbDrawable;
        postInvalidate();
    }

    /**
     * Both callbacks fire only from touch handling, never from setProgress.
     */
    public interface OnStepChangedListener {
        /** The user moved the thumb to another step; progress is the new, snapped progress. */
        void onStepChanged(StepSeekBar stepSeekBar, int progress);

        /** A touch began (true) or ended (false). */
        void onTrackingChanged(StepSeekBar stepSeekBar, boolean tracking);
    }
}
