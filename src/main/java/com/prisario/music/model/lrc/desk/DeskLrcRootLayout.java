/*
 * Reports a dismissing gesture on the desktop lyric window through the single onOutsideTouch
 * callback. Both a touch beyond the window's bounds and the Back key trigger it.
 */
package com.prisario.music.model.lrc.desk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Root of the desktop lyric window. A touch outside the window, or Back while the window has
 * focus, is reported to the listener.
 */
public class DeskLrcRootLayout extends FrameLayout {

    public interface OnActionListener {
        void onOutsideTouch(View v);
    }

    private OnActionListener listener;

    public DeskLrcRootLayout(Context context) {
        super(context);
    }

    public DeskLrcRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_OUTSIDE covers touches the system reports from outside the window. A down at
        // negative coordinates or past the width or height counts too. Both cases are consumed, so
        // children never see them.
        boolean outside = ev.getActionMasked() == MotionEvent.ACTION_OUTSIDE
                || ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && (ev.getX() < 0 || ev.getY() < 0 || ev.getX() > getWidth() || ev.getY() > getHeight());
        if (outside) {
            if (listener != null) listener.onOutsideTouch(this);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of Back is reported and consumed; its key-down still goes through normal
        // dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (listener != null) listener.onOutsideTouch(this);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
