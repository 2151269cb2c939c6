/*
 * Full-screen video player screen that sends the shared AudioController's video output to a
 * TextureView it creates, and reacts to bus events for play state, preparation, item changes,
 * progress and subtitles. interceptCreate sets up the window and reads the auto-play extra.
 * initViews builds the overlay controller, creates the texture view and loads subtitles for the
 * current item. When the surface texture becomes available, a Surface is handed to the controller
 * and onMediaPrepared fades the view in and applies the aspect ratio. The aspect ratio, scale and
 * night-mode fields are what applyAspectRatio and applyScale pass to VideoDisplayUtil, and
 * controller fragments share one container. In play mode type 1, finish detaches the sink, pauses
 * playback, saves the position and cancels the sleep timer.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import audio.mediaplayer.ipod.musicplayer.R;

import app.player.AudioController;
import app.player.SleepTimer;

import app.video.list.PlayerMenuFragment;
import app.video.list.VideoHelpPageOneFragment;

import basefragment.BaseFragment;

import videobase.VideoBaseFragment;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.view.SubtitleDragLayout;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;
import com.prisario.mediaplayer.view.SurfaceOverlayView;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.mode.video.view.VideoABView;
import com.prisario.video.mode.video.view.VideoDisplayView;
import com.prisario.video.mode.video.view.VideoOverlayController;
import com.prisario.video.mode.video.view.VideoOverlayView;

import app.hide.OverlayPermissionUtils;
import app.hide.SystemUiUtils;

import app.event.SelectedItem;
import events.MediaItemChangedEvent;

import app.model.EnabledState;
import app.model.IndexHolder;
import app.model.MediaItemState;
import app.model.MediaPlayCompleteEvent;
import app.model.SourceHolder;

import event.SubtitleDownloadEvent;
import event.SubtitleLoadEvent;
import subtitle.SubtitleOffsetEvent;
import event.SubtitleSettingEvent;

import loader.SubtitleLoader;

import lyric.MediaItemRenamer;

import playback.SurfaceSink;

import bus.Subscribe;

import theme.Theme;
import app.theme.ThemeManager;

import util.DensityUtil;
import util.Logger;
import util.ToastUtils;

import settings.AppSettings;

import videoutil.VideoDisplayUtil;

/**
 * Acts as a SleepTimer listener so onSleepTick receives ticks after initViews registers it, and as
 * the TextureView listener so it learns when a surface can be given to the controller.
 */
public class VideoPlayActivity extends VideoBaseActivity implements SleepTimer.SleepListener, TextureView.SurfaceTextureListener {
    private TextureView textureView;
    private FrameLayout playerParent;
    private View nightModeCover;
    public VideoOverlayController videoController;
    /**
     * Last state passed to onSleepTick, returned by getPlayState.
     */
    private int playState;

    private SubtitleView subtitleView;
    private SubtitleDragLayout subtitleDragLayout;

    private boolean nightMode = false;
    /**
     * Read from settings only when "remember aspect ratio" is on, otherwise 0; resetTextureView
     * reloads it each time.
     */
    private int aspectRatio = 0;
    /**
     * Zoom factor passed to VideoDisplayUtil; applyAspectRatio sets it back to 1 when asked to
     * change the scale.
     */
    private float scale = 1f;
    /**
     * Time of the last back press that showed the exit toast, used for the 2000 ms double-press
     * check.
     */
    private long lastBackPressTime = 0;
    /**
     * True until the first onMediaPrepared for an item, so the overlay is shown only once per
     * item; onMediaItemChanged sets it again for a different path.
     */
    private boolean firstPrepare = true;
    /**
     * Public lock flag; onPause always clears it.
     */
    public boolean locked = false;
    private MediaItem mediaItem = null;
    /**
     * Starts true, but interceptCreate overwrites it from the KEY_AUTO_PLAY extra whenever there
     * is an intent.
     */
    private boolean autoPlayOnResume = true;
    /**
     * Holds the remaining value of the last sleep tick; getCurrentPosition returns it.
     */
    private long currentPosition;
    private boolean landscape = false;//是否是横屏
    /**
     * Set in onActivityResult for request code 10119 and checked in onRestart before trying to
     * show the floating player.
     */
    private boolean resumeFromSettings = false;

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        // Keeps the display on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        VideoDisplayUtil.setStatusBarColor(this, 0x4D000000);
        SystemUiUtils.setFullScreen(this, true);
        ThemeManager.getInstance().applyTheme(getWindow().getDecorView());
        if (getIntent() != null) {
            // Unless the play mode type is 1, the controller's video sink is replaced with one
            // built from a null surface before the base class creates the screen.
            if (AudioController.getInstance().getPlayMode().getType() != 1) {
                AudioController.getInstance().setVideoSink(SurfaceSink.fromSurface(null));
            }
            // Defaults to false when the extra is absent, so launches without it do not toggle
            // playback in onResume.
            autoPlayOnResume = getIntent().getBooleanExtra("KEY_AUTO_PLAY", false);
        }
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        VideoDisplayUtil.setLayoutFullScreen(this, true);
        VideoDisplayUtil.applyImmersive(this);
        // 字幕
        subtitleDragLayout = findViewById(R.id.player_subtitle_drag_layout);
        subtitleView = findViewById(R.id.player_subtitle_view);

        VideoOverlayView videoOverlayView = findViewById(R.id.video_overlay_view);
        VideoDisplayView videoDisplayView = findViewById(R.id.video_display_view);
        VideoABView videoABView = findViewById(R.id.video_ab_view);
        SurfaceOverlayView surfaceOverlayView = findViewById(R.id.surface_overlay_view);
        // The controller gets the four overlay views and handles gestures, volume, brightness,
        // ratio and the sleep and subtitle panels that other methods here forward to it.
        videoController = new VideoOverlayController(this, videoOverlayView,
                videoDisplayView, videoABView, surfaceOverlayView);
        // Registered here and unregistered only in onDestroy; keep the two calls paired.
        videoController.registerComponents();
        if (AppSettings.getInstance().isSaveBrightness()) {
            videoController.adjustBrightness(this, AppSettings.getInstance().getBrightness());
        }

        playerParent = findViewById(R.id.player_parent);
        nightModeCover = rootView.findViewById(R.id.night_mode_cover_view);
        nightModeCover.setVisibility(View.GONE);
        // Must run after playerParent is found, because it adds the new TextureView into that
        // layout.
        resetTextureView();
        // Brings the subtitle view in line with whether the controller is already playing when the
        // screen opens.
        onMediaPlayStateChanged(EnabledState.of(AudioController.getInstance().isPlaying()));

        mediaItem = AudioController.getInstance().getCurrentItem();
        if (AppSettings.getInstance().shouldShowPlayerGuide()) {
            AppSettings.getInstance().markPlayerGuideShown();
            showPlayerPanel();
        }
        SleepTimer.getInstance().addListener(this);
        // When subtitle settings are not remembered, colour -1 and size 18 are written back on
        // every open; the next call then applies them to the view.
        if (!AppSettings.getInstance().isRememberSubtitleSettings()) {
            AppSettings.getInstance().setSubtitleColor(-1);
            AppSettings.getInstance().setSubtitleSize(18);
        }
        // Applies the subtitle colour, size and visibility directly instead of waiting for a bus
        // event.
        VideoPlayActivity.this.onSubtitleSettingChanged(SubtitleSettingEvent.create());
        if (null != subtitleDragLayout && null != subtitleView) {
            subtitleDragLayout.setMediaItem(mediaItem);
            // Sets text source 1 on the item before the loader reads it.
            mediaItem.setTextSource(1);
            SubtitleLoader.load(mediaItem, subtitleView);
        }
    }

    /**
     * Replaces the texture view. Removing the old view's listener first keeps its surface
     * callbacks from reaching this activity. The new view goes at index 0 so it sits below the
     * other children of playerParent, starts at a centred 200dp height and stays transparent until
     * onMediaPrepared sets alpha to 1.
     */
    private void resetTextureView() {
        if (null != textureView && null != textureView.getParent()) {
            textureView.setSurfaceTextureListener(null);
            ((ViewGroup) textureView.getParent()).removeView(textureView);
        }
        textureView = new TextureView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this, 200f));
        params.gravity = Gravity.CENTER;
        textureView.setLayoutParams(params);
        playerParent.addView(textureView, 0);
        aspectRatio = AppSettings.getInstance().isRememberAspectRatio() ? AppSettings.getInstance().getAspectRatio() : 0;
        textureView.setSurfaceTextureListener(this);
        textureView.setAlpha(0);
    }

    public void applyVideoSize(int width, int height) {
        VideoDisplayUtil.setVideoSize(this, textureView, width, height);
    }

    /**
     * Stores the ratio, saves it if remembering is on, and reapplies the layout with the current
     * scale and night mode. With changeScale true the scale is first reset to 1, so a zoom of 1.5
     * is discarded. refreshControl is passed on to the controller.
     */
    public void applyAspectRatio(int aspectRatio, boolean changeScale, boolean refreshControl) {
        if (changeScale) {
            scale = 1f;
        }
        this.aspectRatio = aspectRatio;
        if (AppSettings.getInstance().isRememberAspectRatio()) {
            AppSettings.getInstance().setAspectRatio(this.aspectRatio);
        }
        VideoDisplayUtil.applyAspectRatio(this, textureView, nightModeCover, this.aspectRatio, getScale(), nightMode);
        videoController.setRatio(this.aspectRatio, refreshControl);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // In play mode type 1 a new Surface wrapping this texture becomes the video sink. Then the
        // prepared path runs with isPreparing as the selected flag: if the item is still
        // preparing, onMediaPrepared returns at once and the view stays hidden until a later
        // prepared event. In any other mode the screen closes.
        if (AudioController.getInstance().getPlayMode().getType() == 1) {
            AudioController.getInstance().setVideoSink(SurfaceSink.fromSurface(new Surface(surface)));
            onMediaPrepared(MediaItemState.of(AudioController.getInstance().getCurrentItem(), AudioController.getInstance().isPreparing()));
        } else {
            finish();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself once it is
        // destroyed.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public float getScale() {
        return scale;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_play;
    }

    @Override
    public void onBackPressed() {
        // A fragment on the back stack is popped before any other back handling.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        // The overlay controller gets the next chance to use the press.
        if (videoController.handleBackPress()) {
            return;
        }
        // Double press to exit: a press at 10000 ms with the last press at 0 shows the toast and
        // stores 10000. A press at 11500 is within 2000 ms and exits, while a press at 12500 would
        // show the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.showToast(this, R.string.video_exit);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tracks the new orientation; the layout is then reapplied with the current scale kept and
        // without refreshing the controls.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        } else {
            landscape = false;
        }
        videoController.dispatchConfigurationChanged(newConfig);
        applyAspectRatio(aspectRatio, false, false);

        // When the menu fragment is shown, it is closed through the back-press path and a fresh
        // PlayerMenuFragment is shown, so the menu is rebuilt for the new configuration.
        if ((getControllerFragment() != null) && (getControllerFragment() instanceof PlayerMenuFragment)) {
            onBackPressed();
            changeFragment(new PlayerMenuFragment(), true);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true keeps volume and media keys from the default handling. Volume goes to the
        // menu fragment while it is shown, otherwise to the overlay controller.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if ((getControllerFragment() != null && getControllerFragment() instanceof PlayerMenuFragment))
                ((PlayerMenuFragment) getControllerFragment()).adjustVolume(true);
            else
                videoController.stepVolume(true);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if ((getControllerFragment() != null && getControllerFragment() instanceof PlayerMenuFragment))
                ((PlayerMenuFragment) getControllerFragment()).adjustVolume(false);
            else
                videoController.stepVolume(false);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            // Media keys drive the video, not the music player.
            AudioController.getInstance().togglePlayPause();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            AudioController.getInstance().play();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            AudioController.getInstance().pause();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
            AudioController.getInstance().playNextTrack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            AudioController.getInstance().playPreviousTrack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            AudioController.getInstance().stopPlaybackAndExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // videoController is only assigned in initViews, so it is null-checked here.
        if (videoController != null)
            videoController.unregisterComponents();
        // Pairs with addListener in initViews, so the timer keeps no reference to this activity
        // after it is destroyed.
        SleepTimer.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Subscribe
    public void onMediaDisplayChanged(SourceHolder selectedPlayMode) {
        // Any source type other than 1 closes the player, and finish then handles the controller
        // cleanup.
        if (selectedPlayMode.getSource().getType() != 1) {
            finish();
        }
    }

    @Subscribe
    public void onMediaItemChanged(SelectedItem selectedItem) {
        // A different path gets a new texture view, hidden A-B controls, a new first-prepare pass
        // and night mode off. The same path keeps the current view and only refreshes the stored
        // item and its subtitles.
        if (!mediaItem.getPath().equals(selectedItem.getItem().getPath())) {
            resetTextureView();
            setAbVisible(false);
            firstPrepare = true;
            nightMode = false;
        }
        mediaItem = selectedItem.getItem();
        mediaItem.setTextSource(1);
        if (null != subtitleDragLayout && null != subtitleView) {
            subtitleDragLayout.setMediaItem(mediaItem);
            SubtitleLoader.load(mediaItem, subtitleView);
        }
    }

    @Subscribe
    public void onSubtitleChanged(MediaItemChangedEvent event) {
        // A subtitle chosen or downloaded for the playing item is loaded again at once.
        if (mediaItem.equals(event.getMediaItem())) {
            mediaItem.setSubtitlePath(event.getMediaItem().getSubtitlePath());
            SubtitleLoader.load(mediaItem, subtitleView);
        }
    }

    @Subscribe
    public void onMediaPlayComplete(MediaPlayCompleteEvent event) {
        // Playback completion always closes the screen.
        finish();
    }

    @Subscribe
    public void onMediaPlayStateChanged(EnabledState playState) {
        // The subtitle view follows the play state, and onPlayStarted runs on each switch to
        // playing.
        subtitleView.setPlaying(playState.isVisible());
        if (playState.isVisible()) {
            onPlayStarted();
        }
    }

    @Subscribe
    public void onMediaPrepared(MediaItemState mediaItemState) {
        // A selected state means no prepare work is done, which is also how a still-preparing item
        // is skipped when the surface first appears.
        if (mediaItemState.isSelected()) {
            return;
        }
        // The overlay appears only for items longer than 1000: a duration of 1500 shows it on the
        // first prepare, while 800 never does.
        if (mediaItemState.getItem().getDuration() > 1000) {
            if (firstPrepare) {
                videoController.showOverlayWithMode();
            }
        }

        // Every prepare resets the scale to 1 before the view is made visible.
        applyAspectRatio(aspectRatio, true, false);
        textureView.setAlpha(1);
        firstPrepare = false;
    }


    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // Entering or leaving multi-window mode detaches the sink and recreates the texture view;
        // its new surface then goes through onSurfaceTextureAvailable again.
        AudioController.getInstance().setVideoSink(SurfaceSink.fromSurface(null));
        resetTextureView();
    }

    @Subscribe
    public void onMusicProgressChanged(IndexHolder holder) {
        // The progress index is used as the subtitle time on every update.
        subtitleView.setCurrentTime(holder.getIndex());
        // The timing overlay is refreshed from progress only while the sleep timer is enabled.
        if (AudioController.getInstance().isSleepEnabled()) {
            updateOverlayProgress();
        }
    }

    @Override
    protected void onPause() {
        // While playing under type 1, this calls pauseIfPlaying() on the controller and sets
        // autoPlayOnResume, so onResume toggles play/pause on return. It also always unlocks the
        // screen.
        if (AudioController.getInstance().getPlayMode().getType() == 1 && AudioController.getInstance().isPlaying()) {
            autoPlayOnResume = true;
            AudioController.getInstance().pauseIfPlaying();
        }
        setLocked(false);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only on a return from the settings request, and only when the float-window flag is set.
        // The flag is cleared, and after 500 ms permission is checked. If permission is still
        // missing, resumeFromSettings stays true, so a later restart tries again.
        if (resumeFromSettings && OverlayPermissionUtils.getFloatWindowAllowed()) {
            OverlayPermissionUtils.setFloatWindowAllowed(false);
            getRootContentView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (OverlayPermissionUtils.hasOverlayPermission(VideoPlayActivity.this)) {
                        AudioController.getInstance().showFloating();
                        resumeFromSettings = false;
                    }
                }
            }, 500);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Toggles play/pause only once per pause or launch, because the flag is cleared before the
        // toggle.
        if (AudioController.getInstance().getPlayMode().getType() == 1 && autoPlayOnResume) {
            autoPlayOnResume = false;
            AudioController.getInstance().togglePlayPause();
        }
    }

    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadEvent subtitleDownloadEvent) {
        // A null result counts as a failed download; the renamer is still called with that result.
        String result = subtitleDownloadEvent.getResult();
        StringBuilder builder = new StringBuilder();
        builder.append(result != null ? getString(R.string.video_subtitle_download_succeed, subtitleDownloadEvent.getItem().getTitle())
                : getString(R.string.video_subtitle_download_failed, subtitleDownloadEvent.getItem().getTitle()));
        ToastUtils.showText(this, builder.toString());
        MediaItemRenamer.rename(subtitleDownloadEvent.getRequest().getMediaItem(), result);
    }

    @Subscribe
    public void onSubtitleLoadResult(SubtitleLoadEvent loadSubtitleEvent) {
        subtitleView.setSubtitle(loadSubtitleEvent.getPath(), loadSubtitleEvent.getSubtitle());
        // Dragging is enabled only when subtitles are set to visible and a subtitle was actually
        // loaded.
        subtitleDragLayout.setEnabled(AppSettings.getInstance().isSubtitleVisible() && loadSubtitleEvent.getSubtitle() != null);
    }

    @Subscribe
    public void onSubtitleOffset(SubtitleOffsetEvent subtitleOffsetEvent) {
        // An offset change resyncs the subtitle to the controller's resume position instead of
        // waiting for the next progress tick.
        subtitleView.setCurrentTime(AudioController.getInstance().getResumePosition());
    }

    @Subscribe
    public void onSubtitleSettingChanged(SubtitleSettingEvent changeSubtitleSettingEvent) {
        // Size is applied in sp units, so a stored 18 means 18sp.
        subtitleView.setTextColor(AppSettings.getInstance().getSubtitleColor());
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance().getSubtitleSize());
        subtitleView.setVisibility(AppSettings.getInstance().isSubtitleVisible() ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the tick for getCurrentPosition and getPlayState. State 3 also opens the sleep screen
     * in the controller.
     */
    @Override
    public void onSleepTick(int state, long remaining) {
        currentPosition = remaining;
        playState = state;
        if (state == 3) {
            videoController.openSleep();
        }
        // The controller's progress display is refreshed on every tick, whatever the state.
        videoController.refreshProgress();
    }

    //------------------------------------------------------------------------------------------------------------//

    public void openSubtitleOverlay(){
        videoController.openSubtitle();
    }

    @Override
    public void showFragment(BaseFragment fragment, boolean addToBackStack, boolean animation) {
        // When addToBackStack is true, the transaction is added to the back stack so Back pops it.
        // commitAllowingStateLoss also commits after state is saved, but that change can be lost
        // on restore.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, so popping the entry plays
        // the reverse slide.
        if (animation) {
            fragmentTransaction.setCustomAnimations(R.anim.video_right_in, R.anim.video_left_out, R.anim.video_left_in, R.anim.video_right_out);
        }
        fragmentTransaction.replace(R.id.video_play_controller_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Same container as showFragment but with no animation and no back-stack entry, so Back does
     * not bring the previous controller back.
     */
    public void replaceController(VideoBaseFragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.video_play_controller_container, fragment, fragment.getClass().getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void removeControllerFragment() {
        // The cast assumes the container holds only VideoBaseFragment instances.
        VideoBaseFragment fragment = (VideoBaseFragment) getSupportFragmentManager().findFragmentById(R.id.video_play_controller_container);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * A fragment in the container that is not a VideoBaseFragment makes the cast throw; that is
     * caught and logged, and null is returned.
     */
    public VideoBaseFragment getControllerFragment() {
        try {
            return (VideoBaseFragment) getSupportFragmentManager().findFragmentById(R.id.video_play_controller_container);
        } catch (Exception e) {
            Logger.error("MainActivity", e);
            return null;
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void showPlayerPanel() {
        // Shown without a back-stack entry, through changeFragment.
        changeFragment(VideoHelpPageOneFragment.newInstance(), false);
    }

    public long getCurrentPosition() {
        return currentPosition;
    }


    public void updateOverlayProgress()
    {
        videoController.showTiming();
    }

    // ----------------------------------------------------------------------------------------//
    @Override
    protected boolean isDefaultStyle() {
        return false;
    }

    @Override
    public void finish() {
        // Only in play mode type 1, and before the base finish: the video sink is detached,
        // playback is paused, the resume position is saved and the sleep timer is cancelled.
        if (AudioController.getInstance().getPlayMode().getType() == 1) {
            AudioController.getInstance().setVideoSink(SurfaceSink.createNone());
            AudioController.getInstance().pauseIfPlaying();
            AudioController.getInstance().saveResumePosition(AudioController.getInstance().getResumePosition());
            AudioController.getInstance().cancelSleepTimer();
        }
        super.finish();
    }

    public boolean isNightMode() {
        return nightMode;
    }

    @Override
    public void applyTheme(Theme theme) {
        // Theme changes are reapplied to the whole root content view.
        ThemeManager.getInstance().applyTheme(getRootContentView(), this);
    }

    /**
     * No-op hook called by onMediaPlayStateChanged each time playback becomes active.
     */
    public void onPlayStarted() {

    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setAbVisible(boolean visible) {
        videoController.setAbVisible(visible);
    }

    public FrameLayout getOverlayView() {
        return findViewById(R.id.video_overlay_view);
    }

    public void setSubtitleDragDisabled(boolean disabled) {
        subtitleDragLayout.setCanDrag(!disabled);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean isNightCoverShown() {
        return nightModeCover.getVisibility() == View.VISIBLE;
    }

    public void toggleNightCover() {
        // Flips the cover between visible and gone; isNightCoverShown reads the same visibility.
        nightModeCover.setVisibility(nightModeCover.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public int getPlayState() {
        return playState;
    }

    public int getAspectRatio() {
        return aspectRatio;
    }

    public void resetDisplay() {
        // Hands the texture view to VideoDisplayUtil to reset its size.
        VideoDisplayUtil.resetVideoSize(this, textureView);
    }

    public void applyScale(float scale) {
        // Applies the given scale with the current ratio and night mode but does not store it;
        // setScale stores the scale separately.
        VideoDisplayUtil.applyAspectRatio(this, textureView, nightModeCover, aspectRatio, scale, nightMode);
    }

    public void onControllerHidden() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code marks a return from settings; other results are ignored.
        if (requestCode == 10119) {
            resumeFromSettings = true;
        }
    }

    public static void launch(Context context, boolean autoPlay) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("KEY_AUTO_PLAY", autoPlay);
        // Starting an activity from a context that is not an Activity requires the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
