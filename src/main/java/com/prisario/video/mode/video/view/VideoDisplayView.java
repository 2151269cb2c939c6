/*
 * position starts from the controller's resume position on attach and then follows each progress
 * event. onDraw divides it by the current item's duration and fills that fraction of the width
 * with a bar lineHeight tall at the bottom, in the theme colour.
 */
package com.prisario.video.mode.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.model.IndexHolder;
import app.player.AudioController;
import app.theme.ThemeManager;
import bus.EventBus;
import bus.Subscribe;
import util.DensityUtil;

/**
 * The thin progress line along the bottom of the player, shown while the controls are hidden.
 * It follows the playback progress events and takes no touches.
 */
public class VideoDisplayView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int lineHeight;
    private int position;

    public VideoDisplayView(Context context) {
        this(context, null);
    }

    public VideoDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineHeight = DensityUtil.dp2px(context, 2f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting from the resume position means the line is right before the first progress
        // event arrives.
        position = AudioController.getInstance().getResumePosition();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onMusicProgressChanged(IndexHolder holder) {
        position = holder.getIndex();
        // A hidden view still tracks position but skips redrawing until it is shown.
        if (getVisibility() == VISIBLE) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int duration = AudioController.getInstance().getCurrentItem().getDuration();
        // Nothing is drawn while the duration is zero or negative, which also avoids dividing by
        // it.
        if (duration <= 0) {
            return;
        }
        // At 30000 of 120000 the fraction is 0.25, so a 1080 px wide view fills 270 px. The clamp
        // keeps a position past the duration at full width.
        float fraction = Math.max(0f, Math.min(1f, (float) position / duration));
        paint.setColor(ThemeManager.getInstance().getTheme().getColor());
        canvas.drawRect(0, getHeight() - lineHeight, getWidth() * fraction, getHeight(), paint);
    }
}
