/*
 * Lays the content child above a strip of peekHeight and places the panel child so its top is
 * peekHeight above the bottom, raised by slideOffset times the slide range. slideOffset is the one
 * shared position. Finger moves and the settle animation both go through setSlideOffset, which
 * clamps it, requests a layout and tells listeners. A drag starts in onInterceptTouchEvent once a
 * vertical move beginning on the panel passes the touch slop. On release, settleTo animates to the
 * nearer end over 250 ms, and only when that ends does setState report EXPANDED or COLLAPSED.
 */
package com.prisario.music.view.panel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import util.DensityUtil;

/**
 * Two children: the main content, filling the layout, and a panel over it whose top 64dp show at
 * the bottom while it is collapsed. Dragging the panel slides it up over the content; on release
 * it settles expanded or collapsed, whichever is nearer.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * Iterated over a copy, so a listener may add listeners from inside a callback.
     */
    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private final int peekHeight;
    private final int touchSlop;
    /** 0 collapsed, 1 expanded. */
    private float slideOffset;
    private PanelState state = PanelState.COLLAPSED;
    /**
     * Finger Y and slideOffset at the start of the gesture; each move computes the new offset
     * relative to these.
     */
    private float downY, downOffset;
    /**
     * Set by onInterceptTouchEvent once the slop is passed; returning true sends the rest of the
     * gesture to onTouchEvent.
     */
    private boolean dragging;
    /**
     * The current settle animation; settleTo cancels it before starting another, so at most one
     * runs.
     */
    private ValueAnimator animator;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        peekHeight = DensityUtil.dpToPx(context, 64);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    /**
     * Slides an expanded panel down; returns false when it was already collapsed.
     */
    public boolean collapsePanel() {
        // DRAGGING also counts as not collapsed. The state changes only when a settle ends, so
        // during a collapse already under way this still returns true and restarts the slide from
        // the current offset.
        if (state == PanelState.COLLAPSED) {
            return false;
        }
        settleTo(0f);
        return true;
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int slideRange() {
        // Distance the panel top travels from collapsed to expanded; 0 when the layout is no
        // taller than the peek strip.
        return Math.max(0, getHeight() - peekHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            // The content gets height minus peekHeight, ending where the collapsed panel begins;
            // the panel gets the full height, so once expanded it covers the whole layout.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(i == 0 ? height - peekHeight : height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        }
        View panel = panel();
        if (panel != null) {
            // With height 1000 and peekHeight 64, the range is 936. Offset 0 puts the top at 936,
            // offset 1 at 0, and offset 0.5 at 468.
            int top = getHeight() - peekHeight - (int) (slideOffset * slideRange());
            panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    private boolean inPanel(float y) {
        View panel = panel();
        // Below the panel's top edge counts as inside, even though the panel extends past the
        // bottom; touches on the content above never start a drag.
        return panel != null && y >= panel.getTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downOffset = slideOffset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Tests where the gesture began, not the current point, and accepts movement in
                // either vertical direction.
                if (inPanel(downY) && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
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
                downY = event.getY();
                downOffset = slideOffset;
                // DOWN arrives here only when no child consumed it; claiming it only inside the
                // panel leaves other touches alone.
                return inPanel(downY);
            case MotionEvent.ACTION_MOVE:
                // Grabbing the panel mid-settle removes the end listener before cancelling, so no
                // EXPANDED or COLLAPSED state is reported. It then rebases the gesture on the
                // current offset so the panel does not jump.
                if (animator != null && animator.isRunning()) {
                    animator.removeAllListeners();
                    animator.cancel();
                    downOffset = slideOffset;
                    downY = event.getY();
                }
                // Guards the division below when the range is 0.
                if (slideRange() > 0) {
                    // A finger moving up lowers Y and raises the offset. For example, with range
                    // 936 and downOffset 0, moving up 468 px gives 0.5.
                    setSlideOffset(downOffset + (downY - event.getY()) / slideRange());
                    setState(PanelState.DRAGGING);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Settles to whichever end is nearer; exactly 0.5 collapses.
                settleTo(slideOffset > 0.5f ? 1f : 0f);
                return true;
            default:
                return true;
        }
    }

    private void setSlideOffset(float offset) {
        // Clamped to 0..1. requestLayout makes onLayout move the panel to match.
        slideOffset = Math.max(0f, Math.min(1f, offset));
        requestLayout();
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelSlide(panel(), slideOffset);
        }
    }

    private void settleTo(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(slideOffset, target);
        animator.setDuration(250);
        // Each animation frame goes through setSlideOffset, so listeners see the settle as a
        // slide.
        animator.addUpdateListener(animation -> setSlideOffset((float) animation.getAnimatedValue()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Target above 0.5 means the expand target 1; otherwise the collapse target 0.
                setState(target > 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED);
            }
        });
        animator.start();
    }

    private void setState(PanelState newState) {
        // Listeners hear only real changes, so a long drag reports DRAGGING once.
        if (newState != state) {
            PanelState previous = state;
            state = newState;
            for (PanelSlideListener listener : new ArrayList<>(listeners)) {
                listener.onPanelStateChanged(panel(), previous, newState);
            }
        }
    }
}
