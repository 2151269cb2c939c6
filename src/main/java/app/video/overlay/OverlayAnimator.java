/*
 * Slides the four edge panels of a VideoOverlayView in and out as one group. showGroup and
 * hideGroup each load their four animations from resources on first use and keep them in fields,
 * so later calls reuse the same Animation objects. While the view is locked, showGroup does
 * nothing and hideGroup hides the overlay at once without animating. Only the bottom hide
 * animation has this class as its listener, so the overlay is hidden when that animation ends.
 */
package app.video.overlay;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.video.mode.video.view.VideoOverlayView;

public class OverlayAnimator implements Animation.AnimationListener {
    /**
     * Cached animations, null until first needed; the show set and the hide set are filled
     * separately by showGroup and hideGroup.
     */
    private Animation bottomHideAnimation;
    private Animation rightHideAnimation;
    private Animation bottomShowAnimation;
    private Animation topHideAnimation;
    private Animation topShowAnimation;
    private Animation leftHideAnimation;
    private Animation leftShowAnimation;
    private Animation rightShowAnimation;
    private VideoOverlayView overlayView;

    public OverlayAnimator(VideoOverlayView videoOverlayView) {
        this.overlayView = videoOverlayView;
    }

    /**
     * Cancels only the hide animations that have been loaded; show animations are left as they
     * are.
     */
    public void cancelAnimations() {
        if (leftHideAnimation != null) {
            leftHideAnimation.cancel();
        }
        if (topHideAnimation != null) {
            topHideAnimation.cancel();
        }
        if (rightHideAnimation != null) {
            rightHideAnimation.cancel();
        }
        if (bottomHideAnimation != null) {
            bottomHideAnimation.cancel();
        }
    }

    /**
     * Detaches any animation from each of the four edge views, whichever set started it.
     */
    public void clearAnimations() {
        overlayView.getLeftView().clearAnimation();
        overlayView.getTopView().clearAnimation();
        overlayView.getRightView().clearAnimation();
        overlayView.getBottomView().clearAnimation();
    }

    public void showGroup() {
        // While locked, the panels are not animated in at all.
        if (!overlayView.isLocked()) {
            if (leftShowAnimation == null) {
                leftShowAnimation = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_left_show);
            }
            overlayView.getLeftView().startAnimation(leftShowAnimation);
            if (topShowAnimation == null) {
                topShowAnimation = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_top_show);
            }
            overlayView.getTopView().startAnimation(topShowAnimation);
            if (rightShowAnimation == null) {
                rightShowAnimation = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_right_show);
            }
            overlayView.getRightView().startAnimation(rightShowAnimation);
            if (bottomShowAnimation == null) {
                bottomShowAnimation = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_bottom_show);
            }
            overlayView.getBottomView().startAnimation(bottomShowAnimation);
        }
    }

    public void hideGroup() {
        // A locked overlay skips the slide-out and hides at once through the same path the bottom
        // animation's end would take; the null argument is never read.
        if (overlayView.isLocked()) {
            onAnimationEnd(null);
            return;
        }
        if (leftHideAnimation == null) {
            leftHideAnimation = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_left_hide);
        }
        overlayView.getLeftView().startAnimation(leftHideAnimation);
        if (topHideAnimation == null) {
            topHideAnimation = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_top_hide);
        }
        overlayView.getTopView().startAnimation(topHideAnimation);
        if (rightHideAnimation == null) {
            rightHideAnimation = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_right_hide);
        }
        overlayView.getRightView().startAnimation(rightHideAnimation);
        if (bottomHideAnimation == null) {
            bottomHideAnimation = AnimationUtils.loadAnimation(overlayView.getContext(), R.anim.video_group_bottom_hide);
            // The listener is attached once, when the animation is created, and stays on the
            // cached instance, so every later hide also ends in onAnimationEnd.
            bottomHideAnimation.setAnimationListener(this);
        }
        overlayView.getBottomView().startAnimation(bottomHideAnimation);
    }

    /**
     * Called when the bottom hide animation ends, or directly from a locked hideGroup; the other
     * three edges are not waited for.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        overlayView.hideOverlay(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
