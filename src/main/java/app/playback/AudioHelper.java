/*
 * Singleton that turns audio-focus changes into play and pause calls on AudioController, and also
 * wraps the music stream's volume, the media-button receiver and a volume-change broadcast
 * receiver. The focus object is chosen by SDK level (AudioFocusApi26 from 26, otherwise
 * AudioFocusLegacy), supplies the AudioManager used everywhere here, and reports focus events back
 * to onAudioFocusChange, including the custom codes -100 and -101. A transient loss or -100 while
 * playing sets autoPlayOnFocus and a timestamp; a later gain or -101 resumes playback if that was
 * under five minutes ago or the focus object reports recent focus. The volume receiver stays
 * registered only while at least one VolumeListener is held.
 */
package app.playback;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import app.ui.util.MusicPreferences;

import audio.focus.AudioFocusApi26;
import audio.focus.AudioFocusBase;
import audio.focus.AudioFocusLegacy;

import com.prisario.music.service.MediaButtonReceiver;

import util.AppContext;
import util.DeviceUtils;
import util.Logger;
import util.ReceiverUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AudioHelper implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Created lazily by getInstance from the application context, and then reused for the life of
     * the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static AudioHelper instance;
    /**
     * Names MediaButtonReceiver in this app's package; the same object is passed to both the
     * register and unregister calls on AudioManager.
     */
    private final ComponentName buttonReceiver;
    /**
     * Its emptiness decides whether the volume broadcast receiver is registered; it is notified
     * from VolumeReceiver and from setMute.
     */
    private final List<VolumeListener> volumeListeners;
    private final AudioFocusBase controller;
    /**
     * Tracks whether registerMediaButtonEventReceiver has succeeded, so repeated register or
     * unregister calls reach AudioManager only once per change.
     */
    private boolean mediaButtonRegistered = false;
    /**
     * Read from the "simultaneous_play" preference, default false; when true, focus gain and loss
     * neither play nor pause, except for the custom -100 code.
     */
    private boolean simultaneousPlay;
    /**
     * Set on a permanent focus loss when the app counts no activities and the "resume_play_dialog"
     * preference is on; cleared by resumeIfNeeded and reset.
     */
    private boolean showResumeDialog;
    /**
     * True only after a pause caused by transient loss or -100 while playing; together with
     * focusLostTime it gates auto-resume in isAutoPlayPending.
     */
    private boolean autoPlayOnFocus = false;
    private ResumeDialogCallback resumeCallback;
    private VolumeReceiver volumeReceiver;
    /**
     * Built on the main looper at the first startRepeatAdjust; message what 2 means raise and 1
     * means lower.
     */
    private Handler repeatAdjustHandler;
    // 失去焦点的时间
    private long focusLostTime;
    // 最后一次音量值
    private int savedVolume;

    private AudioHelper(Context context) {
        buttonReceiver = new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());
        volumeListeners = new ArrayList<>();
        simultaneousPlay = MusicPreferences.getInstance().getBoolean("simultaneous_play", false);
        // Both implementations get this object as listener, so every focus change arrives in
        // onAudioFocusChange.
        controller = (Build.VERSION.SDK_INT >= 26) ? new AudioFocusApi26(context, this) : new AudioFocusLegacy(context, this);
    }

    /**
     * 更新、创建接收器
     */
    private void updateVolumeReceiver() {
        // The receiver is registered when the first listener appears and unregistered when the
        // last one leaves; the null check stops a second registration. Example: add A registers,
        // add B does nothing, remove A keeps it, remove B unregisters.
        if (!volumeListeners.isEmpty()) {
            if (volumeReceiver == null) {
                volumeReceiver = new VolumeReceiver();
                IntentFilter intentFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
                ReceiverUtils.registerReceiver(AppContext.getInstance().getApplication(), volumeReceiver, intentFilter, true);
            }
        } else if (volumeReceiver != null) {
            AppContext.getInstance().getApplication().unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
        }
    }

    public static AudioHelper getInstance() {
        if (instance == null) {
            synchronized (AudioHelper.class) {
                // The second check inside the lock keeps two threads that both saw null from each
                // building an instance.
                if (instance == null) instance = new AudioHelper(AppContext.getInstance().getApplication());
            }
        }
        return instance;
    }

    /**
     * 解绑媒体
     */
    public void unregisterMediaButton() {
        if (mediaButtonRegistered) {
            // Cleared before the call, so even if unregistering throws, the flag is false and a
            // later registerMediaButton tries again.
            mediaButtonRegistered = false;
            try {
                controller.getAudioManager().unregisterMediaButtonEventReceiver(buttonReceiver);
            } catch (Exception e) {
                if (Logger.DEBUG) Log.e("AudioHelper", e.getMessage());
            }
        }
    }

    public void releaseFocus() {
        controller.releaseFocus();
    }

    /**
     * 添加音量变化接口
     */
    public void addVolumeListener(VolumeListener volumeListener) {
        // Duplicates are ignored, and the receiver is refreshed only when the list actually
        // changes.
        if (!volumeListeners.contains(volumeListener)) {
            volumeListeners.add(volumeListener);
            // 更新广播接收器
            updateVolumeReceiver();
        }
    }

    public void adjustVolume(boolean raise) {
        // FLAG_SHOW_UI shows the system volume panel.
        controller.getAudioManager().adjustSuggestedStreamVolume(raise ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI);
    }

    // 持续增大或减小音量，每0.4秒调整一次
    public void startRepeatAdjust(final boolean raise) {
        if (repeatAdjustHandler == null) {
            // The first call builds the handler; later calls drop pending messages so only the
            // newest direction repeats. One step happens at once, the first repeat comes after 600
            // ms, then every 400 ms: raising at t=0 adjusts at 0, 600, 1000 and 1400 ms until
            // stopRepeatAdjust.
            repeatAdjustHandler = new Handler(Looper.getMainLooper()) {
                public void handleMessage(Message msg) {
                    adjustVolume(msg.what == 2);
                    // Each handled message posts itself again with the same what, which is what
                    // keeps the loop going.
                    repeatAdjustHandler.sendEmptyMessageDelayed(msg.what, 400);
                }
            };
        } else repeatAdjustHandler.removeCallbacksAndMessages(null);
        adjustVolume(raise);
        repeatAdjustHandler.sendEmptyMessageDelayed(raise ? 2 : 1, 600);
    }

    public void stopRepeatAdjust() {
        if (repeatAdjustHandler != null) {
            // Drops every pending repeat message; the handler itself is kept for the next start.
            repeatAdjustHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 禁用SafeMediaVolume, 解除系统音量限制
     */
    public void disableSafeMediaVolume() {
        // Only tried below API 28: a non-public AudioManager method is looked up by reflection and
        // invoked, and any failure is swallowed, with a stack trace only in debug builds.
        if (Build.VERSION.SDK_INT < 28) {
            try {
                Method disableSafeMediaVolume = AudioManager.class.getDeclaredMethod("disableSafeMediaVolume");
                disableSafeMediaVolume.setAccessible(true);
                disableSafeMediaVolume.invoke(controller.getAudioManager());
            } catch (Exception e) {
                if (Logger.DEBUG) e.printStackTrace();
            }
        }
    }

    // 获取系统当前音量
    public int getVolume() {
        return controller.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    // 当前音量占最大音量比例
    public float getVolumeRatio() {
        // The float cast avoids integer division: volume 5 of max 15 gives 0.333 instead of 0.
        return ((float) getVolume()) / getMaxVolume();
    }

    // 获取最大音量值
    public int getMaxVolume() {
        return controller.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public boolean isAutoPlayPending() {
        // Elapsed time uses elapsedRealtime, and 5 * 60 * 1000 is 300000 ms. Example: focus lost
        // at 1,000,000 ms; a check at 1,250,000 passes, one at 1,400,000 fails unless
        // hasRecentFocus() is true.
        return (autoPlayOnFocus && SystemClock.elapsedRealtime() - focusLostTime < 5 * 60 * 1000) || controller.hasRecentFocus();
    }

    public boolean isShowResumeDialog() {
        return showResumeDialog;
    }

    public void notifyVolumeChanged() {
        // Null entries are skipped; listeners run on the caller's thread.
        for (VolumeListener volumeListener : volumeListeners)
            if (volumeListener != null)
                volumeListener.onVolumeChanged();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (Logger.DEBUG) Log.e("AudioHelper", "onAudioFocusChange:" + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // When simultaneous play is on, playback is not started, but the pending state is
                // still cleared, so a later gain does not resume.
                if (isAutoPlayPending()) {
                    if (!simultaneousPlay) AudioController.getInstance().play();
                    controller.clearFocusGranted();
                    autoPlayOnFocus = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // The timestamp is taken only on the first loss while playing, so repeated
                // transient losses do not push the five-minute window forward.
                if (!autoPlayOnFocus && AudioController.getInstance().isPlaying()) {
                    autoPlayOnFocus = true;
                    focusLostTime = SystemClock.elapsedRealtime();
                }
                if (!simultaneousPlay) AudioController.getInstance().pauseWithoutSlide();
                controller.clearFocusGranted();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss drops any pending auto-resume and gives focus back; the dialog
                // flag is set only when no activity is counted.
                if (autoPlayOnFocus) {
                    autoPlayOnFocus = false;
                }
                controller.clearFocusGranted();
                releaseFocus();
                if (!simultaneousPlay) {
                    AudioController.getInstance().pauseWithoutSlide();
                    if (AppContext.getInstance().getActivityCount() == 0 && MusicPreferences.getInstance().getBoolean("resume_play_dialog", true)) {
                        // 展示对话框
                        showResumeDialog = true;
                    }
                }
                break;
            case -100:
                // 自定义事件：无论是否同时播放都暂停，并记录以便自动恢复
                if (!autoPlayOnFocus && AudioController.getInstance().isPlaying()) {
                    autoPlayOnFocus = true;
                    focusLostTime = SystemClock.elapsedRealtime();
                }
                AudioController.getInstance().pauseWithoutSlide();
                controller.clearFocusGranted();
                break;
            case -101:
                // 自定义事件：可自动恢复时重新申请焦点并继续播放
                if (isAutoPlayPending() && resumeIfNeeded()) {
                    AudioController.getInstance().play();
                    controller.clearFocusGranted();
                    autoPlayOnFocus = false;
                }
                break;
        }
        if (Logger.DEBUG)
            Log.e("AudioHelper", "onAudioFocusChange->autoPlayIfFocus:" + autoPlayOnFocus + " mShowResumeDialog:" + showResumeDialog);
    }

    /**
     * 绑定媒体
     */
    public void registerMediaButton() {
        if (!mediaButtonRegistered) {
            // The flag is set only after registration succeeds, so a failed attempt is retried on
            // the next call.
            if (DeviceUtils.shouldResetMediaButton()) {
                unregisterMediaButton();
            }
            try {
                controller.getAudioManager().registerMediaButtonEventReceiver(buttonReceiver);
                mediaButtonRegistered = true;
            } catch (Exception e) {
                if (Logger.DEBUG) Log.e("AudioHelper", e.getMessage());
            }
        }
    }

    public void removeVolumeListener(VolumeListener volumeListener) {
        // Nothing changes for an unknown listener; a real removal may unregister the broadcast
        // receiver.
        if (volumeListeners.contains(volumeListener)) {
            volumeListeners.remove(volumeListener);
            updateVolumeReceiver();
        }
    }

    /**
     * 申请获取继续播放
     */
    public boolean resumeIfNeeded() {
        // simultaneousPlay is passed to the focus request, so its setting shapes what kind of
        // focus is asked for.
        if (showResumeDialog) showResumeDialog = false;
        if (resumeCallback != null) resumeCallback.onResume();
        // True only when the request is granted. The dialog flag is cleared and the callback runs
        // whether or not focus is granted.
        return controller.requestFocus(simultaneousPlay) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * 重置状态
     */
    public void reset() {
        // Also drops any pending auto-resume and dialog, so a later focus gain will not restart
        // playback.
        if (showResumeDialog) showResumeDialog = false;
        if (autoPlayOnFocus) autoPlayOnFocus = false;
        controller.clearFocusGranted();
        // Focus is released, so after reset the player holds no focus.
        releaseFocus();
    }

    // 设置静音
    public void setMute(boolean mute) {
        int volume;
        // Muting saves the current level and sets 0; unmuting restores it, falling back to 3 when
        // the saved value is 0, as after muting at volume 0. Example: volume 7, mute stores 7,
        // unmute sets 7. Listeners are told directly as well.
        if (mute) {
            savedVolume = getVolume();
            volume = 0;
        } else {
            if (savedVolume == 0) savedVolume = 3;
            volume = savedVolume;
        }
        setVolume(volume);
        notifyVolumeChanged();
    }

    public void setResumeCallback(ResumeDialogCallback resumeDialogCallback) {
        resumeCallback = resumeDialogCallback;
    }

    public void setShowResumeDialog(boolean showResumeDialog) {
        this.showResumeDialog = showResumeDialog;
    }

    public void setSimultaneousPlay(boolean simultaneousPlay) {
        this.simultaneousPlay = simultaneousPlay;
        // Turning simultaneous play off while playing asks for focus again; the request result is
        // ignored.
        if (!simultaneousPlay && AudioController.getInstance().isPlaying()) {
            resumeIfNeeded();
        }
    }

    // 设置音量值
    public void setVolume(int volume) {
        // This flag suppresses the feedback sound and vibration, and since FLAG_SHOW_UI is absent
        // no volume panel appears.
        setVolumeWithFlags(volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    public void setVolumeWithFlags(int volume, int flags) {
        // Called before every set, so on API levels below 28 the safe-volume limit is switched off
        // before the new level is applied.
        disableSafeMediaVolume();
        controller.getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, flags);
    }

    // 设置音量条占比
    public void setVolumeRatio(float ratio) {
        // The cast truncates: ratio 0.5 with max 15 gives 7.5, set as 7. Ratios outside 0 to 1 are
        // passed on unchanged.
        setVolume((int) (ratio * getMaxVolume()));
    }

    /**
     * Run by resumeIfNeeded before focus is requested, whether or not the request is later
     * granted.
     */
    public interface ResumeDialogCallback {
        void onResume();
    }

    private class VolumeReceiver extends BroadcastReceiver {
        /**
         * The intent is not read; every volume broadcast simply fans out to the listeners.
         */
        public void onReceive(Context context, Intent intent) {
            notifyVolumeChanged();
        }
    }

    public interface VolumeListener {
        void onVolumeChanged();
    }
}
