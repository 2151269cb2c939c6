/*
 * Image view that slowly spins its content around its center while rotation is enabled and the
 * view is attached to a window. An ObjectAnimator drives the degrees property through setDegrees,
 * and onDraw rotates the canvas by that angle before the image draws. Losing either condition
 * cancels the animator after saving its play time. Meeting both again restarts it from that time,
 * so the spin resumes where it stopped.
 */
package com.prisario.music.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;

public class JYRotationalImageView extends AppCompatImageView {

    private boolean rotateEnabled;
    private boolean attached;
    private float degrees;
    private ObjectAnimator rotateAnimator;
    private long pausedPlayTime;

    public JYRotationalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The animator finds setDegrees by name through reflection, hence the @Keep on that
        // setter. One turn from 0 to 359 degrees takes 30 000 ms and repeats forever at a constant
        // rate.
        rotateAnimator = ObjectAnimator.ofFloat(this, "degrees", 0, 359);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setDuration(30000);
    }

    private void updateRotation() {
        if (rotateEnabled && attached) {
            resumeRotation();
        } else {
            pauseRotation();
        }
    }

    private void pauseRotation() {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            // The play time is stored because start() would otherwise begin again at 0 degrees.
            pausedPlayTime = rotateAnimator.getCurrentPlayTime();
            rotateAnimator.cancel();
        }
    }

    private void resumeRotation() {
        if (rotateAnimator != null && !rotateAnimator.isRunning()) {
            rotateAnimator.start();
            // Seeking must follow start; a saved time of 15 000 ms puts the image back at 179.5
            // degrees.
            rotateAnimator.setCurrentPlayTime(pausedPlayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateRotation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here keeps the animator from calling setDegrees on a view that is no longer in
        // a window.
        attached = false;
        updateRotation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(degrees, getWidth() / 2F, getHeight() / 2F);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Keep
    public void setDegrees(float degrees) {
        // Skipping an unchanged angle avoids a needless redraw.
        if (this.degrees != degrees) {
            this.degrees = degrees;
            invalidate();
        }
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        if (this.rotateEnabled != rotateEnabled) {
            this.rotateEnabled = rotateEnabled;
            updateRotation();
        }
    }
}
