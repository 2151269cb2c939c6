/*
 * Draws a square menu button: a background drawable filling the largest centered square inside the
 * padding, and an icon half that size, tinted with the theme's icon color or, when selected, its
 * primary color. onMeasure and onSizeChanged fill the two bounds rects, and onDraw reuses them on
 * every frame. The theme setters swap the drawable and colors, then call onSizeChanged themselves
 * so the icon position follows the new centering flag. Touches set the pressed state, which dims
 * the background. A release inside the background square reports a click to the registered
 * OnMenuClickListener.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.theme.ThemeManager;
import audio.mediaplayer.ipod.musicplayer.R;
import app.theme.ThemeBase;

public class CustomImageMenu extends View {

	/**
	 * Square area of the background, recomputed in onSizeChanged; it is also the only area where a
	 * release counts as a click.
	 */
	private final Rect thumbBounds = new Rect();
	/**
	 * Icon area, half the side of thumbBounds and centered horizontally.
	 */
	private final Rect thumbSrcBounds = new Rect();
	private Drawable thumbBgDrawable;
	private Drawable thumbSrcDrawable;
	private OnMenuClickListener menuClickListener;
	private int normalColor;
	private int selectedColor;
	/**
	 * When true the icon sits at the vertical middle of the free height, otherwise one third of
	 * the way down.
	 */
	private boolean thumbSrcCentered;

	public CustomImageMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomImageMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomImageMenu);
			// Index 1 of the styleable gives the background resource and index 2 the icon; a
			// missing attribute yields 0 and leaves that drawable null.
			int drawableId = a.getResourceId(1, 0);
			if (drawableId != 0) {
				thumbBgDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, drawableId);
			}
			drawableId = a.getResourceId(2, 0);
			if (drawableId != 0) {
				thumbSrcDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, drawableId);
			}
			thumbSrcCentered = a.getBoolean(0, true);
			a.recycle();
		}
		// Colors and icon placement come from the current theme. The theme's isMenuIconCentered value
		// takes precedence over the attribute read above.
		ThemeBase themeBase = (ThemeBase) ThemeManager.getInstance().getTheme();
		this.normalColor = themeBase.getMenuIconColor();
		this.selectedColor = themeBase.getPrimaryColor();
		this.thumbSrcCentered = themeBase.isMenuIconCentered();
	}

	/**
	 * Edges are excluded, so a release exactly on the border of the background square is not a
	 * click, and the padding around the square never counts.
	 */
	private boolean isInsideThumb(float x, float y) {
		return x > thumbBounds.left && x < thumbBounds.right && y > thumbBounds.top && y < thumbBounds.bottom;
	}

	private void notifyMenuClick(View v) {
		if (menuClickListener != null) {
			menuClickListener.onMenuClick(v);
		}
	}

	/**
	 * Full opacity is 255; while pressed it becomes 255 * 4 / 5 = 204, which dims the background
	 * as touch feedback.
	 */
	private void setDrawableAlpha(Drawable drawable) {
		int defaultAlpha = 255;
		if (isPressed()) {
			defaultAlpha = 255 * 4 / 5;
		}
		drawable.setAlpha(defaultAlpha);
	}

	public void setThumbBgDrawableByIndex(ThemeBase themeBase, int index) {
		if (themeBase != null) {
			// index must be a valid position in getMenuBackgroundNames(), and that label must name a
			// drawable resource in this package.
			this.thumbBgDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), getResources().getIdentifier(themeBase.getMenuBackgroundNames()[index], "drawable", getContext().getPackageName()));
			this.normalColor = themeBase.getMenuIconColor();
			this.selectedColor = themeBase.getPrimaryColor();
			this.thumbSrcCentered = themeBase.isMenuIconCentered();
			// Recomputes the bounds at the current size because thumbSrcCentered may have changed;
			// before the first layout, width and height are 0 and the guard in onSizeChanged skips
			// the work.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (thumbBgDrawable != null) {
			setDrawableAlpha(thumbBgDrawable);
			thumbBgDrawable.setBounds(thumbBounds);
			thumbBgDrawable.draw(canvas);
		}
		if (thumbSrcDrawable != null) {
			// The icon's colors are multiplied by selectedColor when the view is selected and by
			// normalColor otherwise, and a new filter is set on every draw.
			thumbSrcDrawable.setColorFilter(new LightingColorFilter(isSelected() ? selectedColor : normalColor, 1));
			thumbSrcDrawable.setBounds(thumbSrcBounds);
			thumbSrcDrawable.draw(canvas);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only an AT_MOST spec is replaced. The new width is the background's intrinsic width plus
		// horizontal padding, capped by the offered size: an intrinsic width of 48 with 8 px
		// padding per side asks for 64, or 50 when the parent offers at most 50. EXACTLY and
		// UNSPECIFIED specs pass through unchanged, as does every spec when there is no
		// background.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST && thumbBgDrawable != null) {
			int desiredWidth = thumbBgDrawable.getIntrinsicWidth();
			desiredWidth += (getPaddingLeft() + getPaddingRight());
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			if (widthSize > 0 && desiredWidth > widthSize) {
				desiredWidth = widthSize;
			}
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
		}

		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST && thumbBgDrawable != null) {
			int desiredHeight = thumbBgDrawable.getIntrinsicHeight();
			desiredHeight += (getPaddingTop() + getPaddingBottom());
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			if (heightSize > 0 && desiredHeight > heightSize) {
				desiredHeight = heightSize;
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The guard keeps the bounds from the last valid size. Example with no padding, w = 120
		// and h = 100: size is 100 and the background starts at x = 10. The icon is 50 square at x
		// = 35, with y = 25 when centered or y = 16 after the integer division by 3.
		if (w > 0 && h > 0) {
			int horizontalWidth = w - getPaddingLeft() - getPaddingRight();
			int verticalHeight = h - getPaddingTop() - getPaddingBottom();
			int size = Math.min(horizontalWidth, verticalHeight);
			thumbBounds.set(0, 0, size, size);
			thumbBounds.offsetTo(getPaddingLeft() + (horizontalWidth - size) / 2, getPaddingTop() + (verticalHeight - size) / 2);
			thumbSrcBounds.set(0, 0, size / 2, size / 2);
			// The icon is either centered vertically or raised to the upper third
			thumbSrcBounds.offsetTo(getPaddingLeft() + (horizontalWidth - thumbSrcBounds.width()) / 2, getPaddingTop() + (verticalHeight - thumbSrcBounds.height()) / (thumbSrcCentered? 2 : 3));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view consumes nothing, so its touches go to the parent.
		if (!isEnabled()) {
			return false;
		}
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				setPressed(true);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				setPressed(false);
				invalidate();
				if (isInsideThumb(event.getX(), event.getY())) {
					notifyMenuClick(this);
				}
				break;
		}
		// Every event is consumed while enabled, including ACTION_DOWN, which keeps the rest of
		// the gesture through ACTION_UP coming to this view.
		return true;
	}

	public void setOnMenuClickListener(OnMenuClickListener listener) {
		this.menuClickListener = listener;
	}

	public void setThumbBgDrawable(ThemeBase themeBase) {
		// Does nothing when getBottomControlBackgroundName() is null. Otherwise it names the background
		// drawable resource.
		if (themeBase != null && themeBase.getBottomControlBackgroundName() != null) {
			int bgRes = getResources().getIdentifier(themeBase.getBottomControlBackgroundName(), "drawable", getContext().getPackageName());
			this.thumbBgDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), bgRes);
			this.normalColor = themeBase.getMenuIconColor();
			this.selectedColor = themeBase.getPrimaryColor();
			this.thumbSrcCentered = themeBase.isMenuIconCentered();
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			invalidate();
		}
	}


	/**
	 * A zero id is ignored and the previous icon stays; the new icon reuses the bounds already
	 * computed, so only a redraw is needed.
	 */
	public void setThumbSrcDrawable(int resId) {
		if (resId != 0) {
			this.thumbSrcDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), resId);
			invalidate();
		}
	}

	public interface OnMenuClickListener {

		void onMenuClick(View view);

	}

}
