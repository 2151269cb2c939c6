/*
 * Cross-fades between the children of one ViewGroup, keeping only the child at the current index
 * visible. bindChildViews must run first to fill the view list and set each child's initial
 * visibility. setCurrentIndex then runs a 150 ms animation through setFlipPercent: the listener
 * callbacks make both children visible at the start and hide the old one at the end. Indexes are
 * used directly on the list, so an index outside the bound children throws.
 */
package com.prisario.music.activity.model;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

public class ViewFlipHelper implements Animator.AnimatorListener {

    private ObjectAnimator flipAnimator;
    private int previousIndex = 0;
    private int currentIndex = 0;
    private final List<View> flipViews = new ArrayList<>();

    /**
     * Rebinding clears the old list and shows only the child at currentIndex, so an index kept
     * from earlier flips carries over to the new children.
     */
    public void bindChildViews(ViewGroup viewGroup) {
        int i = 0;
        flipViews.clear();
        for (int len = viewGroup.getChildCount(); i < len; i++) {
            View view = viewGroup.getChildAt(i);
            view.setVisibility(currentIndex == i ? View.VISIBLE : View.GONE);
            flipViews.add(view);
        }
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public void setCurrentIndex(int index) {
        // An unchanged index starts no animation.
        if (this.currentIndex != index) {
            // end() fires onAnimationEnd with the old indices still set, so the old pair is
            // settled before the indices move on and the new animator starts.
            if (this.flipAnimator != null) {
                this.flipAnimator.end();
                // Listeners are removed after end() so the old animator cannot call back into this
                // helper again.
                this.flipAnimator.removeAllListeners();
            }
            this.previousIndex = this.currentIndex;
            this.currentIndex = index;
            // The animator finds setFlipPercent through the property name flipPercent and drives
            // it from 0 to 1.
            this.flipAnimator = ObjectAnimator.ofFloat(this, "flipPercent", 0.0f, 1.0f);
            this.flipAnimator.addListener(this);
            this.flipAnimator.setDuration(150);
            this.flipAnimator.start();
        }
    }

    public void onAnimationCancel(Animator animator) {
        // Intentional no-op: subclasses may override to handle animation cancellation.
    }

    public void onAnimationEnd(Animator animator) {
        // The old child is hidden once the fade completes; the new child stays visible at alpha 1.
        this.flipViews.get(this.previousIndex).setVisibility(View.GONE);
        this.flipViews.get(this.currentIndex).setVisibility(View.VISIBLE);
    }

    public void onAnimationRepeat(Animator animator) {
        // Intentional no-op: subclasses may override to handle animation repeats.
    }

    /**
     * Both children are made visible, the old one opaque and the new one transparent, so the fade
     * starts without a jump.
     */
    public void onAnimationStart(Animator animator) {
        this.flipViews.get(this.previousIndex).setAlpha(1.0f);
        this.flipViews.get(this.previousIndex).setVisibility(View.VISIBLE);
        this.flipViews.get(this.currentIndex).setAlpha(0.0f);
        this.flipViews.get(this.currentIndex).setVisibility(View.VISIBLE);
    }

    @Keep
    public void setFlipPercent(float percentX) {
        this.flipViews.get(this.previousIndex).setAlpha(1.0f - percentX);
        this.flipViews.get(this.currentIndex).setAlpha(percentX);
    }
}
