/*
 * Button that jumps an attached RecyclerView to a stored position. It is shown whenever the list
 * leaves the idle scroll state, as long as it is allowed, the position is not negative and the
 * list can scroll either way. It fades out 2 seconds later, but not while a finger is on the list.
 * A touch listener on the list tracks the finger and restarts the timer when it lifts. The static
 * helpers do the jump: stop any fling, put the item at the top, optionally collapse the nearest
 * app bar and optionally show a success toast. A tap uses them with both options on.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;
import app.ui.behavior.AppBarHelper;

import com.google.android.material.appbar.AppBarLayout;

import util.AnimationEndAdapter;
import util.ToastUtils;

/**
 * 一个定位到指定位置的View
 */
public class RecyclerLocationView extends AppCompatImageView implements View.OnClickListener {
    private RecyclerView recyclerView;
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (getVisibility() == VISIBLE)
                startAnimation(fadeOutAnimation);
        }
    };
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Any start of dragging or settling shows the button. Going idle does not hide it; the
            // timer does.
            if (newState != RecyclerView.SCROLL_STATE_IDLE)
                showAndScheduleHide();
        }
    };
    /**
     * Returns false so the RecyclerView still handles every touch itself. This only tracks whether
     * a finger is down.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touching = false;
                    break;
            }
            // Finger down cancels the fade. Lifting it restarts the 2-second timer, but only while
            // the button is visible.
            if (getVisibility() == VISIBLE) {
                if (touching) {
                    removeCallbacks(hideRunnable);
                } else {
                    removeCallbacks(hideRunnable);
                    postDelayed(hideRunnable, 2000);
                }
            }
            return false;
        }
    };
    /**
     * Starts at 0, so the button can show before setPosition is called. A negative value keeps it
     * hidden and makes taps do nothing.
     */
    private int position;
    private boolean allowShown = true;
    private Animation fadeOutAnimation = new AlphaAnimation(1, 0);
    private boolean touching;

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fadeOutAnimation.setDuration(100);
        fadeOutAnimation.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }
        });
        setOnClickListener(this);
    }

    private void hideIfUnneeded() {
        boolean shouldShow = allowShown && position >= 0 && canRecyclerViewScroll();
        if (!shouldShow) {
            clearAnimation();
            setVisibility(GONE);
            removeCallbacks(hideRunnable);
        }
    }

    private void showAndScheduleHide() {
        boolean shouldShow = allowShown && position >= 0 && canRecyclerViewScroll();
        clearAnimation();
        if (shouldShow) {
            setVisibility(VISIBLE);
            // During a touch no timer is started; the touch listener starts it when the finger
            // lifts.
            if (!touching) {
                removeCallbacks(hideRunnable);
                postDelayed(hideRunnable, 2000);
            }
        } else {
            setVisibility(GONE);
            removeCallbacks(hideRunnable);
        }
    }

    // RecyclerView 是否可以滚动
    private boolean canRecyclerViewScroll() {
        return recyclerView != null && (recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1));
    }

    /**
     * Same as the full helper with the app bar collapsed and the toast shown.
     */
    public static void scrollToPosition(RecyclerView recyclerView, int position) {
        scrollToPositionAndCollapse(recyclerView, position, true);
    }

    public static void scrollToPositionAndCollapse(RecyclerView recyclerView, int position, boolean collapseAppBar) {
        scrollToPositionWithOptions(recyclerView, position, collapseAppBar, true);
    }

    public static void scrollToPositionWithOptions(RecyclerView recyclerView, int position, boolean collapseAppBar, boolean showSuccessToast) {
        if (recyclerView == null)
            return;
        // Stopping the fling first keeps an ongoing scroll from carrying the list away from the
        // target after the jump.
        recyclerView.stopScroll();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        if (collapseAppBar) {
            AppBarLayout appBarLayout = AppBarHelper.findAppBarLayout(recyclerView);
            if (appBarLayout != null) {
                // Collapses the bar with animation so the target item is not covered by it.
                appBarLayout.setExpanded(false, true);
            }
        }
        if (showSuccessToast) {
            ToastUtils.show(recyclerView.getContext(), R.string.local_succeed);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        // Removes this view's listeners from the previous list first. Passing null leaves no list
        // attached and hides the button.
        if (this.recyclerView != null) {
            this.detachRecyclerView(this.recyclerView);
        }
        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            // setOnTouchListener replaces any touch listener already set on the RecyclerView.
            this.recyclerView.setOnTouchListener(touchListener);
            this.recyclerView.addOnScrollListener(scrollListener);
        } else {
            hideIfUnneeded();
        }
    }

    public void detachRecyclerView(RecyclerView recyclerView) {
        // Detaches only when the given list is the one attached, so a stale call for another list
        // does nothing.
        if (this.recyclerView != null && this.recyclerView == recyclerView) {
            this.recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView.setOnTouchListener(null);
            this.recyclerView = null;
            hideIfUnneeded();
        }
    }

    @Override
    public void onClick(View v) {
        if (allowShown && position >= 0 && recyclerView != null) {
            scrollToPosition(recyclerView, position);
            removeCallbacks(hideRunnable);
            // Hides the button right after the jump, with the usual fade.
            hideRunnable.run();
        }
    }

    public void setAllowShown(boolean allowShown) {
        if (this.allowShown != allowShown) {
            this.allowShown = allowShown;
            hideIfUnneeded();
        }
    }

    public void setPosition(int position) {
        this.position = position;
        // Checks straight away, so a negative position hides a visible button at once.
        hideIfUnneeded();
    }
}
