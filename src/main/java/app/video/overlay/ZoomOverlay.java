/*
 * Shows a brief label over the video for a zoom percentage or other text, on a transparent
 * background that does not close on touch. Each call restarts a 500 ms timer, after which the
 * label hides.
 */
package app.video.overlay;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.video.activity.VideoPlayActivity;

import theme.Theme;

public class ZoomOverlay extends BaseOverlay {
    private TextView scaleText;
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            onHide();
        }
    };

    public ZoomOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(R.layout.video_layout_video_overlay_zoom, null);
        scaleText = view.findViewById(R.id.tv_scale);
        return view;
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(0);
    }

    /**
     * Touches do not dismiss this label; it hides only on its timer.
     */
    @Override
    protected boolean isTouchDismissible() {
        return false;
    }

    /**
     * Removing the pending hide before posting a new one makes the 500 ms count from the latest
     * call.
     */
    public void showText(String text) {
        show();
        scaleText.setText(text);
        if (hideTask != null) {
            scaleText.removeCallbacks(hideTask);
        }
        // Plain text uses 36sp and scales use 56sp.
        scaleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36.0f);
        scaleText.postDelayed(hideTask, 500);
    }

    @SuppressLint("SetTextI18n")
    public void showScale(float scale) {
        show();
        // Scale is shown as a truncated percentage: 1.5 gives "150%", 0.333 gives "33%".
        scaleText.setText(((int) (100.0f * scale)) + "%");
        if (hideTask != null) {
            scaleText.removeCallbacks(hideTask);
        }
        scaleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56.0f);
        scaleText.postDelayed(hideTask, 500);
    }
}
