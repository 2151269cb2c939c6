/*
 * Shows a playback-speed panel with a seek bar, step buttons and fixed presets, and applies the
 * choice to AudioController. Speed is kept as an integer in hundredths, 100 meaning 1.0x, within
 * 25 to 400, and the seek bar position is that value minus 25. Dragging the bar goes through
 * onProgressChanged; buttons go through onClick and setSpeed, which updates the player, the bar
 * and the label together. Three marker images on the bar are hidden while the thumb is over them.
 */
package app.video.overlay;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.VideoPlayActivity;

import app.player.AudioController;
import app.theme.ThemeManager;
import theme.Theme;
import settings.LayoutUtils;
import util.DensityUtil;
import util.DrawableUtil;
import util.ScreenUtils;

public class SpeedOverlay extends BaseOverlay implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private SeekBar speedSeekBar;
    /**
     * Current speed in hundredths; starts at 1.0x and is reloaded from the player in createView.
     */
    private int speedValue = 100;
    private TextView speedText;
    private ImageView bar1;
    private ImageView bar2;
    private ImageView bar3;
    private LinearLayout speedLayout;

    public SpeedOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Returns true only for the view tagged playSeekBar, after giving it a rounded progress
        // drawable and a thumb color from the theme; any other tag is reported as not handled.
        boolean handled = true;
        if ("playSeekBar".equals(tag)) {
            int color = theme.getColor();
            int dp = DensityUtil.dp(view.getContext(), 4.0f);
            ((SeekBar) view).setProgressDrawable(DrawableUtil.createRoundDrawable(1308622847, color, dp));
            ((SeekBar) view).setThumbOverlayColor(ColorStateList.valueOf(color));
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Progress 0 maps to 25, so a drag to progress 75 gives speedValue 100 and
            // setSpeed(1.0f).
            this.speedValue = progress + 25;
            AudioController.getInstance().setSpeed(((float) this.speedValue) / 100.0f);
            this.speedText.setText(formatSpeed(this.speedValue));
        }
        // The markers are updated for every change, including ones not made by the user.
        int speed = progress + 25;
        // hide the marker bar that the thumb currently covers
        if (speed > 190 && speed < 215) {
            bar2.setImageAlpha(0);
        } else {
            bar2.setImageAlpha(255);
        }
        if (speed > 286 && speed < 310) {
            bar3.setImageAlpha(0);
        } else {
            bar3.setImageAlpha(255);
        }
        if (speed <= 90 || speed >= 115) {
            bar1.setImageAlpha(255);
        } else {
            bar1.setImageAlpha(0);
        }
    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(R.layout.video_overlay_speed, null);
        speedSeekBar = view.findViewById(R.id.speed_seekbar);
        bar1 = view.findViewById(R.id.image_bar1);
        bar2 = view.findViewById(R.id.image_bar2);
        bar3 = view.findViewById(R.id.image_bar3);
        speedSeekBar.setOnSeekBarChangeListener(this);
        // The float speed is truncated to hundredths, so 1.25 becomes 125 and the bar is placed at
        // progress 100.
        speedValue = (int) (AudioController.getInstance().getSpeed() * 100.0f);
        speedSeekBar.setProgress(speedToProgress(speedValue));
        speedText = view.findViewById(R.id.tv_curr_sp);
        speedText.setText(formatSpeed(speedValue));
        view.findViewById(R.id.tv_speed1).setOnClickListener(this);
        view.findViewById(R.id.tv_speed2).setOnClickListener(this);
        view.findViewById(R.id.tv_speed3).setOnClickListener(this);
        view.findViewById(R.id.tv_speed4).setOnClickListener(this);
        view.findViewById(R.id.tv_speed5).setOnClickListener(this);
        view.findViewById(R.id.image_speed_add).setOnClickListener(this);
        view.findViewById(R.id.image_speed_sub).setOnClickListener(this);
        view.findViewById(R.id.image_speed_reset).setOnClickListener(this);
        speedLayout = view.findViewById(R.id.layout_speed_overlay);
        view.findViewById(R.id.speed_overlay_outside).setOnClickListener(this);
        // Margins depend on orientation and are set again from onConfigurationChanged.
        updateLayoutMargins(speedLayout);
        ThemeManager.getInstance().applyTheme(view, this);
        return view;
    }

    @Override
    protected boolean isTouchDismissible() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // speedLayout is null until createView has run, so a rotation before the view exists
        // changes nothing here.
        if (speedLayout != null) {
            updateLayoutMargins(speedLayout);
        }
    }

    @Override
    public void onClick(View view) {
        // Default used by reset, which breaks out with 100 and so returns to 1.0x.
        int speed = 100;
        switch (view.getId()) {
            case R.id.image_speed_add:
                // Plus adds 0.05x and stops at 4.0x; 398 plus 5 becomes 400.
                speedValue += 5;
                if (speedValue > 400) {
                    speedValue = 400;
                }
                speed = speedValue;
                break;
            case R.id.image_speed_reset:
                break;
            case R.id.image_speed_sub:
                // Minus subtracts 0.05x and stops at 0.25x; 27 minus 5 becomes 25.
                speedValue -= 5;
                if (speedValue < 25) {
                    speedValue = 25;
                }
                speed = speedValue;
                break;
            case R.id.speed_overlay_outside:
                // A tap outside the panel dismisses it without touching the speed.
                onHide();
                return;
            // Presets leave speedValue alone here; setSpeed stores the chosen value.
            case R.id.tv_speed1:
                speed = 25;
                break;
            case R.id.tv_speed2:
                speed = 100;
                break;
            case R.id.tv_speed3:
                speed = 200;
                break;
            case R.id.tv_speed4:
                speed = 300;
                break;
            case R.id.tv_speed5:
                speed = 400;
                break;
            default:
                return;
        }
        setSpeed(speed);
    }

    /**
     * Inverse of the +25 in onProgressChanged: speed 150 gives progress 125.
     */
    public int speedToProgress(int speed) {
        return speed - 25;
    }

    /**
     * Shows the speed as a decimal with a leading space: 150 gives " 1.5", 25 gives " 0.25".
     */
    public String formatSpeed(int speed) {
        return " " + (((float) speed) / 100.0f);
    }

    /**
     * Needs createView to have run, since it writes to the seek bar and the label.
     */
    public void setSpeed(int speed) {
        speedValue = speed;
        AudioController.getInstance().setSpeed(((float) speed) / 100.0f);
        speedSeekBar.setProgress(speedToProgress(speedValue));
        speedText.setText(formatSpeed(speedValue));
    }

    public void updateLayoutMargins(LinearLayout linearLayout) {
        // Portrait uses 10dp on each side and the bottom margin LayoutUtils gives; landscape uses
        // an 8dp bottom and a sixth of the screen width on each side, e.g. 320px per side on a
        // 1920px-wide screen.
        boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        if (portrait) {
            layoutParams.bottomMargin = LayoutUtils.getBottomMargin(activity);
        } else {
            layoutParams.bottomMargin = DensityUtil.dp(activity, 8.0f);
        }
        if (portrait) {
            layoutParams.leftMargin = DensityUtil.dp(activity, 10.0f);
        } else {
            layoutParams.leftMargin = ScreenUtils.getScreenWidth(activity) / 6;
        }
        if (portrait) {
            layoutParams.rightMargin = DensityUtil.dp(activity, 10.0f);
        } else {
            layoutParams.rightMargin = ScreenUtils.getScreenWidth(activity) / 6;
        }
        linearLayout.setLayoutParams(layoutParams);
    }
}
