package util;

import android.view.animation.Animation;

/**
 * An AnimationListener for callers that only need {@link #onAnimationEnd}.
 */
public abstract class AnimationEndAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
