/*
 * Base activity for the music screens that ties lifecycle callbacks to shared playback,
 * permission, theme and ad helpers. interceptCreate can send the user to the welcome activity and
 * finish this one while the app state is not ready. registerListeners adds the activity to
 * AudioController's listeners, and onDestroy removes it again. Media and volume keys are consumed
 * here and routed to AudioController, MediaButtonReceiver and AudioHelper; volume repeat starts on
 * key down and stops on key up. The many empty MusicListener and permission callbacks do nothing
 * at this level.
 */
package com.prisario.music.activity.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import app.dialog.AppInitializer;
import app.dialog.MainUiHelper;
import app.playback.AudioController;
import app.playback.AudioHelper;
import app.ui.util.AdHelper;
import app.ui.util.RingtoneHelper;
import app.widget.MediaSessionManager;

import basefragment.BaseFragment;

import com.prisario.base.activity.BActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MediaButtonReceiver;

import dialog.MusicListener;

import dialog2.ArtworkDialog;
import dialog2.ResumePlayDialog;

import permission.PermissionHelper;

import helper.ActivityHelper;

import theme.BindingCallback;
import theme.Theme;
import app.theme.ThemeManager;

import permission.PermissionChecker;

import util.AppContext;
import util.ReceiverUtils;
import util.StatusBarUtil;

import java.util.List;

public abstract class BMusicActivity extends BActivity implements BindingCallback, MusicListener, PermissionChecker.PermissionCallback {

    @Override
    protected void registerListeners() {
        // Paired with removeListener in onDestroy, so the shared controller stops calling back
        // into this activity once it is destroyed.
        AudioController.getInstance().addListener(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Status bar setup is skipped when isStatusBarEnabled returns false; applyTheme checks the
        // same flag before updating the bar.
        if (isStatusBarEnabled()) {
            StatusBarUtil.initStatusBar(this, false, true);
        }
    }

    @Override
    public void initApplication(Application application) {
        super.initApplication(application);
        // The app-wide initializer runs after the base class has done its own application setup.
        new AppInitializer().initialize(application);
    }

    /**
     * Style value handed to StatusBarUtil.updateStatusBar in applyTheme; the default is 0.
     */
    protected int getItemStyle(Theme theme) {
        return 0;
    }

    @Override
    public void onObjectChanged(Object object) {

    }

    /**
     * This and isItemEnabled feed the status bar update in applyTheme; by default they read the
     * theme's check mode and enabled mode.
     */
    protected boolean isItemCheckable(Theme theme) {
        return theme.isCheckMode();
    }

    protected boolean isItemEnabled(Theme theme) {
        return theme.isEnabledMode();
    }

    /**
     * Passes the same flag for both the music and enable arguments, e.g. notifyMusicStatus(f,
     * true) becomes notifyMusicStatusDetailed(f, true, true).
     */
    public void notifyMusicStatus(BaseFragment fragment, boolean music) {
        notifyMusicStatusDetailed(fragment, music, music);
    }

    public void notifyMusicStatusDetailed(BaseFragment fragment, boolean music, boolean enable) {
        // Intentional no-op: subclasses may override to handle detailed music status notifications.
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The incoming context is wrapped by PermissionHelper before the base class attaches it,
        // so resources and services looked up by this activity go through the wrapper.
        super.attachBaseContext(PermissionHelper.wrapContext(newBase));
    }

    @Override
    public void finish() {
        // The transition is set right after finish so the closing activity uses the music in and
        // out animations.
        super.finish();
        overridePendingTransition(R.anim.music_activity_in, R.anim.music_activity_out);
    }

    @Override
    public boolean isDestroyed() {
        // Reports the activity as destroyed as soon as it is finishing, so callers that check
        // isDestroyed also stop using it while it finishes.
        return super.isDestroyed() || isFinishing();
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        // Intentional no-op: subclasses may override to react to granted permissions.
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class sees the result first, then ArtworkDialog gets the chance to handle it.
        ArtworkDialog.handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The configuration is passed through PermissionHelper before the base class handles it,
        // then ActivityHelper refreshes this activity.
        super.onConfigurationChanged(PermissionHelper.applyConfiguration(this, newConfig));
        ActivityHelper.refresh(this);
    }

    @Override
    protected void onDestroy() {
        // Helper state is refreshed, PermissionHelper is released and the playback listener is
        // detached before the base class tears down.
        ActivityHelper.refresh(this);
        PermissionHelper.release(this);
        AudioController.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Media and volume keys return true so the base class does not also act on them; every
        // other key goes to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                MediaButtonReceiver.handlePlayPause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                AudioController.getInstance().next();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                AudioController.getInstance().previous();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Starts a repeating volume adjustment that onKeyUp stops with stopRepeatAdjust;
                // false lowers the volume and true raises it.
                AudioHelper.getInstance().startRepeatAdjust(false);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                AudioHelper.getInstance().startRepeatAdjust(true);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                AudioController.getInstance().pause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // Play is only issued when the media session allows remote updates, but the key is
                // consumed either way.
                if (MediaSessionManager.getInstance().canUpdateRemote()) {
                    AudioController.getInstance().play();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The media keys did their work on key down, so their release is only consumed; for volume
        // keys the release is what stops the repeat adjustment.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                AudioHelper.getInstance().stopRepeatAdjust();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this running activity gets the same ad handling that
        // interceptCreate applies to the launching intent.
        AdHelper.handleIntent(intent);
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        // Intentional no-op: subclasses may override to react to denied permissions.
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the base class, the results go to PermissionChecker with this activity as the
        // PermissionCallback.
        PermissionChecker.handleResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs on each return from the stopped state, not on the first start.
        RingtoneHelper.resumePendingRingtone();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionHelper.onResume(this);
        // The flag is cleared before the dialog is shown, so the resume prompt appears once rather
        // than on every later onResume; activities that skip the launch check never show it.
        if (!skipLaunchCheck() && AudioHelper.getInstance().isShowResumeDialog()) {
            AudioHelper.getInstance().setShowResumeDialog(false);
            ResumePlayDialog.newInstance().show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Same transition as finish, applied right after starting the new activity.
        overridePendingTransition(R.anim.music_activity_in, R.anim.music_activity_out);
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        // PermissionHelper is set up with the saved state before the launch check can finish the
        // activity.
        PermissionHelper.init(this, savedInstanceState);
        AdHelper.handleIntent(getIntent());
        // Redirect to the launch screen while the app is not ready yet
        if (!skipLaunchCheck() && !AppContext.getAppState().isReady()) {
            // The original intent is wrapped and retargeted at the welcome activity, carrying this
            // class's name under KEY_TARGET_CLASS_NAME so the welcome screen receives the name of
            // the requested screen.
            Intent intent = ReceiverUtils.wrapIntent(getIntent());
            intent.setClass(this, MainUiHelper.getWelcomeActivityClass());
            intent.putExtra("KEY_TARGET_CLASS_NAME", getClass().getName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            // Returns true after finishing to signal that creation was intercepted; false lets
            // normal creation go on.
            return true;
        }
        return false;
    }

    @Override
    public void onEnabledChanged(boolean enabled) {

    }

    @Override
    public void onPositionChanged(int position) {

    }

    @Override
    public void onMusicChanged(Music currentMusic) {

    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void applyTheme(Theme theme) {
        // ThemeManager themes the views under rootView with this activity as the BindingCallback,
        // then the status bar is updated from the isItemEnabled, isItemCheckable and getItemStyle
        // hooks.
        ThemeManager.getInstance().applyTheme(rootView, theme, this);
        if (isStatusBarEnabled()) {
            StatusBarUtil.updateStatusBar(this,
                    isItemEnabled(theme), 0,
                    isItemCheckable(theme),
                    getItemStyle(theme));
        }
    }
}
