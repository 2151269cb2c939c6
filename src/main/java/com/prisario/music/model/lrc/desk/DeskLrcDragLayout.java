/*
 * Separates drags from taps on the desktop lyric window and reports both through
 * OnTouchAndClickListener. dispatchTouchEvent reports every down, up and cancel before normal
 * dispatch, so the listener sees them even when a child handles the touch. onInterceptTouchEvent
 * takes the gesture from children once vertical travel passes the touch slop. onTouchEvent then
 * sends the movement as offsets, or a click on an up that never became a drag.
 */
package com.prisario.music.model.lrc.desk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Body of the desktop lyric window: a vertical drag past the touch slop moves the window, a tap
 * that is no drag is a click. Touch down and up are reported so the controller can hold and
 * restart its auto-hide.
 */
public class DeskLrcDragLayout extends FrameLayout {

    public interface OnTouchAndClickListener {
        void onTouchDown(View v);

        void onViewClick(View v);

        void onDragged(View v, float offsetY);

        void onTouchUp(View v);
    }

    private final int touchSlop;
    private OnTouchAndClickListener listener;
    private float downY;
    private float lastY;
    private boolean dragging;

    public DeskLrcDragLayout(Context context) {
        this(context, null);
    }

    public DeskLrcDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnTouchAndClickListener(OnTouchAndClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                listener.onTouchDown(this);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                listener.onTouchUp(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used because the listener moves the window during a drag, which
                // would shift view-local coordinates under a still finger.
                downY = lastY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getRawY() - downY) > touchSlop) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getRawY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getRawY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging && listener != null) {
                    // Passes the step since the previous move, not the total: lastY 500 and rawY
                    // 512 give 12. After an intercept, lastY still holds the down position, so the
                    // first step also carries the slop distance already travelled.
                    listener.onDragged(this, ev.getRawY() - lastY);
                }
                lastY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                // A cancel never reaches this branch, so an interrupted touch never counts as a
                // click.
                if (!dragging && listener != null) {
                    listener.onViewClick(this);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
