/*
 * Shared state and touch handling for a rotary control whose drawing, measuring and layout come
 * from a subclass. On press the pointer becomes an anchor; each move measures the signed angle
 * from anchor to pointer around the center of bounds and turns it into a progress change, where
 * 180 degrees is 100 points, clamped to 0..100. The anchor moves only when progress actually
 * changes, and the parent is kept from intercepting the gesture until release. Changes are
 * reported to the view's OnRotateChangedListener.
 */
package app.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;

import com.prisario.music.view.rotate.RotateView;

import app.ui.util.ColorUtils;
import util.Logger;

public abstract class RotateBase {
    /**
     * Set by the subclass in layout; its center is the pivot for every angle.
     */
    protected Rect bounds;
    /**
     * Used as scratch storage by angleBetween, which overwrites both with offsets from the center
     * on each call.
     */
    protected PointF downPoint;
    protected PointF currentPoint;
    /**
     * Anchor of the current drag, set on press and advanced only after a move that changes
     * progress.
     */
    protected float touchX;
    protected float touchY;
    protected int strokeWidth;
    protected int radius;
    protected Drawable thumbDrawable;
    protected Drawable backgroundDrawable;
    protected int progress;
    protected int progressColor;
    protected int backgroundColor;
    protected int secondaryColor;
    protected int[] gradientColors;
    protected boolean touching;
    private boolean clicked = false;

    public RotateBase(Context context,
                      int strokeWidth,
                      int radius,
                      Drawable thumbDrawable,
                      Drawable backgroundDrawable,
                      int progressColor,
                      int backgroundColor,
                      int secondaryColor,
                      int[] gradientColors) {
        bounds = new Rect();
        downPoint = new PointF();
        currentPoint = new PointF();
        this.strokeWidth = strokeWidth;
        this.radius = radius;
        this.thumbDrawable = thumbDrawable;
        this.backgroundDrawable = backgroundDrawable;
        this.progressColor = progressColor;
        this.backgroundColor = backgroundColor;
        this.secondaryColor = secondaryColor;
        this.gradientColors = gradientColors;
    }

    private float angleBetween(final float centerX,
                               final float centerY,
                               final float fromX,
                               final float fromY,
                               final float toX,
                               final float toY) {
        float fromDx = fromX - centerX;
        float toDx = toX - centerX;
        float fromDy = fromY - centerY;
        float toDy = toY - centerY;
        // Product of both vector lengths; it is zero when either point sits exactly on the center,
        // where no angle exists, and -180 is returned instead.
        final float diff = (float) Math.sqrt(fromDx * fromDx + fromDy * fromDy) * (float) Math.sqrt(toDx * toDx + toDy * toDy);
        if (diff == 0) {
            return -180f;
        }
        float angle = (float) Math.toDegrees((float) Math.acos((fromDx * toDx + fromDy * toDy) / diff));
        downPoint.set(fromDx, fromDy);
        currentPoint.set(toDx, toDy);
        // The cross product gives the direction; with screen y pointing down, a positive value is
        // clockwise. For center 0,0, from 10,0 to 0,10: the dot product 0 gives 90, and cross 100
        // keeps it positive.
        final float cross = downPoint.x * currentPoint.y - downPoint.y * currentPoint.x;
        return cross < 0 ? -angle : angle;
    }

    private boolean updateProgress(float x, float y) {
        float rotate = angleBetween(bounds.centerX(), bounds.centerY(), touchX, touchY, x, y);
        // Degrees become points at 100 per 180 degrees, truncated toward zero: 90 degrees adds 50,
        // while 1.5 degrees gives 0 and leaves the anchor in place, so slow drags build up.
        int nextProgress = Math.max(0, progress + (int) ((rotate / 180f) * 100f));
        nextProgress = Math.min(nextProgress, 100);
        nextProgress = Math.round(nextProgress / 1f) * 1;
        if (nextProgress != progress) {
            progress = nextProgress;
            return true;
        }
        return false;
    }

    public abstract void draw(Canvas canvas, boolean touching);

    public boolean isTouching() {
        return touching;
    }

    public abstract int[] measure(int widthMeasureSpec,
                                  int heightMeasureSpec,
                                  final int hPaddingStart,
                                  final int vPaddingStart,
                                  final int pHPaddingStart,
                                  final int pVPaddingStart,
                                  final int pHPaddingEnd,
                                  final int pVPaddingEnd);

    public abstract void layout(int w,
                                int h,
                                int paddingLeft,
                                int paddingTop,
                                int paddingRight,
                                int paddingBottom);

    /**
     * A disabled view always shows the disabled state; nothing is invalidated when there is no
     * thumb.
     */
    public void updateThumbState(boolean touching, RotateView rotateView) {
        if (thumbDrawable != null) {
            if (!rotateView.isEnabled()) {
                thumbDrawable.setState(ColorUtils.stateDisabled);
            } else {
                thumbDrawable.setState(touching ? ColorUtils.statePressed : ColorUtils.stateNormal);
            }
            rotateView.postInvalidate();
        }
    }

    public boolean onTouchEvent(MotionEvent event, RotateView rotateView) {
        rotateView.getCustomToast();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                touchX = event.getX();
                touchY = event.getY();
                updateThumbState(true, rotateView);
                // Keeps the parent from intercepting the moves that follow.
                rotateView.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:

                // The listener is told only when progress changes, and every move is consumed.
                if (updateProgress(event.getX(), event.getY())) {

                    touchX = event.getX();
                    touchY = event.getY();

                    rotateView.postInvalidate();
                    OnRotateChangedListener listener = rotateView.getOnRotateChangedListener();
                    if (listener != null) {
                        listener.onRotateChanged(rotateView, progress);

                        if (rotateView.getRotateType() == 1) {
                            int[] rotateViewlocation = new int[2];
                            rotateView.getLocationInWindow(rotateViewlocation);
                            int rotateX = rotateView.getWidth() / 2;
                            int rotateY = rotateViewlocation[1];
                            if (Logger.debug) {
                                Log.e("jdoe", "rotateView = " + rotateY);
                            }
                            String toastText = "+" + progress + "%";
                            // throws a NullPointerException
                            throw null;
                        }
                        return true;
                    }
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touching = false;
                // A final update applies the release point, but the listener is not notified of
                // it.
                updateProgress(event.getX(), event.getY());
                updateThumbState(false, rotateView);
                rotateView.getParent().requestDisallowInterceptTouchEvent(false);

                if (rotateView.getRotateType() == 1) {
                    // throws a NullPointerException
                    throw null;
                }

                break;
            default:
                break;
        }

        return true;
    }

    /**
     * No clamping or listener call happens here, so callers must keep the value in 0..100; the
     * view is invalidated only when the value differs.
     */
    public void setProgress(int progress, RotateView rotateView) {
        int newProgress = Math.round(progress / 1f) * 1;
        if (newProgress != this.progress) {
            this.progress = newProgress;
            rotateView.invalidate();
        }
    }
}
