package app.video.overlay;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.video.activity.VideoPlayActivity;

import theme.Theme;

/**
 * Transient label for a zoom scale or short text. It has a transparent background, is not
 * dismissed by touch, and hides 500 ms after the last update.
 */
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
    public boolean applyTheme(Theme theme, Object obj, View view) {
        return false;
    }

    @Override
    protected View createView() {
        View inflate = activity.getLayoutInflater().inflate(R.layout.video_layout_video_overlay_zoom, null);
        scaleText = inflate.findViewById(R.id.tv_scale);
        return inflate;
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(0);
    }

    @Override
    protected boolean isTouchDismissible() {
        return false;
    }

    public void showText(String str) {
        show();
        scaleText.setText(str);
        // Dropping the pending hide keeps the label visible while updates keep arriving.
        if (hideTask != null) {
            scaleText.removeCallbacks(hideTask);
        }
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP; plain text uses 36sp and scales use 56sp.
        scaleText.setTextSize(2, 36.0f);
        scaleText.postDelayed(hideTask, 500);
    }

    @SuppressLint("SetTextI18n")
    public void showScale(float f) {
        show();
        // Scale as a truncated percent, for example 1.256f → "125%".
        scaleText.setText(((int) (100.0f * f)) + "%");
        if (hideTask != null) {
            scaleText.removeCallbacks(hideTask);
        }
        scaleText.setTextSize(2, 56.0f);
        scaleText.postDelayed(hideTask, 500);
    }
}
