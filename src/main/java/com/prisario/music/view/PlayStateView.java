/*
 * Draws a small equalizer of vertical bars that bounce while running and freeze when paused.
 * computeLayout turns the view size and bar count into line segments, a self-reposting runnable
 * moves each bar's top every 30 ms, and onDraw renders the segments. While attached, the view
 * registers with the shared AudioController, whose onEnabledChanged callback pauses or resumes it,
 * and takes its color from the current theme.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.playback.AudioController;

import com.prisario.music.entity.Music;

import util.DensityUtil;

import dialog.MusicListener;

import theme.Theme;
import app.theme.ThemeManager;

public class PlayStateView extends View implements MusicListener {

    private final float strokeWidth;
    /**
     * Holds four floats per bar (start x, top y, end x, bottom y) as Canvas.drawLines expects.
     * Only the top y at index 4i+1 moves, and it stays between the top padding and that bar's
     * bottom.
     */
    private float[] lines;
    private int barCount = 4;
    private int color = 0xFFF0F0F0;
    private Paint paint;
    private float speed;
    /**
     * true means the bar's top is rising (y decreasing). The flag flips when the top reaches the
     * padding edge or falls back to the bottom.
     */
    private boolean[] directions;
    private boolean paused = true;
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing before reposting keeps a single pending tick, so a tick posted by
            // refreshAnimation and the scheduled one never stack.
            removeCallbacks(this);
            postDelayed(this, 30);
            // lines and directions stay null until the view has a positive size, so ticks that run
            // earlier only reschedule.
            if (directions == null) return;
            for (int i = 0; i < barCount; ++i) {
                if (directions[i]) {
                    lines[4 * i + 1] -= speed;
                    if (lines[4 * i + 1] <= getPaddingTop()) {
                        lines[4 * i + 1] = getPaddingTop();
                        directions[i] = false;
                    }
                } else {
                    lines[4 * i + 1] += speed;
                    if (lines[4 * i + 1] >= lines[4 * i + 3]) {
                        lines[4 * i + 1] = lines[4 * i + 3];
                        directions[i] = true;
                    }
                }
            }
            invalidate();
        }
    };
    private boolean visible = true;

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = DensityUtil.dp2px(context, 3f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
    }

    private void computeLayout(int w, int h) {
        if (w <= 0 || h <= 0) return;
        lines = new float[4 * barCount];
        directions = new boolean[barCount];
        // The horizontal space left after strokes and padding is split equally, and each bar is
        // centred in its slot. With width 100, no padding, 4 bars and a 9 px stroke, interval is
        // (100 - 36) / 4 = 16, giving x at 12.5, 37.5, 62.5 and 87.5.
        float interval = (w - strokeWidth * barCount - getPaddingLeft() - getPaddingRight()) / barCount;
        // At a twelfth of the content height per tick, a bar crosses its full range in about 12
        // ticks.
        speed = (h - getPaddingTop() - getPaddingBottom()) / 12f;
        float x = getPaddingLeft() + interval / 2 + strokeWidth / 2f, y = h - getPaddingBottom();
        boolean direction = false;
        // Starting heights step by 1/barCount and wrap past 1, so for 4 bars they are 0.8, 0.05,
        // 0.3 and 0.55. Directions alternate starting with rising, which puts the bars out of
        // phase.
        float height = 0.8f;

        for (int i = 0; i < barCount; ++i) {
            lines[i * 4] = x;
            lines[i * 4 + 1] = y - (h - getPaddingTop() - getPaddingBottom()) * height;
            lines[i * 4 + 2] = x;
            lines[i * 4 + 3] = y;
            x += interval + strokeWidth;
            direction = !direction;
            directions[i] = direction;
            height += 1f / barCount;
            if (height > 1f) height -= 1f;
        }
    }

    private void refreshAnimation() {
        removeCallbacks(tickRunnable);
        if (visible && !paused) {
            post(tickRunnable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // Syncing the play state on every attach also restarts the ticks removed in
            // onDetachedFromWindow.
            setPaused(!AudioController.getInstance().isPlaying());
            applyTheme(ThemeManager.getInstance().getCurrentTheme());
            AudioController.getInstance().addListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            removeCallbacks(tickRunnable);
            AudioController.getInstance().removeListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLines(lines, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        computeLayout(w, h);
    }

    public void setColor(int color) {
        if (this.color == color) return;
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    public void setNum(int count) {
        if (barCount == count) return;
        if (count >= 2) {
            this.barCount = count;
            computeLayout(getWidth(), getHeight());
            invalidate();
        } else {
            throw new IllegalArgumentException("illegal num in PlayStateView!");
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        refreshAnimation();
    }

    /**
     * Overloads View.setVisibility(int) and also records the flag refreshAnimation checks, so a
     * hidden view stops ticking.
     */
    public void setVisibility(boolean visible) {
        this.visible = visible;
        setVisibility(visible ? VISIBLE : GONE);
        refreshAnimation();
    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public void onMusicChanged(Music music) {

    }

    @Override
    public void onPositionChanged(int position) {

    }

    @Override
    public void onObjectChanged(Object object) {

    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        setPaused(!enabled);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void applyTheme(Theme theme) {
        setColor(theme.getThemeColor());
    }
}
