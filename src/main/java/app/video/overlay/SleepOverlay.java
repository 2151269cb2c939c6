/*
 * Covers the screen with an opaque black background; a tap anywhere on it hides the overlay, and
 * hiding it while it is visible shows the sleep_close toast.
 */
package app.video.overlay;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.video.activity.VideoPlayActivity;

import theme.Theme;
import util.ToastUtils;

public class SleepOverlay extends BaseOverlay implements View.OnClickListener {

    public SleepOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    public boolean applyTheme(Theme theme, Object item, View view) {
        return false;
    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(R.layout.video_overlay_sleep, null);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void hide() {
        // The toast shows only when the overlay was visible, so repeated hide calls stay silent.
        if (isShowing()) {
            ToastUtils.showToast(activity, R.string.sleep_close);
        }
        super.hide();
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(0xFF000000);
    }

    @Override
    protected boolean consumesTouch() {
        return false;
    }

    @Override
    public void onClick(View v) {
        this.hide();
    }
}
