/*
 * Small button that appears while an attached RecyclerView scrolls and scrolls that list back to
 * its first item when tapped. It is shown only if allowed, the list can scroll either way and it
 * uses a LinearLayoutManager whose last visible item is at position 25 or later. Each show
 * restarts a 3-second timer, after which the button fades out for 100 ms and is then set to GONE.
 * Scroll callbacks are throttled: one at least 100 ms after the last accepted one shows the button
 * again, while those in between only hide it if it is no longer needed.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.AnimationEndAdapter;
import util.Logger;

/**
 * 一个回到 Recycler 顶部的小按钮
 */
public class RecyclerBackTopView extends AppCompatImageView implements View.OnClickListener {
    /**
     * Set by attachRecyclerView; until then canRecyclerViewScroll() returns false and the button
     * stays hidden.
     */
    private RecyclerView recyclerView;
    private long lastScrollTime = 0;
    /**
     * Fades out only a visible button; the fade's end listener then sets it to GONE.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (getVisibility() == VISIBLE)
                startAnimation(fadeOutAnimation);
        }
    };
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            long now = SystemClock.elapsedRealtime();
            // Example: callbacks at 0, 30 and 120 ms after an accepted one. The 30 ms one only
            // runs hideIfUnneeded, while the 120 ms one shows the button again and restarts the
            // timer.
            if (now - lastScrollTime >= 100) {
                showAndScheduleHide();
                lastScrollTime = now;
            } else {
                hideIfUnneeded();
            }
        }
    };
    private boolean allowShown = true;
    private Animation fadeOutAnimation = new AlphaAnimation(1, 0);

    public RecyclerBackTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerBackTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        boolean shouldShow = allowShown && canRecyclerViewScroll();
        if (!shouldShow) {
            clearAnimation();
            setVisibility(GONE);
            removeCallbacks(hideRunnable);
        }
    }

    private void showAndScheduleHide() {
        boolean shouldShow = allowShown && canRecyclerViewScroll();
        if (Logger.DEBUG)
            Log.e("RecyclerBackTopView", "checkViewShown :" + allowShown + " isRecyclerViewCanScroll:" + canRecyclerViewScroll());
        // Stops a running fade so its end listener cannot set the button to GONE right after it is
        // made visible.
        clearAnimation();
        if (shouldShow) {
            setVisibility(VISIBLE);
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, 3000);
        } else {
            setVisibility(GONE);
            removeCallbacks(hideRunnable);
        }
    }

    // RecyclerView 是否可以滚动
    private boolean canRecyclerViewScroll() {
        if (recyclerView == null)
            return false;
        if (!recyclerView.canScrollVertically(-1) && !recyclerView.canScrollVertically(1)) {
            return false;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Other layout managers never show the button. A short list whose last visible item is
        // before position 25 doesn't show it either.
        return manager instanceof LinearLayoutManager && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= 25;
    }

    @Override
    public void onClick(View v) {
        if (allowShown && recyclerView != null) {
            recyclerView.scrollToPosition(0);
            removeCallbacks(hideRunnable);
            // Hides the button right after the jump, with the same fade as the timer.
            hideRunnable.run();
        }
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void setAllowShown(boolean allowShown) {
        if (this.allowShown != allowShown) {
            this.allowShown = allowShown;
            hideIfUnneeded();
        }
    }
}
