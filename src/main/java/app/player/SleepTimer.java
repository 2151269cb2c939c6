/*
 * Runs a sleep countdown on a main-looper Handler that re-sends message 0 every second until
 * endTime. Listeners get a state code with each change: 1 while counting, with the remaining ms, 2
 * while waiting for the current track, 3 when finished and 0 when cancelled; sleepState keeps the
 * last code. On expiry it either hands over to AudioController.enableSleep, which stops at the end
 * of the item, or ends the session itself.
 */
package app.player;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import audio.mediaplayer.ipod.musicplayer.R;

import util.AppContext;
import util.MainHandler;
import util.ToastUtils;

import settings.AppSettings;

import dialog.SleepDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class SleepTimer {
    private int sleepMinutes;
    private int sleepState = 0;
    private final List<SleepListener> listeners = new ArrayList<>();
    private long endTime;
    private static SleepTimer instance;

    private SleepTimer() {}

    /**
     * Remaining time is measured with elapsedRealtime, so changing the wall clock does not move
     * the deadline. With sleep-after-track on and playback running, ticking stops and
     * AudioController later calls onSleepFinished when the item ends or fails.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            long remaining = endTime - SystemClock.elapsedRealtime();
            if (remaining > 0) {
                notifyListeners(1, remaining);
                sendEmptyMessageDelayed(0, 1000);
                return;
            } else if (AppSettings.getInstance().isSleepAfterTrack() && AudioController.getInstance().isPlaying()) {
                notifyListeners(2, 0);
                AudioController.getInstance().enableSleep();
                return;
            } else {
                onSleepFinished();
            }
        }
    };

    public interface SleepListener {
        void onSleepTick(int state, long remaining);
    }

    public static SleepTimer getInstance() {
        if (instance == null) {
            synchronized (SleepTimer.class) {
                if (instance == null) {
                    instance = new SleepTimer();
                }
            }
        }
        return instance;
    }

    /**
     * Updates sleepState and calls listeners only on the main thread; calls from other threads are
     * reposted.
     */
    private void notifyListeners(int state, long remainingTime) {
        if (AudioController.getInstance().isMainThread()) {
            sleepState = state;
            for (final SleepListener listener : listeners) {
                if (listener != null) {
                    listener.onSleepTick(state, remainingTime);
                }
            }
            return;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                notifyListeners(state, remainingTime);
            }
        });
    }

    public void addListener(SleepListener sleepListener) {
        if (!listeners.contains(sleepListener)) {
            listeners.add(sleepListener);
        }
    }

    /**
     * Stops further ticks. Listeners hear state 0 only when a non-idle state was reported before.
     */
    public void cancelSleep() {
        handler.removeMessages(0);
        if (sleepState != 0) {
            notifyListeners(0, 0);
        }
    }

    /**
     * The toast depends on the play mode type. Sleep mode 0 then stops playback and exits, while
     * any other mode shows the sleep dialog.
     */
    public void onSleepFinished() {
        Application context = AppContext.getInstance().getContext();
        int playType = AudioController.getInstance().getPlayMode().getType();
        
        if (playType == 4) {
            ToastUtils.show(context, R.string.sleep_close);
        } else if (playType == 2 || playType == 3) {
            ToastUtils.show(context, R.string.video_player_more_sleeping);
        }
        
        notifyListeners(3, 0);
        if (AppSettings.getInstance().getSleepMode() == 0) {
            AudioController.getInstance().stopPlaybackAndExit();
        } else {
            new SleepDialogHelper().show();
        }
    }

    /**
     * Reports the configured minutes until the timer has finished, then 0.
     */
    public int getRemainingMinutes() {
        return sleepState != 3 ? this.sleepMinutes : 0;
    }

    public void removeListener(SleepListener sleepListener) {
        listeners.remove(sleepListener);
    }

    /**
     * Zero or negative minutes switch the timer off through both AudioController and cancelSleep.
     */
    public void startSleep(Context context, int minutes) {
        this.sleepMinutes = minutes;
        if (minutes <= 0) {
            ToastUtils.show(context, R.string.sleep_close);
            AudioController.getInstance().cancelSleepTimer();
            cancelSleep();
            return;
        }
        
        ToastUtils.show(context, context.getString(R.string.sleep_mode_tips, String.valueOf(minutes)));
        // For example, 30 minutes sets endTime 1,800,000 ms ahead. Any queued tick is removed so
        // only one countdown runs, and the first tick is sent at once.
        this.endTime = SystemClock.elapsedRealtime() + minutes * 60 * 1000;
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessage(0);
    }

    /**
     * Skips the countdown entirely, so playback stops at the end of the current item.
     */
    public void enableSleepAfterTrack() {
        handler.removeMessages(0);
        AudioController.getInstance().enableSleep();
    }
}
