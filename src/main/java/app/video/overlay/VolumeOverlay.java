/*
 * Shows a short-lived volume tip and sets the volume on a 0 to 30 scale: 0 to 15 go straight to
 * AudioHelper, and 16 to 30 hold the system volume at 15 and add a boost through
 * VolumeBoostController. adjustVolume rebuilds the current level from both, steps it by one and
 * hands it to showVolume, which updates the label, bar, icon and volume and hides the tip 700 ms
 * later. The volume listener is attached in register and removed in unregister.
 */
package app.video.overlay;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.VideoPlayActivity;

import app.model.CountHolder;
import app.playback.AudioHelper;
import bus.EventBus;
import media.MediaDbUtils;
import app.audio.VolumeBoostController;
import theme.Theme;
import app.theme.ThemeManager;
import util.DensityUtil;
import math.RangeUtil;

public class VolumeOverlay extends BaseOverlay {
    private ImageView iconView;
    private TextView valueText;
    private SeekBar volumeSeekBar;
    // Posts each volume change that AudioHelper receives to the video views that show the volume.
    private final AudioHelper.VolumeListener volumeListener = () -> EventBus.getDefault().post(CountHolder.of(AudioHelper.getInstance().getVolume()));
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            onHide();
        }
    };

    public VolumeOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    private void updateIcon(int level) {
        // Any level above 15 picks the boosted icon.
        int iconResource = iconResource(level, level > 15);
        if (iconResource != 0) {
            iconView.setImageResource(iconResource);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    private void updateProgressDrawable(boolean boosted) {
        int dp = DensityUtil.dp(activity, 5.0f);
        // Normal and boosted levels use different color pairs; the boosted pair puts the theme
        // color first.
        Drawable normalDrawable = MediaDbUtils.createBackgroundDrawable(-2130706433, ThemeManager.getInstance().getTheme().getColor(), dp);
        Drawable boostDrawable = MediaDbUtils.createBackgroundDrawable(ThemeManager.getInstance().getTheme().getColor(), -42183, dp);
        Drawable drawable = normalDrawable;
        if (boosted) {
            drawable = boostDrawable;
        }
        volumeSeekBar.setProgressDrawable(drawable);
    }

    /**
     * E.g. level 21 sets the system volume to 15 and boost 6/15 = 0.4 with boost enabled; level 10
     * sets 10 and turns boost off at 0.
     */
    private void applySystemVolume(int level) {
        // levels above 15 keep the system volume at maximum and add boost
        if (level > 15) {
            AudioHelper.getInstance().setVolume(15);
            VolumeBoostController.getInstance().setBoost(((float) (level - 15)) / 15.0f, true);
            VolumeBoostController.getInstance().setBoostEnabled(true, true);
            return;
        }
        AudioHelper.getInstance().setVolume(level);
        VolumeBoostController.getInstance().setBoost(0.0f, true);
        VolumeBoostController.getInstance().setBoostEnabled(false, true);
    }

    @Override
    public void register() {
        AudioHelper.getInstance().addVolumeListener(volumeListener);
    }

    @Override
    public void unregister() {
        AudioHelper.getInstance().removeVolumeListener(volumeListener);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Bar range 0 to 15, shared by the normal range and the boost part, which showVolume shows
        // as level minus 15.
        volumeSeekBar.setMax(15);
        volumeSeekBar.setProgress(AudioHelper.getInstance().getVolume());
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(R.layout.video_player_volume_tip, null);
        iconView = view.findViewById(R.id.video_play_tip_image);
        valueText = view.findViewById(R.id.video_play_tip_text);
        volumeSeekBar = view.findViewById(R.id.video_play_tip_progress);
        volumeSeekBar.setProgressDrawable(createVolumeDrawable());
        view.setBackgroundColor(0xFFFF0000);
        return view;
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    protected int getLayoutWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getLayoutHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void adjustVolume(boolean up) {
        show();
        // Removing the pending hide first means repeated presses keep the tip up until 700 ms
        // after the last one.
        if (hideTask != null) {
            volumeSeekBar.removeCallbacks(hideTask);
        }
        int volume = AudioHelper.getInstance().getVolume();
        float boost = VolumeBoostController.getInstance().getBoost();
        // At a system volume of 15 the boost is added back: boost 0.4 gives 15 + 6 = 21, so one
        // press up gives 22.
        if (volume == 15) {
            volume = (int) (((float) volume) + (15.0f * boost));
        }
        volume = up ? volume + 1 : volume - 1;
        // Clamped to 0..30, so pressing down at 0 stays at 0 and pressing up at 30 stays at 30.
        showVolume(RangeUtil.clamp(volume, 0, 30));

    }

    /**
     * Boosted wins over level; otherwise any level above 0 uses the middle icon and 0 the lowest.
     */
    protected int iconResource(float volume, boolean boosted) {
        if (boosted) {
            return R.drawable.video_ic_player_volume_dialog_3;
        }
        if (volume > 0.0f) {
            return R.drawable.video_ic_player_volume_dialog_2;
        }
        return R.drawable.video_ic_player_volume_dialog_1;
    }

    protected Drawable createVolumeDrawable() {
        int dp = DensityUtil.dp(activity, 5.0f);
        return MediaDbUtils.createBackgroundDrawable(-2130706433, ThemeManager.getInstance().getTheme().getColor(), dp);
    }

    public void showVolume(int level) {
        String label;
        // Level 20 gives "<label>:15  +5" and the color span covers the last four characters, "
        // +5"; level 25 ends in "  +10", so the span covers " +10".
        if (level > 15) {
            label = activity.getString(R.string.video_cl_volume_boost);
            int boost = level - 15;
            String text = label + ":15  +" + boost;
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(-42183), text.length() - 4, text.length(), Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
            valueText.setText(spannableStringBuilder);
            volumeSeekBar.setProgress(level - 15);
            updateProgressDrawable(true);
        } else {
            label = activity.getString(R.string.video_cl_volume) + ":" + level;
            valueText.setText(label);
            volumeSeekBar.setProgress(level);
            updateProgressDrawable(false);
            // For normal levels the system volume is set here and again by applySystemVolume
            // below, which also turns the boost off.
            AudioHelper.getInstance().setVolume(level);
        }
        updateIcon(level);
        applySystemVolume(level);
        volumeSeekBar.postDelayed(hideTask, 700);
    }
}
