/*
 * Builds the video controller UI from the video_overlay_controller layout and keeps it in step
 * with playback. Clicks, seek bar drags and held rewind or fast-forward buttons are handled here
 * or handed to VideoOverlayController, which must be set through setController before any touch or
 * click. While attached, the view listens on the EventBus for media, progress, play state, speed
 * and volume events, and onAttachedToWindow first feeds the same handlers from the current
 * AudioController state. Visibility is driven by hideRunnable, posted 3000 ms after touches and
 * play. This view and its display view take turns: hideOverlay shows the display view and
 * showController hides it.
 */
package com.prisario.video.mode.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.player.AudioController;
import app.playback.AudioHelper;

import app.model.CountHolder;
import app.model.EnabledState;
import app.model.FloatHolder;
import app.model.IndexHolder;
import app.model.MediaItemState;

import app.event.SelectedItem;

import app.hide.ClickGuard;
import app.hide.OverlayPermissionUtils;

import app.touch.TouchRepeatListener;

import app.video.list.PlayerMenuFragment;

import app.video.overlay.OverlayAnimator;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.VideoPlayActivity;

import util.DeviceUtils;
import util.DensityUtil;
import util.DrawableUtil;
import util.ToastUtils;

import media.FormatUtil;
import videoutil.VideoDisplayUtil;
import settings.AppSettings;
import media.MediaDbUtils;

import theme.Theme;
import app.theme.ThemeManager;
import theme.BindingCallback;

import bus.EventBus;

import bus.Subscribe;

public class VideoOverlayView extends FrameLayout implements View.OnClickListener, TouchRepeatListener.RepeatListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Cast from the constructor's context, so this view works only inside a VideoPlayActivity; any
     * other context throws ClassCastException.
     */
    private VideoPlayActivity activity;
    private OverlayAnimator groupAnimator;

    private View leftView;
    private View topView;
    private View rightView;
    private View bottomView;
    private View bottomController;
    private TextView titleView;
    private TextView currentTimeView;
    private TextView maxTimeView;
    private TextView speedView;
    private SeekBar seekBar;
    private ImageView playButton;
    private ImageView lockedButton;
    private ImageView volumeButton;
    private LinearLayout timingParent;
    private ImageView timingButton;
    private TextView timingText;
    private ImageView rotateButton;
    private ImageView rewindButton;
    private ImageView fastForwardButton;
    private ImageView scaleButton;
    /**
     * Made visible whenever this overlay hides and hidden whenever the controller is shown.
     */
    private VideoDisplayView displayView;
    private MediaItem mediaItem;
    private VideoOverlayController controller;
    /**
     * Parallel tables indexed by aspect-ratio mode 0..7: the scale button icon and the name shown
     * as a message. The scale click wraps at their length.
     */
    private int[] ratioIcons;
    private int[] ratioNames;

    public VideoOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ratioIcons = new int[]{R.drawable.video_vector_ratio_best, R.drawable.video_vector_ratio_fill, R.drawable.video_vector_ratio_original, R.drawable.video_vector_ratio_189, R.drawable.video_vector_ratio_169, R.drawable.video_vector_ratio_43, R.drawable.video_vector_ratio_fill_h, R.drawable.video_vector_ratio_fill_v};
        this.ratioNames = new int[]{R.string.video_best_fit, R.string.video_fill, R.string.video_ratio_original, R.string.video_ratio189, R.string.video_ratio169, R.string.video_ratio43, R.string.video_fit_horizontal, R.string.video_fit_vertical};
        // Created before anything can post it; when it fires it switches to immersive mode and
        // hides with animation.
        this.hideRunnable = new Runnable() {
            @Override
            public void run() {
                VideoDisplayUtil.setImmersive(activity, true);
                hideOverlay(true);
            }
        };
        activity = (VideoPlayActivity) context;
        inflate(context, R.layout.video_overlay_controller, this);
        groupAnimator = new OverlayAnimator(this);

        leftView = findViewById(R.id.video_overlay_Left);
        topView = findViewById(R.id.video_overlay_top);
        rightView = findViewById(R.id.video_overlay_right);
        bottomView = findViewById(R.id.video_overlay_bottom);
        bottomController = findViewById(R.id.video_overlay_bottom_controller);
        titleView = findViewById(R.id.video_overlay_title);

        currentTimeView = findViewById(R.id.video_overlay_current_time);
        maxTimeView = findViewById(R.id.video_overlay_max_time);
        speedView = findViewById(R.id.video_overlay_speed);
        // The speed label only opens the speed panel when DeviceUtils.isAtLeastMarshmallow() is true.
        // Otherwise it is removed from layout.
        if (DeviceUtils.isAtLeastMarshmallow()) {
            speedView.setOnClickListener(this);
        } else {
            speedView.setVisibility(View.GONE);
        }
        seekBar = findViewById(R.id.video_overlay_seek);
        seekBar.setOnSeekBarChangeListener(this);

        playButton = findViewById(R.id.video_overlay_play);
        playButton.setOnClickListener(this);
        lockedButton = findViewById(R.id.video_overlay_locked);
        lockedButton.setOnClickListener(this);
        volumeButton = findViewById(R.id.video_overlay_volume);
        volumeButton.setOnClickListener(this);
        timingParent = findViewById(R.id.video_overlay_timing_parent);
        timingButton = findViewById(R.id.video_overlay_timing);
        timingText = findViewById(R.id.tv_timing);

        findViewById(R.id.video_overlay_back).setOnClickListener(this);
        findViewById(R.id.video_overlay_setting).setOnClickListener(this);
        findViewById(R.id.video_overlay_unlocked).setOnClickListener(this);
        rotateButton = findViewById(R.id.video_overlay_rotate);
        rotateButton.setOnClickListener(this);
        VideoDisplayUtil.initRotateButton(rotateButton);
        findViewById(R.id.video_overlay_float).setOnClickListener(this);
        findViewById(R.id.video_overlay_capture).setOnClickListener(this);
        scaleButton = findViewById(R.id.video_overlay_scale);
        scaleButton.setOnClickListener(this);
        findViewById(R.id.video_overlay_previous).setOnClickListener(this);
        findViewById(R.id.video_overlay_next).setOnClickListener(this);
        findViewById(R.id.video_overlay_queue).setOnClickListener(this);
        rewindButton = findViewById(R.id.video_overlay_rewind);
        // Holding either button makes TouchRepeatListener call onRepeat with a count.
        rewindButton.setOnTouchListener(new TouchRepeatListener(this));
        fastForwardButton = findViewById(R.id.video_overlay_fast_forward);
        fastForwardButton.setOnTouchListener(new TouchRepeatListener(this));
        // Applied once at construction; see applyTheme.
        applyTheme(ThemeManager.getInstance().getTheme());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, commit the dragged position, move the preview indicator one last time, then
        // close the seek indicators.
        AudioController.getInstance().seekTo(seekBar.getProgress(), false);
        this.controller.onTrackingChanged(seekBar.getThumbRect().centerX());
        this.controller.setSeekActive(false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Opens the frame preview before the first indicator move.
        this.controller.setSeekActive(true);
        this.controller.onTrackingChanged(seekBar.getThumbRect().centerX());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags ask for a preview frame; progress set from events still updates the time
        // text below.
        if (fromUser) {
            this.controller.seekTo(this.mediaItem, progress);
            this.controller.onTrackingChanged(seekBar.getThumbRect().centerX());
        }
        this.currentTimeView.setText(FormatUtil.formatTime(progress));
    }

    @Override
    public void onRepeat(View v, int count) {
        int pos;
        // Each repeat moves count * 10 s from the resume position. Rewind stops at 1 ms with a
        // toast: from 25000 ms with count 3, 25000 - 30000 = -5000, so pos becomes 1 and is still
        // sought. A fast-forward that reaches the duration shows a toast and seeks to duration - 1
        // with true instead of the shared seek below.
        if (v.getId() == R.id.video_overlay_rewind) {
            pos = Math.max(1, AudioController.getInstance().getResumePosition() - count * 10000);
            if (pos == 1) {
                ToastUtils.show(activity, R.string.video_play_rewind_start);
            }
        } else if (v.getId() == R.id.video_overlay_fast_forward) {
            pos = Math.min(mediaItem.getDuration(), AudioController.getInstance().getResumePosition() + count * 10000);
            if (pos == mediaItem.getDuration()) {
                ToastUtils.show(activity, R.string.video_play_fast_end);
                AudioController.getInstance().seekTo(mediaItem.getDuration() - 1, true);
                return;
            }
        } else {
            // Any other view is ignored.
            return;
        }
        AudioController.getInstance().seekTo(pos, false);
    }

    /**
     * Hides the overlay: with animation when animated is true, otherwise GONE at once. In both
     * cases the display view is shown again.
     */
    public void hideOverlay(boolean animated) {
        if (animated) {
            groupAnimator.hideGroup();
        } else {
            setVisibility(GONE);
        }
        if (displayView != null) {
            displayView.setVisibility(VISIBLE);
        }
    }

    protected void handleTouch(MotionEvent event) {
        // ACTION_DOWN: stop running animations and any queued hide while the finger is down.
        // ACTION_UP: queue a fresh 3000 ms hide, whether or not video is playing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            groupAnimator.cancelAnimations();
            removeCallbacks(this.hideRunnable);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(this.hideRunnable);
            postDelayed(this.hideRunnable, 3000);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        handleTouch(event);
        return super.dispatchTouchEvent(event);
    }

    public boolean isLocked() {
        // Delegates to the controller, so setController must already have run.
        return controller.isLocked();
    }

    public void applyTheme(Theme theme) {
        ThemeManager.getInstance().applyTheme(this, new BindingCallback() {
            @Override
            public boolean applyTheme(Theme theme, Object tag, View view) {
                // Only the view tagged playSeekBar changes: its progress drawable uses the theme
                // colour with a 4 dp radius, and the thumb is tinted the same colour. The callback
                // returns false for every view.
                if ("playSeekBar".equals(tag)) {
                    int themeColor = theme.getThemeColor();
                    int radius = DensityUtil.dipToPx(view.getContext(), 4.0f);
                    SeekBar seekBar = (SeekBar) view;
                    seekBar.setProgressDrawable(DrawableUtil.createSeekBarDrawable(1308622847, themeColor, radius));
                    seekBar.setThumbOverlayColor(ColorStateList.valueOf(themeColor));
                }
                return false;
            }
        });
    }

    private Runnable hideRunnable;

    public void cancelAutoHide() {
        // Drops any pending hide, so the overlay stays until something else hides it.
        if (hideRunnable != null) {
            removeCallbacks(this.hideRunnable);
        }
    }

    public View getBottomView() {
        return bottomView;
    }

    public View getLeftView() {
        return leftView;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public View getRightView() {
        return rightView;
    }

    public View getTopView() {
        return topView;
    }

    public void setRatioMode(int ratio, boolean showMessage) {
        // ratio indexes both tables, so values outside 0..7 throw; the name goes to the
        // controller's zoom helper as text only when showMessage is true.
        if (scaleButton != null) {
            this.scaleButton.setImageResource(this.ratioIcons[ratio]);
            if (showMessage) {
                this.controller.showMessage(activity.getString(this.ratioNames[ratio]));
            }
        }
    }

    public void showController(boolean canAutoHide) {
        // The fade-in runs only when the view was hidden and canAutoHide is true; with false it
        // just becomes visible.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            if (canAutoHide) {
                groupAnimator.showGroup();
            }
        }
        // Any running animation and pending hide are cleared. A new 3000 ms hide is queued only
        // while playing, so a paused video keeps the controller on screen.
        groupAnimator.cancelAnimations();
        removeCallbacks(this.hideRunnable);
        if (AudioController.getInstance().isPlaying()) {
            postDelayed(this.hideRunnable, 3000);
        }
        if (displayView != null) {
            displayView.setVisibility(GONE);
        }
    }

    public void showRemainingTime() {
        timingParent.setVisibility(VISIBLE);
        // Remaining time is the duration minus the resume position: 90000 and 30000 give 60000 ms,
        // then formatted.
        timingText.setText(FormatUtil.formatTime(AudioController.getInstance().getCurrentItem().getDuration() - AudioController.getInstance().getResumePosition()));
    }

    public void updateTiming(int playType, long leftTime) {
        // The row is visible only for play type 1; the text is set either way.
        timingParent.setVisibility(playType == 1 ? VISIBLE : GONE);
        timingText.setText(FormatUtil.formatTime(leftTime));
    }

    void toggleController() {
        // When hidden, show with animation; when visible, hide with animation. Immersive mode is
        // switched only while unlocked, so a locked screen keeps its current mode.
        if (getVisibility() != VISIBLE) {
            if (!isLocked()) {
                VideoDisplayUtil.setImmersive(activity, false);
            }
            showController(true);
            return;
        }
        if (!isLocked()) {
            VideoDisplayUtil.setImmersive(activity, true);
        }
        hideOverlay(true);
    }

    public void handleSeekEvent(MotionEvent event, float delta) {
        // The delta goes to the custom SeekBar as given; onTouchEnd sends 0.
        this.seekBar.handleCustomEvent(event, delta);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Replays the current AudioController and AudioHelper state through the same handlers the
        // EventBus calls, so the view is filled in before any event arrives, and only then
        // registers. It ends hidden without animation.
        onMediaPrepared(MediaItemState.of(AudioController.getInstance().getCurrentItem(), AudioController.getInstance().isPreparing()));
        onMusicProgressChanged(IndexHolder.of(AudioController.getInstance().getResumePosition()));
        onMusicStateChanged(EnabledState.of(AudioController.getInstance().isPlaying()));
        onConfigurationChanged(getResources().getConfiguration());
        onVolumeChanged(CountHolder.of(AudioHelper.getInstance().getVolume()));
        onSpeedChanged(FloatHolder.of(AudioController.getInstance().getSpeed()));
        EventBus.getDefault().register(this);
        hideOverlay(false);
    }

    @Override
    @SuppressLint({"SourceLockedOrientationActivity"})
    public void onClick(View v) {
        switch (v.getId()) {
            // Back finishes the activity.
            case R.id.video_overlay_back:
                activity.finish();
                return;
            case R.id.video_overlay_capture:
                controller.captureFrame(mediaItem);
                break;
            case R.id.video_overlay_float:
                // Floating playback is refused after a play error; without overlay permission the
                // permission dialog opens instead.
                if (AudioController.getInstance().hasPlayError()) {
                    ToastUtils.show(activity, R.string.video_unsupport_media_file);
                    return;
                } else if (OverlayPermissionUtils.hasOverlayPermission(activity)) {
                    AudioController.getInstance().showFloating();
                    return;
                } else {
                    OverlayPermissionUtils.showFloatWindowDialog(activity, true);
                    return;
                }
            case R.id.video_overlay_locked:
                controller.setLocked(false, true);
                return;
            case R.id.video_overlay_next:
                // Next and previous do nothing when ClickGuard rejects the click, and they need
                // more than one queued item; otherwise a toast says there is no other track.
                if (ClickGuard.allowClick()) {
                    if (AudioController.getInstance().getQueueCount() > 1) {
                        AudioController.getInstance().playNextTrack();
                        return;
                    } else {
                        ToastUtils.show(activity, R.string.video_player_next_no_more_tips);
                        return;
                    }
                }
                return;
            case R.id.video_overlay_play:
                // Pausing cancels the pending hide so the controller stays up; playing queues a
                // 3000 ms hide.
                if (AudioController.getInstance().isPlaying()) {
                    AudioController.getInstance().pause();
                    removeCallbacks(this.hideRunnable);
                    activity.onControllerHidden();
                    return;
                }
                AudioController.getInstance().play();
                postDelayed(this.hideRunnable, 3000);
                return;
            case R.id.video_overlay_previous:
                if (ClickGuard.allowClick()) {
                    if (AudioController.getInstance().getQueueCount() > 1) {
                        AudioController.getInstance().playPreviousTrack();
                        return;
                    } else {
                        ToastUtils.show(activity, R.string.video_player_previous_no_more_tips);
                        return;
                    }
                }
                return;
            case R.id.video_overlay_queue:
                controller.openQueue();
                return;
            case R.id.video_overlay_rotate:
                // Orientation setting cycles 0 -> 2 -> 1 -> 0.
                switch (AppSettings.getInstance().getOrientation()) {
                    case 0:
                        // Stored 2 means sensor landscape, 1 sensor portrait and 0 full sensor;
                        // the icon and the toast follow the new value.
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        AppSettings.getInstance().setOrientation(2);
                        rotateButton.setImageResource(R.drawable.video_ic_player_screen_landscape);
                        ToastUtils.show(activity, R.string.video_settings_screen_orientation_case3);
                        return;
                    case 1:
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                        AppSettings.getInstance().setOrientation(0);
                        rotateButton.setImageResource(R.drawable.video_ic_player_screen_rotate);
                        ToastUtils.show(activity, R.string.video_settings_screen_orientation_case1);
                        return;
                    case 2:
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        AppSettings.getInstance().setOrientation(1);
                        rotateButton.setImageResource(R.drawable.video_ic_player_screen_portrait);
                        ToastUtils.show(activity, R.string.video_settings_screen_orientation_case2);
                        return;
                    default:
                        return;
                }
            case R.id.video_overlay_scale:
                // Next aspect ratio, wrapping at the table length: mode 7 becomes 8 and is reset
                // to 0.
                int ratio = activity.getAspectRatio() + 1;
                if (ratio >= ratioIcons.length) {
                    ratio = 0;
                }
                activity.applyAspectRatio(ratio, true, true);
                return;
            case R.id.video_overlay_setting:
                hideOverlay(true);
                activity.changeFragment(new PlayerMenuFragment(), true);
                return;
            case R.id.video_overlay_speed:
                controller.openSpeed();
                return;
            case R.id.video_overlay_unlocked:
                // Locking also forces immersive mode; the locked button's handler unlocks again
                // with a toast.
                controller.setLocked(true, true);
                VideoDisplayUtil.setImmersive(activity, true);
                return;
            case R.id.video_overlay_volume:
                // The button's selected state is the mute flag; onVolumeChanged also selects it
                // when the volume count is 0.
                v.setSelected(!v.isSelected());
                AudioHelper.getInstance().setMute(v.isSelected());
                return;
            default:
                return;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isPortrait;
        // A null config counts as not portrait.
        if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }
        // Rewind and fast-forward buttons are hidden in portrait and shown otherwise;
        // dispatchConfigurationChanged and onAttachedToWindow also call this method.
        this.rewindButton.setVisibility(isPortrait ? GONE : VISIBLE);
        this.fastForwardButton.setVisibility(isPortrait ? GONE : VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the register call in onAttachedToWindow.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMediaItemChange(SelectedItem event) {
        // A newly selected item resets the preview indicators through the controller.
        controller.resetPreviewIndicators();
    }

    @Subscribe
    public void onMediaPrepared(MediaItemState event) {
        // mediaItem is replaced on every event and used by onRepeat, capture and the seek preview.
        // The seek bar maximum and total time are set only when isSelected is false; the title
        // always updates.
        mediaItem = event.getItem();
        if (!event.isSelected()) {
            this.seekBar.setMax(mediaItem.getDuration());
            this.maxTimeView.setText(FormatUtil.formatTime(event.getItem().getDuration()));
        }
        this.titleView.setText(MediaDbUtils.getDisplayName(mediaItem));
    }

    @Subscribe
    public void onMusicProgressChanged(IndexHolder holder) {
        // Skipped while the bar is pressed, so playback progress does not move the thumb under the
        // user's finger.
        if (!seekBar.isPressed()) {
            seekBar.setProgress(holder.getIndex());
        }
    }

    @Subscribe
    public void onMusicStateChanged(EnabledState holder) {
        playButton.setSelected(holder.isVisible());
    }

    @Subscribe
    public void onSpeedChanged(FloatHolder holder) {
        // Shown as the float followed by X, so 1.5 gives 1.5X.
        speedView.setText(holder.getScale() + "X");
    }

    @Subscribe
    public void onVolumeChanged(CountHolder holder) {
        // Selected exactly when the volume count is 0, the same state the volume click toggles.
        volumeButton.setSelected(holder.getCount() == 0);
    }

    public void setController(VideoOverlayController overlayController) {
        // Called from the VideoOverlayController constructor; clicks, seek callbacks and isLocked
        // all use this field.
        controller = overlayController;
    }

    public void setDisplayView(VideoDisplayView displayView) {
        this.displayView = displayView;
    }

    @SuppressLint({"SourceLockedOrientationActivity"})
    public void setLocked(boolean locked) {
        // The locked button is the only control left visible while locked; animations are cleared
        // before the four groups are toggled.
        this.lockedButton.setVisibility(locked ? VISIBLE : GONE);
        groupAnimator.clearAnimations();
        this.topView.setVisibility(locked ? GONE : VISIBLE);
        this.rightView.setVisibility(locked ? GONE : VISIBLE);
        this.leftView.setVisibility(locked ? GONE : VISIBLE);
        this.bottomView.setVisibility(locked ? GONE : VISIBLE);
        // Only in orientation setting 0: locking pins the current orientation and unlocking
        // returns to sensor.
        if (AppSettings.getInstance().getOrientation() == 0) {
            activity.setRequestedOrientation(locked ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }
}
