/*
 * The constructor builds a bar of three text buttons near the top and starts hidden. Each click
 * reads the playback position from the controller, updates the points or the switch, and refresh
 * rewrites the labels from the controller's values. While attached, the view follows progress
 * events and seeks back to A once progress reaches B with the repeat on. Making the view visible
 * refreshes the labels.
 */
package com.prisario.video.mode.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.model.IndexHolder;
import app.player.AudioController;
import bus.EventBus;
import bus.Subscribe;
import media.FormatUtil;
import util.DensityUtil;
import util.ToastUtils;

/**
 * The A-B repeat bar. "A" marks the start point and "B" the end point at the playback position;
 * once B lies after A, the repeat is on and playback jumps back to A whenever it reaches B. The
 * close button turns the repeat off and hides the bar. The points are kept by the AudioController
 * (its stop position is A, its sleep-left value B, and its shuffle flag the repeat switch).
 */
public class VideoABView extends FrameLayout implements View.OnClickListener {
    private final TextView pointA;
    private final TextView pointB;
    private final TextView close;

    public VideoABView(Context context) {
        this(context, null);
    }

    public VideoABView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        pointA = addButton(bar, context.getString(R.string.video_ab_point_a));
        pointB = addButton(bar, context.getString(R.string.video_ab_point_b));
        close = addButton(bar, context.getString(R.string.video_ab_close));
        // The bar is centred horizontally, 72 dp below the top of the view.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.topMargin = DensityUtil.dp2px(context, 72f);
        addView(bar, params);
        setVisibility(GONE);
        refresh();
    }

    private TextView addButton(LinearLayout bar, String text) {
        TextView button = new TextView(getContext());
        int padding = DensityUtil.dp2px(getContext(), 12f);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setTextColor(0xFFFFFFFF);
        button.setText(text);
        button.setOnClickListener(this);
        bar.addView(button);
        return button;
    }

    private void refresh() {
        AudioController controller = AudioController.getInstance();
        pointA.setText(getContext().getString(R.string.video_ab_point_a) + " " + FormatUtil.formatTime(controller.getStopPosition()));
        // B shows --:-- while the repeat is off, even if a B value is stored.
        pointB.setText(getContext().getString(R.string.video_ab_point_b) + " " + (controller.isShuffleEnabled() ? FormatUtil.formatTime(controller.getSleepLeft()) : "--:--"));
    }

    @Override
    public void onClick(View v) {
        AudioController controller = AudioController.getInstance();
        // Both points are taken from the controller's resume position at the moment of the click.
        int position = controller.getResumePosition();
        if (v == pointA) {
            // Setting A turns the repeat off, so a new B must be set after it.
            controller.setShuffleEnabled(false);
            controller.setStopPosition(position);
        } else if (v == pointB) {
            // B must lie strictly after A: with A at 30000, a B at 30000 is refused with a toast,
            // and the early return leaves the labels unchanged.
            if (position <= controller.getStopPosition()) {
                ToastUtils.show(getContext(), R.string.video_ab_point_b_error);
                return;
            }
            controller.setSleepLeft(position);
            controller.setShuffleEnabled(true);
            // Playback jumps to A right away, so the repeat starts from its beginning.
            controller.seekTo(controller.getStopPosition(), false);
        } else if (v == close) {
            controller.setShuffleEnabled(false);
            setVisibility(GONE);
        }
        refresh();
    }

    @Subscribe
    public void onMusicProgressChanged(IndexHolder holder) {
        AudioController controller = AudioController.getInstance();
        // With A at 10000 and B at 25000, a progress event at 25000 or later seeks back to 10000.
        if (controller.isShuffleEnabled() && holder.getIndex() >= controller.getSleepLeft()) {
            controller.seekTo(controller.getStopPosition(), false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the unregister on detach, so a detached bar stops seeking.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The check skips refresh when setVisibility runs before the buttons exist.
        if (visibility == VISIBLE && pointA != null) {
            refresh();
        }
    }
}
