// Stand-in for the maker's base library class com.lb.library.progress.CommenProgressView (not
// served by any registry), written from its caller: a view that turns its progress drawable round
// while it is shown, with the given duration, interpolator and repeat mode.
package com.lb.library.progress;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class CommenProgressView extends ImageView {

	private int duration = 1000;
	private Interpolator interpolator;
	private int repeatMode = Animation.RESTART;

	public CommenProgressView(Context context) {
		super(context);
	}

	public void setAnimationDuration(int duration) {
		this.duration = duration;
	}

	public void setAnimationInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void setAnimationRepeatMode(int repeatMode) {
		this.repeatMode = repeatMode;
	}

	public void setProgressDrawable(Drawable drawable) {
		setImageDrawable(drawable);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(duration);
		rotate.setInterpolator(interpolator != null ? interpolator : new LinearInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setRepeatMode(repeatMode);
		startAnimation(rotate);
	}

	@Override
	protected void onDetachedFromWindow() {
		clearAnimation();
		super.onDetachedFromWindow();
	}
}
