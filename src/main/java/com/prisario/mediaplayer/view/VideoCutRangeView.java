/*
 * Draws a horizontal trimming strip with several layers: a dimmed mask outside the selected window
 * from leftRange to rightRange, a border around that window, a draggable handle on each edge, an
 * optional vertical progress line and, while autoPlay is on, three pulsing dots. Every position is
 * a fraction of the width of rangeBounds, which onSizeChanged places between the two handle
 * widths. On ACTION_DOWN the touch code picks a touchMode, and updateByTouchX then turns each x
 * into a fraction and sends it through the setters. Each setter stores the value, posts a redraw
 * and notifies the listener, and onDraw reads the stored values. Handle rectangles are sized in
 * onSizeChanged, moved in drawHandles and hit-tested on the next ACTION_DOWN, so a hit test uses
 * the last drawn positions.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import util.DrawableUtil;

import app.ui.util.ColorUtils;
import util.ViewUtils;

import app.ui.util.DrawableUtils;

public class VideoCutRangeView extends View {
    // Touch modes
    private static final int TOUCH_NONE = 0;
    /**
     * TOUCH_LINE stays set after a progress update or after a line drag ends, so the progress line
     * stays drawn; only handle drags go back to TOUCH_NONE.
     */
    private static final int TOUCH_LINE = 1;
    private static final int TOUCH_LEFT = 2;
    private static final int TOUCH_RIGHT = 3;

    private Drawable leftHandle;
    private Drawable rightHandle;
    private Drawable centerHandle;
    /**
     * Side length in pixels of each dot drawn by drawDots, not of the handles, whose width
     * onSizeChanged takes from the left drawable's aspect ratio. Stays 0 when no attributes are
     * given.
     */
    private int handleWidth;
    private int handleGap;
    private Rect leftHandleBounds;
    private Rect rightHandleBounds;
    /**
     * Area between the two handles; every fraction in this class maps across its width, so 0 is
     * its left edge and 1 its right edge.
     */
    private Rect rangeBounds;
    private Paint paint;
    /**
     * Fraction of the rangeBounds width where the progress line is drawn; it is not clamped here.
     */
    private float progress;
    private int touchMode;
    private OnRangeChangedListener listener;
    /**
     * Smallest gap kept between leftRange and rightRange during handle drags; defaults to 0 and is
     * applied only by updateByTouchX, not by the public setters.
     */
    private float minRange;
    private float leftRange = 0;
    private float rightRange = 1;
    /**
     * Matched against the loop index in drawDots; it starts at 0 and the runnable is posted at
     * once on attach, so the first tick highlights the right dot.
     */
    private int frameIndex;
    private int maskColor = 0x4d000000;
    private int rangeBorderColor = 0xffffffff;
    private int lineColor = 0xff00ff00;
    private float rangeBorderWidth = 2;
    private float lineWidth = 2;
    /**
     * While true, the dots animate and onTouchEvent ignores all input; setScrollPaintBitmap is the
     * only place that turns it off.
     */
    private boolean autoPlay = true;
    // Cycles the highlighted dot among -1, 0 and 1 while no bitmap is set
    private Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            // Traced from the start value 0: 1, then 2 wraps to -1, then 0, 1, -1 and so on.
            frameIndex++;
            if (frameIndex == 2) {
                frameIndex = -1;
            }
            postInvalidate();
            // Re-posts itself every 200 ms; the removeCallbacks in onDetachedFromWindow is what
            // stops the loop.
            postDelayed(this, 200);
        }
    };

    public VideoCutRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Attributes are read by raw index, so these numbers must follow the order of the
            // entries in R.styleable.VideoCutRangeView.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoCutRangeView);

            int res = a.getResourceId(0, 0);
            if (res != 0) {
                leftHandle = DrawableUtil.getDrawable(context, res);
            }
            res = a.getResourceId(9, 0);
            if (res != 0) {
                rightHandle = DrawableUtil.getDrawable(context, res);
            }
            res = a.getResourceId(1, 0);
            if (res != 0) {
                centerHandle = DrawableUtil.getDrawable(context, res);
            }
            maskColor = a.getColor(4, maskColor);
            rangeBorderColor = a.getColor(7, rangeBorderColor);
            lineColor = a.getColor(5, lineColor);
            rangeBorderWidth = a.getDimension(8, rangeBorderWidth);
            lineWidth = a.getDimension(6, lineWidth);

            // The defaults 24 and 12 are raw pixels, not dp.
            handleWidth = a.getDimensionPixelOffset(2, 24);
            handleGap = a.getDimensionPixelOffset(3, 12);
            a.recycle();
        }

        // Created whether or not attrs is null, because onSizeChanged and the draw methods write
        // into them.
        leftHandleBounds = new Rect();
        rightHandleBounds = new Rect();
        rangeBounds = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void drawDots(Canvas canvas) {
        if (!autoPlay || centerHandle == null) {
            return;
        }
        // Centres the dot row vertically; for example, height 100 and handleWidth 24 give top 38
        // and bottom 62.
        int top = rangeBounds.top + (rangeBounds.height() - handleWidth) / 2;
        int bottom = top + handleWidth;
        // Inset applied on each side of a dot that is not highlighted: 10% truncated, so 24 gives
        // 2.
        int margin = (int) (handleWidth * 0.1f);
        for (int i = -1; i < 2; i++) {
            // With handleWidth 24 and handleGap 12, the dot centres sit at centerX - 36, centerX
            // and centerX + 36.
            int centerX = rangeBounds.centerX() + (handleGap + handleWidth) * i;
            centerHandle.setBounds(centerX - handleWidth / 2, top, centerX + handleWidth / 2, bottom);
            if (i == frameIndex) {
                centerHandle.setAlpha(255);
            } else {
                // setBounds runs before this inset on every pass, so each dot starts from full
                // size and the shrink does not build up.
                centerHandle.getBounds().inset(margin, margin);
                centerHandle.setAlpha(102);
            }
            centerHandle.draw(canvas);
        }
    }

    private void drawProgressLine(Canvas canvas) {
        if (TOUCH_LINE != touchMode) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);

        // Half the stroke width is added to x; for example, left 20, width 200, progress 0.5 and
        // lineWidth 2 give x = 121.
        float x = rangeBounds.left + rangeBounds.width() * progress + lineWidth / 2;
        canvas.drawLine(x, rangeBounds.top, x, rangeBounds.bottom, paint);
    }

    private void drawRangeMask(Canvas canvas) {
        float leftX = rangeBounds.left + rangeBounds.width() * leftRange;
        float rightX = rangeBounds.left + rangeBounds.width() * rightRange;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        // The mask starts at the view edge, not the range edge, so the handle margins outside the
        // window are dimmed too, under the handles.
        canvas.drawRect(0, rangeBounds.top, leftX, rangeBounds.bottom, paint);
        canvas.drawRect(rightX, rangeBounds.top, getWidth(), rangeBounds.bottom, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(rangeBorderWidth);
        paint.setColor(rangeBorderColor);
        // The stroke is centred on the rectangle: moving the left and right sides out by half
        // keeps its inner edge on leftX and rightX, and moving the top and bottom in keeps it
        // inside the view height.
        float borderPadding = rangeBorderWidth / 2;
        canvas.drawRect(leftX - borderPadding, rangeBounds.top + borderPadding, rightX + borderPadding, rangeBounds.bottom - borderPadding, paint);
    }

    private void drawHandles(Canvas canvas) {
        // The left handle ends at the window's left edge and the right handle starts at its right
        // edge, so at 0 and 1 they fill the margins reserved by onSizeChanged.
        int leftX = (int) (rangeBounds.left + rangeBounds.width() * leftRange - leftHandleBounds.width());
        int rightX = (int) (rangeBounds.left + rangeBounds.width() * rightRange);
        leftHandleBounds.offsetTo(leftX, rangeBounds.top);
        rightHandleBounds.offsetTo(rightX, rangeBounds.top);

        if (leftHandle != null) {
            leftHandle.setBounds(leftHandleBounds);
            leftHandle.setState(TOUCH_LEFT == touchMode ? ColorUtils.STATE_PRESSED : ColorUtils.STATE_NORMAL);
            leftHandle.draw(canvas);
        }
        if (rightHandle != null) {
            rightHandle.setBounds(rightHandleBounds);
            rightHandle.setState(TOUCH_RIGHT == touchMode ? ColorUtils.STATE_PRESSED : ColorUtils.STATE_NORMAL);
            rightHandle.draw(canvas);
        }
    }

    private void updateByTouchX(float x) {
        // Touches outside rangeBounds are dropped rather than clamped, so a fast drag past an edge
        // keeps the last in-range value.
        if (x < rangeBounds.left || x > rangeBounds.right) {
            return;
        }
        if (touchMode == TOUCH_LEFT) {
            // For example, left 20, width 200 and x 120 give 0.5; with rightRange 0.6 and minRange
            // 0.2 the min clamps it to 0.4.
            leftRange = (x - rangeBounds.left) / rangeBounds.width();
            leftRange = Math.min(leftRange, rightRange - minRange);
            setLeftRange(leftRange, true);
        } else {
            float newProgress = (x - rangeBounds.left) / rangeBounds.width();
            if (touchMode == TOUCH_RIGHT) {
                rightRange = newProgress;
                // Mirror clamp: rightRange never goes below leftRange + minRange.
                rightRange = Math.max(rightRange, leftRange + minRange);
                setRightRange(rightRange, true);
            } else {
                // Any mode other than the two handle modes moves the progress line.
                setProgress(newProgress, true);
            }
        }
    }

    public float getLeftRange() {
        return leftRange;
    }

    public float getRightRange() {
        return rightRange;
    }

    /**
     * No clamping here, so callers must keep the value in range and below rightRange; the listener
     * always receives both current ends.
     */
    public void setLeftRange(float range, boolean fromTouch) {
        this.leftRange = range;
        postInvalidate();
        if (listener != null) {
            listener.onRangeChanged(this, fromTouch, range, rightRange);
        }
    }

    public void setProgress(float progress, boolean fromTouch) {
        this.progress = progress;
        // Setting progress from code turns the line on, while an active handle drag keeps its
        // mode.
        if (touchMode == TOUCH_NONE) {
            touchMode = TOUCH_LINE;
        }
        postInvalidate();
        if (listener != null) {
            listener.onProgressChanged(this, fromTouch, progress);
        }
    }

    public void setRightRange(float range, boolean fromTouch) {
        this.rightRange = range;
        postInvalidate();
        if (listener != null) {
            listener.onRangeChanged(this, fromTouch, leftRange, range);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If a bitmap was set before attach, the dot animation is not started.
        if (autoPlay) {
            post(frameRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frameRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Later calls paint over earlier ones, so the handles and dots sit above the mask and the
        // line.
        drawRangeMask(canvas);
        drawProgressLine(canvas);
        drawHandles(canvas);
        drawDots(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Handle width keeps the left drawable's aspect ratio at full view height; for example,
        // intrinsic 20x60 at h 120 gives 40. Without a left drawable it is 2, and the right handle
        // reuses the same width.
        int handleW = leftHandle != null ? (int) ((float) (leftHandle.getIntrinsicWidth() * h) / leftHandle.getIntrinsicHeight()) : 2;
        leftHandleBounds.set(0, 0, handleW, h);
        rightHandleBounds.set(0, 0, handleW, h);
        // Inset by one handle width on each side, so handles at 0 and 1 stay inside the view.
        rangeBounds.set(handleW, 0, w - handleW, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are still consumed while autoPlay is on or the view is disabled, so they do not
        // reach views behind it.
        if (autoPlay || !isEnabled()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // The left handle is tested first, so where both handle rectangles overlap the
                // left one wins.
                boolean isLeftTouch = leftHandleBounds.contains(x, y);
                if (isLeftTouch) {
                    touchMode = TOUCH_LEFT;
                } else {
                    boolean isRightTouch = rightHandleBounds.contains(x, y);
                    if (isRightTouch) {
                        touchMode = TOUCH_RIGHT;
                    } else {
                        // A touch anywhere else starts a progress drag; progress itself is set
                        // only on the next move or up.
                        touchMode = TOUCH_LINE;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Returns early because the setters already post a redraw.
                updateByTouchX(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                updateByTouchX(event.getX());
                if (touchMode == TOUCH_LEFT || touchMode == TOUCH_RIGHT) {
                    touchMode = TOUCH_NONE;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Unlike up, cancel applies no final position, and a line drag keeps TOUCH_LINE.
                if (touchMode == TOUCH_LEFT || touchMode == TOUCH_RIGHT) {
                    touchMode = TOUCH_NONE;
                }
                break;
            default:
                return true;
        }
        // Reached after down and cancel, so a handle's pressed state is drawn or cleared at once.
        postInvalidate();
        return true;
    }

    public void setMinRange(float minRange) {
        this.minRange = minRange;
    }

    public void setOnViewRangeChangedListener(OnRangeChangedListener l) {
        listener = l;
    }

    public void setScrollPaintBitmap(Bitmap bitmap) {
        // Stops the dots from being drawn and turns touch handling on; the bitmap becomes the view
        // background, which is drawn beneath onDraw.
        autoPlay = false;
        ViewUtils.setBackground(this, new BitmapDrawable(getResources(), bitmap));
    }

    public void setTintColor(int color) {
        lineColor = color;
        if (centerHandle != null) {
            // The field is replaced by the result of wrap(...).mutate() before tinting; the
            // progress line colour changes too.
            centerHandle = DrawableUtils.wrap(centerHandle).mutate();
            DrawableUtils.setTint(centerHandle, color);
        }
        if (leftHandle != null) {
            leftHandle = DrawableUtils.wrap(leftHandle).mutate();
            // Handles get a tint list built by ColorUtils.blendColors from white and the colour,
            // not a single tint.
            DrawableUtils.setTintList(leftHandle, ColorUtils.blendColors(0xffffffff, color));
        }
        if (rightHandle != null) {
            rightHandle = DrawableUtils.wrap(rightHandle).mutate();
            DrawableUtils.setTintList(rightHandle, ColorUtils.blendColors(0xffffffff, color));
        }
        postInvalidate();
    }

    public interface OnRangeChangedListener {
        /**
         * Progress and range values are fractions of the strip width; fromTouch separates user
         * drags from setter calls.
         */
        void onProgressChanged(VideoCutRangeView view, boolean fromTouch, float progress);

        void onRangeChanged(VideoCutRangeView view, boolean fromTouch, float l, float r);
    }
}
