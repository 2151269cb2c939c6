/*
 * Shows a short-lived fast-forward badge that adds up 10-second steps over a burst of presses,
 * counted from the resume position taken on the first press. Each fastForward call shows the
 * overlay, restores full opacity, raises pressCount and reschedules resetTask 600 ms ahead. When
 * presses stop, resetTask clears the burst state, fades the oval and hides the overlay. The return
 * value tells the caller whether the step still lands before the end of the current item.
 */
package app.video.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.view.OvalOverlayRightView;
import com.prisario.video.activity.VideoPlayActivity;

import app.player.AudioController;
import media.FormatUtil;
import theme.Theme;
import util.ToastUtils;

/**
 * 快进界面
 */
public class FastForwardOverlay extends BaseOverlay {
    private View rootView;
    /**
     * Number of presses in the current burst; each press counts as 10 seconds past
     * startPositionMs.
     */
    private int pressCount = 0;
    private long startPositionMs = 0;
    /**
     * True until the first press of a burst reads startPositionMs; set back by resetTask, or when
     * a burst reaches the end.
     */
    private boolean pendingStart = true;
    private TextView timeText;
    private ImageView iconImage;
    private AnimationDrawable frameAnimation;
    private OvalOverlayRightView overlayView;

    public FastForwardOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    public boolean applyTheme(Theme theme, Object item, View view) {
        return false;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected View createView() {
        rootView = activity.getLayoutInflater().inflate(R.layout.video_layout_video_overlay_fast_forward, null);
        timeText = rootView.findViewById(R.id.fast_forward_time_text);
        iconImage = rootView.findViewById(R.id.fast_forward_image);
        overlayView = rootView.findViewById(R.id.oval_over_view);
        // The image's background must be an AnimationDrawable, or this cast throws.
        frameAnimation = (AnimationDrawable) iconImage.getBackground();
        return rootView;
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    protected boolean consumesTouch() {
        return false;
    }

    /**
     * 快进
     */
    public boolean fastForward() {
        show();
        // Cancels any fade in progress and drops its listener first, so an earlier fade's end
        // callback cannot hide the overlay during a new press.
        overlayView.animate().setListener(null).cancel();
        overlayView.setAlpha(1f);
        // The first press of a burst takes the resume position as its base. Every press cancels
        // the pending reset so the count keeps growing.
        rootView.removeCallbacks(resetTask);
        if (pendingStart) {
            pendingStart = false;
            startPositionMs = AudioController.getInstance().getResumePosition();
        } else if (resetTask != null) {
            rootView.removeCallbacks(resetTask);
        }
        pressCount++;
        boolean fast = true;
        String text;
        // Example: start 50000 ms, duration 80000 ms. Press 1 gives 60000 and shows
        // formatTime(10000). Press 3 gives 80000, which reaches the duration, so the text shows
        // the remaining 30000 ms, the burst restarts and false is returned.
        if (startPositionMs + pressCount * 10 * 1000 >= AudioController.getInstance()
                .getCurrentItem().getDuration()) {
            text = "[+"
                    + FormatUtil
                    .formatTime(AudioController.getInstance()
                            .getCurrentItem().getDuration() - startPositionMs) + "]";
            ToastUtils.showToast(activity, R.string.video_play_fast_end);
            pressCount = 0;
            pendingStart = true;
            fast = false;
        } else {
            text = "[+" + FormatUtil.formatTime(pressCount * 10 * 1000) + "]";
        }
        timeText.setText(text);
        if (frameAnimation != null) {
            frameAnimation.start();
        }
        // The callbacks were removed above, so only the latest press's reset stays pending.
        rootView.postDelayed(resetTask, 600);
        return fast;
    }

    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            pressCount = 0;
            startPositionMs = 0;
            pendingStart = true;
            // Fades to 0.1 alpha over 300 ms; the icon animation is stopped and the overlay hidden
            // only when the fade ends.
            overlayView.animate().alpha(0.1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (frameAnimation != null) {
                        frameAnimation.stop();
                    }
                    hide();
                }
            });
        }
    };

}
