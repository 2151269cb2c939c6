/*
 * Builds the swipe tip from the volume-tip layout, with a brightness icon, a 0–100 bar and a
 * percent label. The bar shows the theme colour over a half-transparent white track. The player
 * calls scroll with each step. Each call shows the tip, adds the step to the level
 * BrightnessHelper reports and writes the sum back through applyBrightness. It then reads the
 * level again to fill in the bar and label.
 */
package overlay;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.VideoPlayActivity;

import app.theme.ThemeManager;
import app.video.overlay.BaseOverlay;
import app.video.overlay.BrightnessHelper;
import theme.Theme;
import util.DensityUtil;
import util.DrawableUtil;

/**
 * The brightness tip shown while the user swipes on the left of the player: a scroll changes the
 * window brightness by its share of the screen height, and the tip shows the new level in
 * percent.
 */
public class BrightnessOverlay extends BaseOverlay {
    private TextView valueText;
    private SeekBar levelBar;

    public BrightnessOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(R.layout.video_player_volume_tip, null);
        ImageView iconView = view.findViewById(R.id.video_play_tip_image);
        iconView.setImageResource(R.drawable.vector_tempo_bright);
        valueText = view.findViewById(R.id.video_play_tip_text);
        levelBar = view.findViewById(R.id.video_play_tip_progress);
        // A max of 100 matches the whole-number percent that scroll puts on the bar.
        levelBar.setMax(100);
        int dp = DensityUtil.dp2px(activity, 5f);
        // 0x80FFFFFF is white at about half alpha, used for the track; the corner radius is 5dp
        // converted to pixels.
        Drawable drawable = DrawableUtil.createRoundDrawable(0x80FFFFFF, ThemeManager.getInstance().getTheme().getColor(), dp);
        levelBar.setProgressDrawable(drawable);
        return view;
    }

    @Override
    protected int getLayoutWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getLayoutHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected boolean consumesTouch() {
        return false;
    }

    /**
     * A positive delta brightens.
     */
    public void scroll(float delta) {
        show();
        applyBrightness(activity, BrightnessHelper.getBrightness(activity) + delta);
        // The level is read back after it is set, not taken from the sum; for example, a level of
        // 0.456 gives Math.round(45.6) = 46, shown as 46%.
        int percent = Math.round(BrightnessHelper.getBrightness(activity) * 100);
        levelBar.setProgress(percent);
        valueText.setText(percent + "%");
    }

    public void applyBrightness(Activity activity, float brightness) {
        BrightnessHelper.setBrightness(activity, brightness);
    }
}
