/*
 * Forwards measuring, size changes, drawing and touch, each with the view's padding, to a
 * RotateBase created as an ArcRotate. The view itself keeps only the listener and a toast, which
 * it exposes through getters. The constructor builds a default grey oval knob. setStyleType swaps
 * in a new ArcRotate built from the theme's images and colours and lays it out at once at the
 * current size. isPressed reports the rotate's touching state rather than the view's own.
 */
package com.prisario.music.view.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.rotate.ArcRotate;
import app.rotate.OnRotateChangedListener;
import app.rotate.RotateBase;
import app.theme.ThemeBase;
import util.DensityUtil;

/**
 * Dial of 0..100 (the player's volume knob): turning a finger around its centre changes the
 * progress, drawn by an ArcRotate as a knob inside an arc. The theme supplies the knob images and
 * the arc colours.
 */
public class RotateView extends View {

    /**
     * Replaced by setStyleType; every callback goes to whichever instance is current.
     */
    private RotateBase rotate;
    private OnRotateChangedListener listener;
    private Toast customToast;
    /**
     * Default thumb, a 64dp grey circle. It is reused as the thumb when the theme supplies fewer
     * than two images.
     */
    private final GradientDrawable knob = new GradientDrawable();

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        knob.setShape(GradientDrawable.OVAL);
        knob.setColor(0xFF9E9E9E);
        int size = DensityUtil.dpToPx(context, 64);
        knob.setSize(size, size);
        rotate = createRotate(knob, 0x33808080, 0xFF3F80FF, null);
    }

    private ArcRotate createRotate(Drawable thumb, int trackColor, int progressColor, int[] gradient) {
        return new ArcRotate(getContext(), DensityUtil.dpToPx(getContext(), 3), DensityUtil.dpToPx(getContext(), 12),
                thumb, trackColor, progressColor, progressColor, gradient);
    }

    /**
     * Replaces the knob and arc with the theme's; the progress starts over at 0 and is set again
     * by the caller.
     */
    public void setStyleType(ThemeBase theme) {
        int[] ids = theme.getDrawableIds();
        Drawable thumb;
        // Two images are needed: ids[0] for the resting knob and ids[1] for the activated knob.
        if (ids != null && ids.length >= 2) {
            StateListDrawable states = new StateListDrawable();
            // A StateListDrawable uses the first state set that matches, and the empty set matches
            // everything. So the activated entry must be added before the fallback, or it would
            // never show.
            states.addState(new int[]{android.R.attr.state_activated}, ContextCompat.getDrawable(getContext(), ids[1]));
            states.addState(new int[0], ContextCompat.getDrawable(getContext(), ids[0]));
            thumb = states;
        } else {
            thumb = knob;
        }
        // Translucent white track on dark themes, translucent black on light ones.
        int track = theme.isDarkTheme() ? 0x33FFFFFF : 0x33000000;
        rotate = createRotate(thumb, track, theme.getAccentColor(), null);
        // onSizeChanged fires only when the size changes, so the new rotate would stay unlaid-out
        // at an unchanged size without this call.
        rotate.layout(getWidth(), getHeight(), getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        requestLayout();
        invalidate();
    }

    public void setProgress(int progress) {
        rotate.setProgress(progress, this);
    }

    public void setOnRotateChangedListener(OnRotateChangedListener listener) {
        this.listener = listener;
    }

    public OnRotateChangedListener getOnRotateChangedListener() {
        return listener;
    }

    /**
     * The dial's kind: 0 is the plain arc dial, which shows no value toast.
     */
    public int getRotateType() {
        return 0;
    }

    public Toast getCustomToast() {
        if (customToast == null) {
            // Created on first request with empty text, then the same Toast is returned each time.
            customToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
        }
        return customToast;
    }

    @Override
    public boolean isPressed() {
        return rotate.isTouching();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The rotate turns the parent's specs and the padding into a width and height spec;
        // super.onMeasure then applies them.
        int[] specs = rotate.measure(widthMeasureSpec, heightMeasureSpec, 0, 0,
                getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        super.onMeasure(specs[0], specs[1]);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rotate.layout(w, h, getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rotate.draw(canvas, rotate.isTouching());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view consumes no touches, so events pass to the parent.
        return isEnabled() && rotate.onTouchEvent(event, this);
    }
}
