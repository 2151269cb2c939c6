/*
 * Lets the lock screen be swiped away to the right. onInterceptTouchEvent watches a gesture until
 * it turns mostly horizontal past the touch slop, then takes it over. onTouchEvent moves and fades
 * every child with the finger. On release it either slides them off and finishes the hosting
 * Activity or animates them back. downX is shared by both paths, so the offset is measured from
 * the first touch.
 */
package com.prisario.music.model.lock;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The lock screen's root: a horizontal swipe moves its content along with the finger; let go past
 * a third of the width it slides out and closes the lock screen, otherwise it slides back. A child
 * that needs the finger itself (the scrolling lyrics) turns the swipe off while it holds it.
 */
public class DragDismissLayout extends FrameLayout {

    private final int touchSlop;
    /**
     * While true the layout never intercepts, and children get the whole gesture until a caller
     * sets it false again.
     */
    private boolean disallowIntercept;
    private boolean dragging;
    private float downX, downY;

    public DragDismissLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDisallowInterceptTouchEvent(boolean disallow) {
        this.disallowIntercept = disallow;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (disallowIntercept) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                // With slop 16, dx 30 and dy 10 intercepts, while dx 30 and dy 40 leaves the
                // gesture to a child.
                dragging = dx > touchSlop && dx > Math.abs(event.getY() - downY);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveContent(Math.max(0f, event.getX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A cancel always springs back. On a 900 px width, the release must be more than
                // 300 px right of the touch-down to dismiss.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getX() - downX > getWidth() / 3f) {
                    dismiss();
                } else {
                    for (int i = 0; i < getChildCount(); i++) {
                        getChildAt(i).animate().translationX(0f).setDuration(200).start();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void moveContent(float x) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationX(x);
            // Fades linearly, so 300 px on a 900 px width leaves alpha 0.67. Math.max guards a
            // zero width before layout.
            child.setAlpha(1f - Math.min(1f, x / Math.max(1, getWidth())));
        }
    }

    private void dismiss() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().translationX(getWidth()).setDuration(200).start();
        }
        if (getContext() instanceof Activity) {
            // Finishes after the 200 ms slide-out has had time to run. Outside an Activity the
            // content slides away but nothing closes.
            postDelayed(((Activity) getContext())::finish, 200);
        }
    }
}
