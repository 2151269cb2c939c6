/*
 * Custom seek bar painted on a canvas, horizontal or vertical, with optional tick lines, a
 * progress drawable, a thumb with an inset overlay and, while pressed, a value label. Progress
 * stays in 0..max; each change goes through updateProgress, which clamps it, recomputes trackRect,
 * progressFillRect and thumbRect in updateTrackLayout, redraws and notifies the listener. A touch
 * jumps to a tap made outside the thumb on ACTION_DOWN, then shifts progress by the finger's
 * movement on each ACTION_MOVE. onDraw only reads the rects, so nothing lands in place until
 * onSizeChanged has run the first layout.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.ui.util.DrawableUtils;

import audio.mediaplayer.ipod.musicplayer.R;

import util.DensityUtil;
import app.ui.util.ColorUtils;

public class SeekBar2 extends View {

    private boolean vertical = false;
    private boolean showTicks = false;

    private int max = 100;
    private int progress = 0;
    /**
     * Pixels by which the overlay is shrunk on each side inside thumbRect.
     */
    private int thumbInset = 0;

    /**
     * The track is shorter than the view by one thumb length along the main axis, so the thumb's
     * center can reach both ends.
     */
    private Rect trackRect = new Rect();
    private Rect progressFillRect = new Rect();
    private Rect thumbRect = new Rect();
    private Rect thumbOverlayRect = new Rect();

    /**
     * Anchor for drag deltas; it moves only when a delta changed progress, so small finger moves
     * add up instead of being lost.
     */
    private PointF touchPoint = new PointF();

    private Drawable progressDrawable;
    private Drawable thumb;
    private Drawable thumbOverlay;

    /**
     * Zero means derive it as height / 4 on the first layout; once set it stays, even if the size
     * changes later.
     */
    private int trackThickness = 0;
    private boolean pressed;
    private Paint textPaint;
    private Paint tickPaint;
    /**
     * Display range for the pressed label; with both at 0 no label is drawn.
     */
    private int rangeMin, rangeMax;

    private OnSeekBarChangeListener seekListener;

    public SeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index from the SeekBar2 styleable, and any that are absent keep
        // the field defaults above.
        TypedArray a = getResources().obtainAttributes(attrs, R.styleable.SeekBar2);
        thumb = a.getDrawable(10);
        thumbOverlay = a.getDrawable(11);
        thumbInset = (int) a.getDimension(12, thumbInset);
        progressDrawable = a.getDrawable(8);
        progress = a.getInt(7, progress);
        trackThickness = a.getDimensionPixelOffset(9, trackThickness);
        max = a.getInt(5, max);
        vertical = a.getBoolean(4, vertical);
        showTicks = a.getBoolean(2, showTicks);
        a.recycle();
        // Pushes the current enabled state into the overlay's drawable state, which needs
        // thumbOverlay to be loaded first.
        setEnabled(isEnabled());
    }

    /**
     * Moves progress straight to a tap unless the tap is on the thumb, so a drag that starts on
     * the thumb begins from its current value.
     */
    private void seekToTouch(float x, float y) {
        if (!vertical) {
            if (x < thumbRect.left - 8 || x > thumbRect.right + 8) {
                float offsetX = x - trackRect.left;
                int width = trackRect.width();
                // Horizontal mapping uses the tap's share of the track width; e.g. max 100, track
                // from 20 to 220 px, x 120 gives 100 / 200 * 100 = 50.
                updateProgress((int) (offsetX / width * max), true);
            } else {
                return;
            }
        }

        if (!vertical) {
            return;
        }

        if (y < thumbRect.top || y > thumbRect.bottom) {
            // Vertical mapping counts up from the bottom, against the track length less one thumb
            // height.
            float offsetY = (trackRect.bottom - thumbRect.height() - y);
            int height = trackRect.height() - thumbRect.height();
            updateProgress((int) (offsetY / height * max), true);
        }
    }

    /**
     * Turns finger movement since touchPoint into a whole-unit change; vertical is negated because
     * y grows downward while progress grows upward. Example: max 100, track 200 px wide, dx 5
     * gives 2.5, truncated to 2. Returns false when the change truncates to 0, so the caller keeps
     * the old anchor.
     */
    private boolean dragBy(float dx, float dy) {
        int progressDelta;
        if (!vertical) {
            progressDelta = (int) (dx * max / trackRect.width());
        } else {
            progressDelta = -(int) (dy * max / trackRect.height());
        }
        if ((progressDelta != 0)) {
            updateProgress(progress + progressDelta, true);
            return true;
        }
        return false;
    }

    /**
     * Lines are evenly spaced from trackRect.top to trackRect.bottom; long ticks span the padded
     * width, short ones the middle half, from a quarter in to three quarters across.
     */
    private void drawTicks(Canvas canvas) {
        if (!showTicks) {
            return;
        }

        // Paint is created lazily on the first draw that shows ticks.
        if (tickPaint == null) {
            tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tickPaint.setStyle(Paint.Style.STROKE);
            tickPaint.setStrokeWidth(1f);
            tickPaint.setColor(0xFF434347);
        }
        float startX = getPaddingLeft();
        float stopX = getWidth() - getPaddingRight();
        float shortTickStartX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 4f;
        float shortTickStopX = shortTickStartX + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float tickY = trackRect.top;
        float tickStep = trackRect.height() / 30f;
        // 31 ticks, every fifth one drawn full width
        for (int i = 0; i < 31; i++) {
            if (i % 5 == 0) {
                canvas.drawLine(startX, tickY, stopX, tickY, tickPaint);
            } else {
                canvas.drawLine(shortTickStartX, tickY, shortTickStopX, tickY, tickPaint);
            }
            tickY += tickStep;
        }
    }

    /**
     * A LayerDrawable draws its background layer over the whole track, then the progress layer
     * when enabled or the secondaryProgress layer when disabled. A ClipDrawable layer gets the
     * whole track and a level out of 10000, while any other layer is bounded to progressFillRect.
     * A plain drawable just covers the whole track without showing progress.
     */
    private void drawProgressDrawable(Canvas canvas) {
        if (progressDrawable == null) {
            return;
        }
        Drawable progressLayer;
        if (progressDrawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
            Drawable backgroundDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background);
            if (backgroundDrawable != null) {
                backgroundDrawable.setBounds(trackRect);
                backgroundDrawable.draw(canvas);
            }
            progressLayer = layerDrawable.findDrawableByLayerId(isEnabled() ? android.R.id.progress : android.R.id.secondaryProgress);
            if (progressLayer == null) {
                return;
            }
            if (progressLayer instanceof ClipDrawable) {
                int level;
                progressLayer.setBounds(trackRect);
                if (!vertical) {
                    // Example: progress 50, max 100, track 200 px, thumb 40 px gives 5000 * (200 -
                    // 20) / 200 = level 4500.
                    float progressWidth = progress * 10000f / max * (trackRect.width() - thumbRect.width() / 2);
                    level = (int) (progressWidth / trackRect.width());
                } else {
                    float progressHeight = progress * 10000f / max * (trackRect.height() - thumbRect.height() / 2);
                    level = (int) (progressHeight / trackRect.height());
                }

                progressLayer.setLevel(level);
            } else {
                progressLayer.setBounds(progressFillRect);
            }
        } else {
            progressLayer = progressDrawable;
            progressLayer.setBounds(trackRect);
        }
        progressLayer.draw(canvas);
    }

    private void drawProgressText(Canvas canvas) {
        // The label is drawn only while pressed and only when getText yields one.
        if (isPressed()) {
            String text = getText();
            if (text == null) {
                return;
            }
            if (textPaint == null) {
                // Built once on first use: white, bold, 20sp, centered on x.
                textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setColor(0xFFFFFFFF);
                textPaint.setTextSize(DensityUtil.spToPx(getContext(), 20));
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            }
            final float x, y;
            if (!vertical) {
                float textW = textPaint.measureText(text);
                // Label center sits 16 px right of the thumb, clamped so its right edge stays 8 px
                // inside the right padding.
                x = Math.min(getWidth() - getPaddingRight() - textW / 2 - 8, thumbRect.right + 16 + textW / 2);
                y = DensityUtil.textBaseline(textPaint, getHeight() / 2);
            } else {
                float textH = textPaint.getTextSize();
                x = getWidth() / 2;
                float minCenterY = getPaddingTop() + textH / 2 + 8f;
                // Vertically the label sits 16 px above the thumb, clamped so its top stays 8 px
                // below the top padding.
                y = DensityUtil.textBaseline(textPaint, Math.max(minCenterY, thumbRect.top - 16 - textH / 2));
            }
            canvas.drawText(text, x, y, textPaint);
        }
    }

    private void drawThumb(Canvas canvas) {
        if (thumb != null) {
            // State is set from isEnabled on every draw, so an enabled change shows on the next
            // frame.
            if (!isEnabled()) {
                thumb.setState(ColorUtils.STATE_DISABLED);
            } else {
                thumb.setState(ColorUtils.STATE_NORMAL);
            }
            thumb.setBounds(thumbRect);
            thumb.draw(canvas);
        }
        if (thumbOverlay != null) {
            if (!isEnabled()) {
                thumbOverlay.setState(ColorUtils.STATE_DISABLED);

            } else {
                thumbOverlay.setState(ColorUtils.STATE_NORMAL);
            }
            thumbOverlayRect.set(thumbRect);
            // Overlay is drawn on top of the thumb, shrunk by thumbInset on every side.
            thumbOverlayRect.inset(thumbInset, thumbInset);
            thumbOverlay.setBounds(thumbOverlayRect);
            thumbOverlay.draw(canvas);
        }
    }

    private void updateProgress(int newProgress, boolean fromUser) {
        // Clamps to 0..max; e.g. with max 100, 130 becomes 100 and -5 becomes 0.
        newProgress = newProgress < 0 ? 0 : newProgress;
        newProgress = newProgress > max ? max : newProgress;
        // A user change to the same value is dropped so drags don't repeat callbacks; programmatic
        // calls always relayout, redraw and notify, even when unchanged.
        if (fromUser && progress == newProgress) {
            return;
        }
        progress = newProgress;
        updateTrackLayout(getWidth(), getHeight());
        invalidate();
        if (seekListener != null) {
            seekListener.onProgressChanged(this, progress, fromUser);
        }
    }

    private String getText() {
        // No label when the range is unset or when rangeMin is not below rangeMax.
        if (rangeMin == 0 && rangeMax == 0) {
            return null;
        }
        if (rangeMin >= rangeMax) {
            return null;
        }
        // maps the progress onto the rangeMin..rangeMax display range
        int value = (int) (progress / (float) max * (rangeMax - rangeMin) + rangeMin);
        // Example: range -12..12, max 100, progress 75 gives 0.75 * 24 - 12 = 6, shown as "+6";
        // the cast truncates toward zero, so progress 30 gives -4.8, shown as "-4".
        return value > 0 ? "+" + value : String.valueOf(value);
    }

    private void updateTrackLayout(int width, int height) {
        // Skipped until the view has a size, so earlier setProgress or setMax calls only store
        // values and onSizeChanged does the first layout.
        if (width == 0 || height == 0) {
            return;
        }
        if (trackThickness == 0) {
            trackThickness = height / 4;
        }
        // Guards against a non-positive max, which the constructor can read from attributes
        // without the check setMax applies.
        float progressRatio = max > 0 ? progress / (float) max : 0.0F;
        if (!vertical) {
            int thumbHeight = height - getPaddingTop() - getPaddingBottom();
            // Thumb fills the padded height and keeps the drawable's intrinsic aspect ratio, or is
            // square with no thumb; e.g. intrinsic 24 by 32 at height 48 gives width 36.
            int thumbWidth = thumb != null ? (int) (thumb.getIntrinsicWidth() / (float) thumb.getIntrinsicHeight() * thumbHeight) : thumbHeight;
            trackRect.set(
                    0,
                    0,
                    width - getPaddingLeft() - getPaddingRight() - thumbWidth,
                    trackThickness);
            trackRect.offsetTo(
                    getPaddingLeft() + thumbWidth / 2,
                    (height - trackThickness) / 2);
            progressFillRect.set(trackRect);
            // Fill ends at progress's share of the track, and the thumb is centered on that end.
            progressFillRect.right = (int) (trackRect.left + trackRect.width() * progressRatio);
            thumbRect.set(0, 0, thumbWidth, thumbHeight);
            thumbRect.offsetTo(
                    progressFillRect.right - thumbWidth / 2,
                    (height - thumbRect.height()) / 2);
        } else {
            int thumbWidth = width - getPaddingLeft() - getPaddingRight();
            int thumbHeight = thumb != null ? (int) (thumb.getIntrinsicHeight() / (float) thumb.getIntrinsicWidth() * thumbWidth) : thumbWidth;
            trackRect.set(
                    0,
                    0,
                    trackThickness,
                    height - getPaddingTop() - getPaddingBottom() - thumbHeight);
            trackRect.offsetTo(
                    (width - trackThickness) / 2,
                    getPaddingTop() + thumbHeight / 2);
            progressFillRect.set(trackRect);
            // Vertical fill grows upward from the track's bottom, with the thumb centered on its
            // top edge.
            progressFillRect.top = (int) (trackRect.bottom - trackRect.height() * progressRatio);
            thumbRect.set(0, 0, thumbWidth, thumbHeight);
            thumbRect.offsetTo(
                    (width - thumbRect.width()) / 2,
                    progressFillRect.top - thumbHeight / 2);
        }
    }


    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }


    public Drawable getProgressDrawable() {
        return progressDrawable;
    }

    /**
     * Returns this class's own flag, which setPressed sets without calling super.
     */
    @Override
    public boolean isPressed() {
        return pressed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTicks(canvas);
        drawProgressDrawable(canvas);
        drawThumb(canvas);
        drawProgressText(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateTrackLayout(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While enabled, every event returns true so the view keeps receiving the rest of the
        // gesture.
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setPressed(true);
            // 移动到点击的位置
            seekToTouch(event.getX(), event.getY());
            // The listener hears onProgressChanged for the jump before onStartTrackingTouch.
            if (seekListener != null) {
                seekListener.onStartTrackingTouch(this);
            }
            touchPoint.set(event.getX(), event.getY());
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - touchPoint.x,
                    dy = event.getY() - touchPoint.y;
            // The anchor is reset only when progress moved, letting sub-unit movements add up.
            if (dragBy(dx, dy)) {
                touchPoint.set(event.getX(), event.getY());
                return true;
            }
            return true;
        } else {
            // Any other action, including UP and CANCEL, releases the press and ends tracking.
            setPressed(false);
            if (seekListener != null) {
                seekListener.onStopTrackingTouch(this);
            }
        }
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Overlay state is updated before super so it matches the new value.
        if (thumbOverlay != null) {
            thumbOverlay.setState(enabled ? ColorUtils.STATE_ENABLED : ColorUtils.STATE_DISABLED);
        }
        super.setEnabled(enabled);
    }

    public void setMax(int max) {
        // Values below 1 fall back to 100, e.g. setMax(0) gives 100; the current progress is kept
        // as is and not clamped to the new max.
        max = max < 1 ? 100 : max;
        if (this.max != max) {
            this.max = max;
            updateTrackLayout(getWidth(), getHeight());
            invalidate();
        }
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.seekListener = listener;
    }

    @Override
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
        invalidate();
    }

    public void setProgress(int progress) {
        // Programmatic change, so the listener receives fromUser false.
        updateProgress(progress, false);
    }

    public void setProgressDrawable(Drawable progressDrawable) {
        this.progressDrawable = progressDrawable;
        invalidate();
    }

    public void setThumb(Drawable thumb) {
        // Only redraws; thumbRect keeps its previous size until the next updateTrackLayout.
        this.thumb = thumb;
        invalidate();
    }

    public void setThumbColor(int color) {
        if (thumb != null) {
            // The thumb is replaced by its wrapped form before tinting, so later calls tint the
            // wrapper.
            thumb = DrawableUtils.wrap(thumb);
            DrawableUtils.setTintList(thumb, ColorStateList.valueOf(color));
            invalidate();
        }
    }

    public void setThumbFilter(ColorFilter filter) {
        if (thumb != null) {
            thumb.setColorFilter(filter);
            invalidate();
        }
    }

    public void setThumbOverLayColor(int color) {
        if (thumbOverlay != null) {
            thumbOverlay = DrawableUtils.wrap(thumbOverlay);
            DrawableUtils.setTintList(thumbOverlay, ColorStateList.valueOf(color));
            invalidate();
        }
    }

    public void setThumbOverlayColor(ColorStateList color) {
        if (thumbOverlay != null) {
            DrawableUtils.setTintList(thumbOverlay, color);
            // Reapplies the drawable state so the new list resolves to the right color;
            // postInvalidate also works off the UI thread.
            thumbOverlay.setState(isEnabled() ? ColorUtils.STATE_ENABLED : ColorUtils.STATE_DISABLED);
            postInvalidate();
        }
    }


    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar2 seekBar);

        void onStopTrackingTouch(SeekBar2 seekBar);
    }
}
