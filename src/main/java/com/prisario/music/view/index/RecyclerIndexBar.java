/*
 * View that hosts one of two renderers, a letter index or a fast-scroll thumb. setLetters and
 * setFastScrollListener choose the renderer, and only that one gets a callback. Drawing, touches
 * and scroll animation go to the current renderer, while size changes reach both. The bar draws
 * only while allowShown and layerVisible are both true. showOnScroll sets layerVisible, and a
 * 3-second hide timer clears it. The timer is held off while a finger is down and restarted when
 * it lifts.
 */
package com.prisario.music.view.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import ui.widget.IndexLetter;

/**
 * 一个显示索引和快速滚动的 View
 */
public class RecyclerIndexBar extends View {
    private boolean layerVisible = false;
    private boolean allowShown = true;
    private boolean touching = false;
    /**
     * Turns the bar off when the hide timer fires.
     */
    private final Runnable hideRunnable = () -> setLayerVisible(false);
    private final LetterListDrawer letterDrawer;
    private final FastScrollThumbDrawer thumbDrawer;
    private IndexBarRenderer<?> currentDrawer;

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        letterDrawer = new LetterListDrawer(this);
        // The 0x1affffff background is white at low alpha.
        letterDrawer.setColors(0x1affffff, Color.WHITE, Color.BLUE);
        thumbDrawer = new FastScrollThumbDrawer(this);
        thumbDrawer.setColors(0x1affffff, Color.TRANSPARENT, Color.BLUE);
        currentDrawer = letterDrawer;
    }

    private void scheduleHide() {
        // The timer starts only when it can matter: the bar is showing, allowed, and not being
        // touched.
        if (layerVisible && allowShown && !touching) {
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, 3000);
        }
    }

    private void setLayerVisible(boolean visible) {
        if (layerVisible == visible)
            return;
        layerVisible = visible;
        invalidate();
        scheduleHide();
    }

    private void setAllowShown(boolean allow) {
        if (allowShown == allow)
            return;
        allowShown = allow;
        invalidate();
        scheduleHide();
    }

    /**
     * Clearing both callbacks means no further selections reach the caller. A later setLetters or
     * setFastScrollListener allows the bar to show again.
     */
    public void hide() {
        setAllowShown(false);
        letterDrawer.setCallback(null);
        thumbDrawer.setCallback(null);
    }

    public boolean isAllowShown() {
        return allowShown;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Forwarding this drives the letter list's auto-scroll animation.
        currentDrawer.computeScroll();
    }

    public void showOnScroll(int scrollState) {
        // The idle scroll state (0) does not reveal the bar.
        if (!allowShown || touching || scrollState == 0)
            return;
        setLayerVisible(true);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 3000);
    }

    public void setColors(int background, int textColor, int pressedColor) {
        letterDrawer.setColors(background, textColor, pressedColor);
        thumbDrawer.setColors(background, textColor, pressedColor);
    }

    public void setFastScrollListener(SelectionCallback<Float> listener) {
        thumbDrawer.setCallback(listener);
        letterDrawer.setCallback(null);
        // Switching renderers also clears touching, so a gesture that was cut off cannot keep the
        // hide timer held off.
        currentDrawer = thumbDrawer;
        touching = false;
        setAllowShown(true);
    }

    public void setLetters(List<IndexLetter> letters, SelectionCallback<IndexLetter> listener) {
        letterDrawer.setLetters(letters);
        letterDrawer.setCallback(listener);
        thumbDrawer.setCallback(null);
        currentDrawer = letterDrawer;
        touching = false;
        setAllowShown(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        letterDrawer.setAttached(true);
        thumbDrawer.setAttached(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        letterDrawer.setAttached(false);
        thumbDrawer.setAttached(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (allowShown && layerVisible) {
            currentDrawer.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height leaves the previous bounds in place.
        if (w > 0 && h > 0) {
            letterDrawer.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
            thumbDrawer.updateBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While hidden, touches are not consumed and go to the views behind the bar.
        if (!layerVisible || !allowShown)
            return false;
        // Each event cancels the pending hide. The timer starts again only on UP or CANCEL.
        removeCallbacks(hideRunnable);
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            touching = true;
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
            postDelayed(hideRunnable, 3000);
        }
        // The renderer's result decides whether this view keeps receiving the gesture. A false on
        // DOWN ends it.
        return currentDrawer.onTouch(event);
    }

    public void setCurrentLetter(IndexLetter letter) {
        letterDrawer.setCurrentLetter(letter);
        // Restarts the hide timer, but does not make a hidden bar visible.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 3000);
    }

    public void setFastScrollPercent(float percent) {
        thumbDrawer.setPercent(percent);
    }

    /**
     * Receives the chosen value: a letter from the letter index, or a 0 to 1 fraction from the
     * thumb.
     */
    public interface SelectionCallback<E> {
        void onSelected(E item);
    }
}
