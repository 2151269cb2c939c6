/*
 * Base type for the two things the index bar can show. Each subclass draws itself, handles the
 * bar's touches and reports a selected value of type E through the callback. The two hooks for
 * attach state and scroll animation do nothing unless overridden.
 */
package com.prisario.music.view.index;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class IndexBarRenderer<E> {
    protected final RecyclerIndexBar bar;
    protected RecyclerIndexBar.SelectionCallback<E> callback;

    protected IndexBarRenderer(RecyclerIndexBar bar) {
        this.bar = bar;
    }

    public abstract boolean onTouch(MotionEvent event);

    public abstract void draw(Canvas canvas);

    public void setAttached(boolean attached) {

    }

    public void computeScroll() {

    }

    public void setCallback(RecyclerIndexBar.SelectionCallback<E> callback) {
        this.callback = callback;
    }
}
