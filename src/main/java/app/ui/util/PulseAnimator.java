/*
 * Plays a one-shot grow-in effect on a view. A single ScaleAnimation is built once inside a lazily
 * created singleton. It scales the view from half size to full size around its centre over one
 * second, and an elastic curve makes it overshoot and settle. Every view passed to pulse reuses
 * that same Animation object.
 */
package app.ui.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

import util.ViewUtils;

/**
 * 脉冲动画工具 - 为视图添加弹性缩放效果
 */
public class PulseAnimator {

    private final ScaleAnimation animation;

    private PulseAnimator() {
        // 创建从 50% 到 100% 的弹性缩放动画
        animation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, 
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, 
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setInterpolator(new ElasticInterpolator(0.4f));
        animation.setRepeatMode(Animation.REVERSE);
    }

    /**
     * volatile lets the double-checked locking in getInstance see a fully constructed instance on
     * every thread.
     */
    private static volatile PulseAnimator instance;

    public static PulseAnimator getInstance() {
        if (instance == null) {
            synchronized (PulseAnimator.class) {
                if (instance == null) {
                    instance = new PulseAnimator();
                }
            }
        }
        return instance;
    }

    /**
     * 触发脉冲动画
     */
    public void pulse(View view) {
        Drawable background = view.getBackground();
        ViewUtils.setBackground(view, null);
        view.clearAnimation();
        view.startAnimation(animation);
        ViewUtils.setBackground(view, background);
    }

    /**
     * 弹性插值器 - 创建超出范围的弹跳效果
     */
    public static class ElasticInterpolator implements Interpolator {
        private final float period;

        public ElasticInterpolator(float period) {
            this.period = period;
        }

        @Override
        public float getInterpolation(float input) {
            // With period 0.4, input 0 gives sin(-π/2)+1 = 0, and input 1 gives 2^-10·sin(4.5π)+1
            // ≈ 1.001. The curve starts at 0 and ends just above 1 after decaying oscillations.
            return (float) (Math.pow(2.0, -10 * input) * 
                    Math.sin(2 * Math.PI * (input - period / 4) / period) + 1);
        }
    }
}
