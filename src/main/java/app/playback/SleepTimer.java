/*
 * Singleton countdown that stops playback when its time runs out and reports state to listeners: 0
 * while running, 1 while waiting for playback to close, 2 when idle. start sets an end time on the
 * elapsedRealtime clock and posts message 0; the handler posts it again every second while time
 * remains, reporting the remaining milliseconds. At expiry, if the play-to-end preference is on
 * and music is playing, it reports state 1 and hands over to AudioController.enableSleepTimer;
 * otherwise onTimerExpired shows a toast, goes idle, stops the player and may stop services. State
 * changes and listener calls go through notifyState.
 */
package app.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import app.dialog.AppInitializer;
import app.ui.util.MusicPreferences;
import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.base.MyApplication;

import executor.BackgroundExecutor;

import timer.TimerCallback;

import util.AppContext;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SleepTimer {
    private static SleepTimer instance;
    private List<SleepTimerListener> listeners = new ArrayList<>();
    /**
     * On the elapsedRealtime clock, so changes to the wall clock do not shift the end.
     */
    private long endTime;
    // 状态：0 RUNNING，1 PLAY_CLOSE，2 IDLE
    private int state = 2;
    /**
     * The last requested length, also stored when start gets zero or less.
     */
    private long totalMillis;
    /**
     * Bound to the looper of the thread that first calls getInstance, since the field is set while
     * the instance is built.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            // Example: endTime 100000 and now 97500 leave 2500 ms, so state 0 is reported and the
            // next tick is due in 1000 ms.
            long time = endTime - SystemClock.elapsedRealtime();
            if (time > 0) {
                notifyState(0, time);
                sendEmptyMessageDelayed(0, 1000);
            } else if (MusicPreferences.getInstance().isTimerAfterPlay() && AudioController.getInstance().isPlaying()) {
                notifyState(1, 0);
                AudioController.getInstance().enableSleepTimer();
            } else onTimerExpired();
        }
    };

    private SleepTimer() {
    }

    public static SleepTimer getInstance() {
        if (instance == null) {
            synchronized (SleepTimer.class) {
                if (instance == null)
                    instance = new SleepTimer();
            }
        }
        return instance;
    }

    private void notifyState(final int state, final long millis) {
        // Off the main thread the call is handed to BackgroundExecutor.post and repeated from
        // there, so the state field and listeners are touched only when isMainThread is true.
        if (BackgroundExecutor.isMainThread()) {
            this.state = state;
            for (SleepTimerListener listener : listeners) {
                if (listener != null) listener.onStateChanged2(state, millis);
            }
        } else {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyState(state, millis);
                }
            });
        }
    }

    /**
     * 注册监听
     */
    public void addListener(SleepTimerListener listener) {
        // Duplicates are ignored, so a listener hears each change once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /**
     * 取消定时器
     */
    public void cancel() {
        // Removing message 0 stops the ticks; idle is reported only if the timer was not already
        // idle.
        handler.removeMessages(0);
        if (state != 2) notifyState(2, 0);
    }

    public void onTimerExpired() {
        ToastUtils.show((MyApplication) AppContext.getInstance().getApplication(), R.string.sleep_close);
        notifyState(2, 0);
        AudioController.getInstance().stopPlayer(false);
        // When the after-timer operation is 1, services are stopped too, after the player.
        if (MusicPreferences.getInstance().getAfterTimerOperation() == 1) {
            new AppInitializer().stopServices();
        }
    }

    /**
     * 计时器设定的总分钟数
     */
    public int getTotalMinutes() {
        // Integer division truncates: 90000 ms gives 1 minute. Idle always reports 0.
        if (state != 2) {
            return (int) (totalMillis / 60 / 1000);
        }
        return 0;
    }

    /**
     * 计时器剩余时间
     */
    public long getRemainingMillis() {
        // Not clamped: negative once the end has passed, and stale after cancel.
        return endTime - SystemClock.elapsedRealtime();
    }

    /**
     * 计时器状态
     */
    public int getState() {
        return state;
    }

    /**
     * 刷新
     */
    public void refresh() {
        notifyState(getState(), getRemainingMillis());
    }

    /**
     * 取消注册监听
     */
    public void removeListener(SleepTimerListener listener) {
        listeners.remove(listener);
    }


    public void start(Context context, long time, TimeUnit timeUnit, TimerCallback callback) {
        // totalMillis is assigned inside the call, so the callback sees the new length before
        // anything else, even when it is zero or negative.
        callback.onTimerSet(context, totalMillis = timeUnit.toMillis(time));
        // A non-positive length cancels the timer and AudioController's pending actions instead of
        // starting.
        if (totalMillis <= 0) {
            AudioController.getInstance().cancelPendingActions();
            cancel();
        } else {
            // Restarting replaces any running countdown, and the first tick is sent at once so
            // listeners see state 0 right away.
            handler.removeMessages(0);
            endTime = SystemClock.elapsedRealtime() + totalMillis;
            handler.sendEmptyMessage(0);
        }
    }

    public interface SleepTimerListener {
        /**
         * 计时器状态发生改变
         *
         * @param state 改变后的状态 RUNNING PLAY_CLOSE IDLE
         * @param time  计时器剩余时间
         */
        void onStateChanged2(int state, long time);
    }

}
