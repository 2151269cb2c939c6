/*
 * Image view whose height is forced to its measured width times aspectRatio, read from the
 * styleable with a default of 1, which gives a square.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import audio.mediaplayer.ipod.musicplayer.R;

public class SquareImageView extends AppCompatImageView {
	private float aspectRatio = 1f;

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareImageView);
		aspectRatio = a.getFloat(1, 1f);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width comes from the parent's spec alone, which is 0 under UNSPECIFIED, and the incoming
		// height spec is ignored; e.g. width 300 px and ratio 0.5 give exactly 150 px.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int childWidthSize = getMeasuredWidth();
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (childWidthSize * aspectRatio), MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setAspectRatio(float aspectRatio) {
		// Does not request layout; the new ratio applies on the next measure pass.
		this.aspectRatio = aspectRatio;
	}
}
