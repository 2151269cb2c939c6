/*
 * Draws an equalizer on/off switch in two pieces: a state drawable for the toggle track and an
 * optional dot placed to its right. In onDraw both pieces take the selected or normal state from
 * isSelected. The dot is also tinted with selectColor when selected. onSizeChanged sizes the track
 * from the view's height and places the dot after it, so callers only set the drawables and the
 * view redraws itself.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import audio.mediaplayer.ipod.musicplayer.R;

import app.ui.util.ColorUtils;
import util.DensityUtil;

public class EqualizerToggleButton extends SelectBox {

    private Drawable toggleDrawable;
    private Drawable toggleDotDrawable;
    private int dotSize;
    private int dotMargin;
    /**
     * Tint for the selected dot, replaced in the constructor by a color resource. A value of -1,
     * which equals Color.WHITE, skips the tint in setSelected and setToggleDotDrawable.
     */
    private int selectColor = Color.WHITE;
    private Rect toggleBounds = new Rect();
    private Rect dotBounds = new Rect();

    public EqualizerToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectColor = getResources().getColor(R.color.color_theme);
        toggleDrawable = ColorUtils.createStateDrawable(getContext(), new int[]{R.drawable.equalizer_toggle_off, R.drawable.equalizer_toggle_on});
        dotSize = DensityUtil.dp(context, 12);
        dotMargin = DensityUtil.dp(context, 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (toggleDrawable != null) {
            toggleDrawable.setBounds(toggleBounds);
            toggleDrawable.setState(isSelected() ? ColorUtils.STATE_SELECTED : ColorUtils.STATE_NORMAL);
            toggleDrawable.draw(canvas);
        }
        if (toggleDotDrawable != null) {
            toggleDotDrawable.setBounds(dotBounds);
            toggleDotDrawable.setState(isSelected() ? ColorUtils.STATE_SELECTED : ColorUtils.STATE_NORMAL);
            toggleDotDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The track is 1.55 times as wide as the view is tall: for h = 40 it spans 0 to 62, and
        // the dot starts dotMargin after it, centered vertically at (40 - dotSize) / 2.
        toggleBounds.set(0, 0, (int) (h * 1.55f), h);

        dotBounds.set(0, 0, dotSize, dotSize);
        dotBounds.offsetTo(toggleBounds.right+dotMargin, (h - dotBounds.height()) / 2);
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
        if (toggleDotDrawable != null) {
            // The filter is cleared when not selected, so the dot shows its own colors.
            toggleDotDrawable.setColorFilter(isSelected() ? new LightingColorFilter(selectColor, 1) : null);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The filter is set before super.setSelected so the redraw caused by the selection change
        // already uses it.
        if (toggleDotDrawable != null && selectColor != -1) {
            toggleDotDrawable.setColorFilter(selected ? new LightingColorFilter(selectColor, 1) : null);
        }
        super.setSelected(selected);
    }

    public void setToggleDotDrawable(Drawable toggleDotDrawable) {
        this.toggleDotDrawable = toggleDotDrawable;
        if (this.toggleDotDrawable != null && selectColor != -1) {
            this.toggleDotDrawable.setColorFilter(isSelected() ? new LightingColorFilter(selectColor, 1) : null);
        }
        // postInvalidate lets these setters be called off the UI thread.
        postInvalidate();
    }

    public void setToggleDrawable(Drawable toggleDrawable) {
        this.toggleDrawable = toggleDrawable;
        postInvalidate();
    }

}
