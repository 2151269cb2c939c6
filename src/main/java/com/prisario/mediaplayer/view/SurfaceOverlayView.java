/*
 * Each touch event goes first to the ScaleGestureDetector (unless locked), then through the switch
 * that keeps this view's own state for the touch, and last to the GestureDetector. gestureType,
 * multiTouch and scaled are reset at every ACTION_DOWN and hold for that touch until the finger
 * lifts. A one-finger drag reports onGestureStart once and then onGesture on each scroll step. A
 * pinch reports its running factor through onScaleScroll and its final factor through onScale.
 * onTouchEnd closes every touch, on both up and cancel.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Transparent layer over the video that turns touches into player gestures: a tap toggles the
 * controls; a double tap on the left or right third skips back (5) or forward (6), in the middle
 * it toggles play (0); one finger dragging sideways seeks (type 2), up and down on the left half
 * sets the brightness (type 0) and on the right half the volume (type 1), each as a share of the
 * view's size; two fingers pinch to scale the picture and drag it, and a two-finger tap resets
 * it. While locked only taps get through.
 */
public class SurfaceOverlayView extends View {

    public interface OnSurfaceTouchListener {
        void onScale(float scaleDelta);

        void onGestureStart();

        void onGesture(MotionEvent event, SurfaceOverlayView surfaceView, int eventType, float x, float y);

        void onTouchMove(float deltaX, float deltaY);

        void onSingleTap(SurfaceOverlayView surfaceView);

        void onSwipe(SurfaceOverlayView surfaceView, int direction);

        void onVideoSizeChanged(int width, int height);

        void onTouchEnd(MotionEvent event);

        void onReset();

        void onScaleScroll(SurfaceOverlayView surfaceView, float x);
    }

    public static final int GESTURE_BRIGHTNESS = 0;
    public static final int GESTURE_VOLUME = 1;
    public static final int GESTURE_SEEK = 2;

    private OnSurfaceTouchListener listener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private boolean locked;
    /** The one-finger gesture chosen for this touch, or -1. */
    private int gestureType = -1;
    /**
     * Set once a second finger comes down; it then blocks one-finger gestures for the rest of the
     * touch, even after that finger lifts.
     */
    private boolean multiTouch;
    private boolean scaled;
    /**
     * Running product of the detector's step factors since the pinch began, so it is the total
     * scale of this pinch, not the change since the last callback.
     */
    private float scaleFactor = 1f;
    /**
     * Mean position of all pointers at the last event, used to turn two-finger movement into pan
     * deltas.
     */
    private float lastFocusX, lastFocusY;

    public SurfaceOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onSingleTap(SurfaceOverlayView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!locked && listener != null) {
                    float third = getWidth() / 3f;
                    // With a 900 px wide view the third is 300 px: a double tap at x = 200 sends
                    // 5, at 650 sends 0, and at 700 sends 6.
                    listener.onSwipe(SurfaceOverlayView.this, e.getX() < third ? 5 : e.getX() > third * 2 ? 6 : 0);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // e1 can be null when the down event was not seen; a zero size would divide by
                // zero below.
                if (locked || multiTouch || listener == null || e1 == null || getWidth() == 0 || getHeight() == 0) {
                    return false;
                }
                if (gestureType < 0) {
                    float dx = Math.abs(e2.getX() - e1.getX()), dy = Math.abs(e2.getY() - e1.getY());
                    // The type is chosen on the first scroll step and kept until the finger lifts.
                    // For example, a move of 40 px across and 10 px down picks seek, and a mostly
                    // vertical move starting on the left half picks brightness.
                    gestureType = dx > dy ? GESTURE_SEEK : e1.getX() < getWidth() / 2f ? GESTURE_BRIGHTNESS : GESTURE_VOLUME;
                    listener.onGestureStart();
                }
                if (gestureType == GESTURE_SEEK) {
                    // distanceX is the previous x minus the current x, so negating it makes a
                    // rightward move positive: a 50 px move to the right on a 1000 px view gives
                    // 0.05.
                    float share = -distanceX / getWidth();
                    listener.onGesture(e2, SurfaceOverlayView.this, gestureType, share, share);
                } else {
                    // distanceY is positive when the finger moves up, so an upward drag gives a
                    // positive share: 25 px up on a 500 px view gives 0.05.
                    float share = distanceY / getHeight();
                    listener.onGesture(e2, SurfaceOverlayView.this, gestureType, share, 0f);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaleFactor = 1f;
                // Returning false when locked makes the detector ignore the pinch.
                return !locked;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleFactor *= detector.getScaleFactor();
                // Marks the touch as a pinch so lifting a finger does not count as the two-finger
                // reset tap.
                scaled = true;
                if (listener != null) {
                    listener.onScaleScroll(SurfaceOverlayView.this, scaleFactor);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (listener != null) {
                    listener.onScale(scaleFactor);
                }
            }
        });
    }

    public void setOnSurfaceTouchListener(OnSurfaceTouchListener listener) {
        this.listener = listener;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onVideoSizeChanged(w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!locked) {
            // The scale detector is fed before the switch, so onScale can set scaled before the
            // ACTION_POINTER_UP check reads it.
            scaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gestureType = -1;
                multiTouch = false;
                scaled = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                // Taking the focus when the second finger lands makes the first pan delta start
                // from here instead of from a stale point.
                lastFocusX = focusX(event);
                lastFocusY = focusY(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (multiTouch && !locked && event.getPointerCount() > 1 && listener != null) {
                    float x = focusX(event), y = focusY(event);
                    // The pan delta is the change in the mean position of all pointers since the
                    // last move.
                    listener.onTouchMove(x - lastFocusX, y - lastFocusY);
                    lastFocusX = x;
                    lastFocusY = y;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // getDownTime is when the first finger touched, so a second finger lifting within
                // 300 ms of that, with no pinch, counts as a two-finger tap.
                if (!locked && !scaled && listener != null && event.getEventTime() - event.getDownTime() < 300) {
                    listener.onReset();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onTouchEnd(event);
                }
                gestureType = -1;
                break;
            default:
                break;
        }
        // The gesture detector runs after the switch, so gestureType is already cleared at
        // ACTION_DOWN before a new scroll can choose one.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private static float focusX(MotionEvent event) {
        float sum = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            sum += event.getX(i);
        }
        return sum / event.getPointerCount();
    }

    private static float focusY(MotionEvent event) {
        float sum = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            sum += event.getY(i);
        }
        return sum / event.getPointerCount();
    }
}
