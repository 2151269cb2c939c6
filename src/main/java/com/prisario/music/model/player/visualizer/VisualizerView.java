/*
 * Draws live audio data through a swappable renderer. While attached to a window it listens to
 * VisualizerTimer, and each data callback hands the FFT and level arrays to the renderer, then
 * queues a redraw. onSizeChanged stores the padded content area in bounds and passes it to the
 * renderer. Drawing is skipped until bounds is non-empty. Switching renderers releases the old one
 * and gives the new one the stored bounds.
 */
package com.prisario.music.model.player.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.audio.effect.VisualizerTimer;

import app.visualizer.RadialLineRenderer;
import app.visualizer.RingPulseRenderer;
import app.visualizer.VisualizerRenderer;
import app.visualizer.BarRenderer;
import app.visualizer.BarRenderer2;

public class VisualizerView extends View implements VisualizerTimer.VisualizerListener, View.OnClickListener {

    /**
     * Padded content area, shared with the renderer. It stays empty until the first non-empty
     * size, which holds back onDraw and the bounds handoff in setRender.
     */
    private final Rect bounds = new Rect();
    private VisualizerRenderer render;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        render = new BarRenderer2(this);
        setOnClickListener(this);
    }

    /**
     * Type ids 0 to 3 map to renderers. Any other id returns null, which setType ignores.
     */
    private VisualizerRenderer createRender(int id) {
        switch (id) {
            case 0:
                return new BarRenderer2(this);
            case 1:
                return new RadialLineRenderer(this);
            case 2:
                return new BarRenderer(this);
            case 3:
                return new RingPulseRenderer(this);
        }
        return null;
    }

    @Override
    public void onActiveChanged(boolean active) {
        if (render != null) {
            render.onActiveChanged(active);
        }
    }

    @Override
    public void onDataAvailable(float[] fftData, float[] levelData) {
        if (render != null) {
            render.onDataAvailable(fftData, levelData);
            // postInvalidate can be called off the UI thread, so the redraw is queued whichever
            // thread delivers the data.
            postInvalidate();
        }
    }

    public int getType() {
        // Relies on a renderer being set; the constructor installs one.
        return render.getType();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listening lasts only while attached and is paired with the removal in
        // onDetachedFromWindow.
        VisualizerTimer.addListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VisualizerTimer.removeListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (render != null && !bounds.isEmpty()) {
            render.onDraw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        // With width 300, height 200 and padding 10 on each side, this gives Rect(10, 10, 290,
        // 190). If padding uses up the whole size, the rect is empty and the previous bounds are
        // kept.
        Rect rect = new Rect(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        if (render != null && !rect.isEmpty()) {
            this.bounds.set(rect);
            this.render.setBounds(this.bounds);
        }
    }

    public void setRender(VisualizerRenderer renderer) {
        if (this.render != null) {
            // The outgoing renderer is released before it is replaced.
            this.render.release();
        }
        this.render = renderer;
        // Before the first sizing, the new renderer gets its bounds later from onSizeChanged.
        if (!this.bounds.isEmpty()) {
            this.render.setBounds(this.bounds);
            postInvalidate();
        }
    }

    public void setType(int type) {
        VisualizerRenderer renderer = createRender(type);
        if (renderer != null) {
            setRender(renderer);
        }
    }
}
