/*
 * Shows a rewind badge that adds up 10-second steps back from the resume position taken on the
 * first press of a burst. A pause of 500 ms after the last press fades the oval over 250 ms and
 * hides the overlay. The return value tells the caller whether the step stays above zero.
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

import com.prisario.mediaplayer.view.OvalOverlayLeftView;
import com.prisario.video.activity.VideoPlayActivity;

import app.player.AudioController;
import media.FormatUtil;
import theme.Theme;
import util.ToastUtils;

/**
 * 快退界面
 */
public class RewindOverlay extends BaseOverlay {
    private View rootView;
    /**
     * Presses in the current burst, each worth 10 seconds before startPositionMs.
     */
    private int pressCount = 0;
    private long startPositionMs = 0;
    private boolean pendingStart = true;
    private TextView timeText;
    private ImageView iconImage;
    private AnimationDrawable frameAnimation;
    private OvalOverlayLeftView overlayView;

    public RewindOverlay(VideoPlayActivity activity) {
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
        rootView = activity.getLayoutInflater().inflate(R.layout.video_layout_video_overlay_rewind, null);
        timeText = rootView.findViewById(R.id.rewind_time_text);
        iconImage = rootView.findViewById(R.id.rewind_image);
        overlayView = rootView.findViewById(R.id.oval_over_view);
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
     * 快退
     */
    public boolean rewind() {
        show();
        overlayView.animate().setListener(null).cancel();
        overlayView.setAlpha(1f);
        // The first press of a burst reads the resume position; later presses cancel the pending
        // reset so the burst goes on.
        if (pendingStart) {
            pendingStart = false;
            startPositionMs = AudioController.getInstance().getResumePosition();
        } else if (resetTask != null) {
            rootView.removeCallbacks(resetTask);
        }
        pressCount++;
        boolean rewind = true;
        String text;
        // Example: start 25000 ms. Press 2 gives 5000 and shows formatTime(20000). Press 3 gives
        // -5000, so the text shows the full 25000, a toast appears and false is returned.
        // pressCount is not cleared here, so later presses in the burst keep returning false until
        // resetTask runs.
        if (startPositionMs - pressCount * 10 * 1000 <= 0) {
            text = "[-" + FormatUtil.formatTime(startPositionMs) + "]";
            ToastUtils.showToast(activity, R.string.video_play_rewind_start);
            rewind = false;
        } else {
            text = "[-" + FormatUtil.formatTime(pressCount * 10 * 1000) + "]";
        }
        timeText.setText(text);
        if (frameAnimation != null) {
            frameAnimation.start();
        }
        // Each press posts the reset 500 ms ahead, so the badge stays up while presses keep
        // coming.
        rootView.postDelayed(resetTask, 500);
        return rewind;
    }


    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            pressCount = 0;
            startPositionMs = 0;
            pendingStart = true;
            // The icon animation stops and the overlay hides only when the fade to 0.1 alpha ends.
            overlayView.animate().alpha(0.1f).setDuration(250).setListener(new AnimatorListenerAdapter() {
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
