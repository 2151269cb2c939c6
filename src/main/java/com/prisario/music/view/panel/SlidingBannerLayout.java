/*
 * Stacks two children in a frame: the first fills the space above, and the second is a bottom
 * banner the user drags between a collapsed and an expanded height. ViewDragHelper tracks the
 * banner drag, and each position change becomes an offset applied by rewriting both children's
 * layout params. A release settles the banner to the end chosen by its position and fling speed.
 * Interception starts a drag only when the gesture is more vertical than horizontal. Drawing clips
 * every other child to the area above the banner's top.
 */
package com.prisario.music.view.panel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import app.progress.Interpolation;
import audio.mediaplayer.ipod.musicplayer.R;
import clip.ClipState;
import clip.ClipStateFactory;
import util.DensityUtil;
import math.RangeUtil;

public class SlidingBannerLayout extends FrameLayout {

    public interface BannerSlideListener {
    }

    private View topView;
    private View bottomView;
    private final Rect clipRect = new Rect();
    // 裁剪状态的工厂
    private final ClipStateFactory clipStateFactory = new ClipStateFactory();

    // 当前Canvas裁剪的状态
    private ClipState clipState;

    /**
     * Visible banner heights in pixels: 64 dp and 236 dp unless layout attributes override them.
     */
    private final int collapsedHeight;
    private final int expandedHeight;

    /**
     * expanded records the end the banner last settled toward; bannerShown decides whether the
     * banner takes any space at all.
     */
    private boolean expanded = false;
    private boolean bannerShown = true;
    private boolean dragging;
    /**
     * The touch-down point on the banner, or 0,0 when the down was elsewhere or the drag direction
     * has already been decided.
     */
    private float downX;
    private float downY;
    private final BannerDragCallback dragCallback;
    private final ViewDragHelper dragHelper;

    public SlidingBannerLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        int collapsed = DensityUtil.dpToPx(context, 64F);
        int expanded = DensityUtil.dpToPx(context, 236F);

        if (attributeSet != null) {
            // Attribute index 0 is read as the collapsed height and index 1 as the expanded
            // height.
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SlidingBannerLayout);
            collapsed = typedArray.getDimensionPixelSize(0, collapsed);
            expanded = typedArray.getDimensionPixelSize(1, expanded);
            typedArray.recycle();
        }

        this.collapsedHeight = collapsed;
        this.expandedHeight = expanded;

        dragCallback = new BannerDragCallback();
        // A sensitivity of 0.5 doubles ViewDragHelper's default touch slop.
        dragHelper = ViewDragHelper.create(this, 0.5F, dragCallback);
    }

    private class BannerDragCallback extends ViewDragHelper.Callback {
        /**
         * Banner tops at each end and halfway. They are recomputed from the current height on
         * every capture and stay 0 until the first one.
         */
        private int expandedTop;
        private int midTop;
        private int collapsedTop;

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            boolean capture = child == bottomView;
            if (capture) {
                // For example, a 1000 px tall layout with heights 600 and 160 gives expandedTop
                // 400, collapsedTop 840 and midTop 620.
                expandedTop = getHeight() - expandedHeight;
                collapsedTop = getHeight() - collapsedHeight;
                midTop = (expandedTop + collapsedTop) / 2;
            }
            return capture;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A nonzero vertical range lets the helper pass its slop check and capture the banner
            // while intercepting.
            return expandedHeight - collapsedHeight;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return RangeUtil.clamp(top, expandedTop, collapsedTop);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // Skips updates until a capture has computed the bounds.
            if (expandedTop != 0 && collapsedTop != 0) {
                float offset = 1 - Interpolation.inverseLerp(expandedTop, collapsedTop, top);
                setViewVerticalPosition(offset);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            int top = releasedChild.getTop();
            boolean expand = false;
            boolean upward = yvel < 0;
            // Below the midpoint, the banner expands only on an upward fling faster than 2000
            // px/s. Above it, the banner expands unless flung downward at 2000 px/s or more. With
            // the example bounds, release at top 700 with velocity -1500 collapses, and release at
            // 500 with velocity 1500 expands.
            if (top > midTop) {
                if (upward && yvel < -2000) {
                    expand = true;
                }
            } else {
                if (upward || yvel < 2000) {
                    expand = true;
                }
            }
            // The settle animation continues in computeScroll.
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), expand ? expandedTop : collapsedTop);
            if (SlidingBannerLayout.this.expanded != expand) {
                SlidingBannerLayout.this.expanded = expand;
            }
            postInvalidate();
        }
    }

    private void slideToCollapsed() {
        int height = getHeight();
        // Without a laid-out height there are no positions to slide between.
        if (height <= 0) {
            return;
        }
        // Calls the capture callback to refresh the end positions for the current height before
        // starting the slide.
        dragCallback.tryCaptureView(bottomView, 0);
        int top = height - collapsedHeight;
        if (dragHelper.smoothSlideViewTo(bottomView, bottomView.getLeft(), top)) {
            postInvalidate();
        }
    }

    /**
     * Rewrites both children's params for an offset, with 0 meaning collapsed and 1 meaning
     * expanded.
     */
    private void setViewVerticalPosition(float offset) {
        LayoutParams topParams = (LayoutParams) topView.getLayoutParams();
        topParams.width = LayoutParams.MATCH_PARENT;
        topParams.height = LayoutParams.MATCH_PARENT;
        topParams.gravity = Gravity.TOP;
        // The top child reserves room for the collapsed banner only while the banner is shown.
        topParams.bottomMargin = bannerShown ? collapsedHeight : 0;
        topView.setLayoutParams(topParams);

        LayoutParams bottomParams = (LayoutParams) bottomView.getLayoutParams();
        bottomParams.width = LayoutParams.MATCH_PARENT;
        bottomParams.gravity = Gravity.BOTTOM;
        if (bannerShown) {
            bottomParams.height = expandedHeight;
            // The banner is always expandedHeight tall and is pushed below the bottom edge by the
            // hidden part. With 600 and 160 and a visible height of 160, the margin is -440.
            bottomParams.bottomMargin = Interpolation.lerpInt(collapsedHeight, expandedHeight, offset) - expandedHeight;
        } else {
            bottomParams.height = 0;
            bottomParams.bottomMargin = 0;
        }
        bottomView.setLayoutParams(bottomParams);
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation once per frame until ViewDragHelper reports it finished.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawTime) {
        if (clipState == null || !clipState.matches(canvas)) {
            clipState = clipStateFactory.create(canvas);
        }
        // The count is read before clipping, so restoreToCount below removes the clip before the
        // next child is drawn.
        int count = clipState.getSaveCount();

        if (null != bottomView && bottomView != child) {
            canvas.getClipBounds(clipRect);
            // Other children end at the banner's visible top, so nothing draws behind the banner.
            clipRect.bottom = Math.min(clipRect.bottom, bottomView.getTop());
            canvas.clipRect(clipRect);
        }
        boolean isDraw = super.drawChild(canvas, child, drawTime);
        canvas.restoreToCount(count);
        return isDraw;
    }

    /**
     * Returns true only when the banner was expanded. The flag is cleared even if no slide starts
     * because the layout has no height yet.
     */
    public boolean collapse() {
        if (expanded) {
            expanded = false;
            slideToCollapsed();
            return true;
        }
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Requires at least two children with FrameLayout params: the first is the content and the
        // second is the banner.
        topView = getChildAt(0);
        bottomView = getChildAt(1);
        setViewVerticalPosition(expanded ? 1f : 0f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture cancels any drag in progress.
            dragHelper.cancel();
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            if (dragHelper.isViewUnder(bottomView, x, y)) {
                downX = x;
                downY = y;
            } else {
                downX = 0;
                downY = 0;
            }
            // Drag handling is allowed by default; the final say is left to the helper and the
            // direction check below.
            dragging = true;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (downX != 0 || downY != 0) {
                float diffX = Math.abs(ev.getX() - downX);
                float diffY = Math.abs(ev.getY() - downY);
                if (diffX > dragHelper.getTouchSlop() || diffY > dragHelper.getTouchSlop()) {
                    // Once the slop is passed in either direction, the gesture remains a drag only
                    // if it moved more vertically than horizontally. For example, dx 30 with dy 10
                    // turns dragging off. Clearing the down point makes this decision once per
                    // gesture.
                    dragging = diffX < diffY;
                    downX = 0;
                    downY = 0;
                }
            }
        }
        return dragging && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While dragging, every event goes to the helper and is consumed.
        if (dragging) {
            dragHelper.processTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setOnBannerSlideListener(BannerSlideListener listener) {
    }

    public void setShowBanner(boolean show) {
        if (bannerShown != show) {
            bannerShown = show;
            // Hiding gives the banner zero height and margin and lets the top child fill the
            // frame.
            setViewVerticalPosition(expanded ? 1f : 0f);
        }
    }
}
