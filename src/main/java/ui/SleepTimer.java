/*
 * Runs a singleton 30-second countdown that reports each remaining second to its listeners.
 * start() restarts from 30 and posts the first tick at once. Each tick decrements the count,
 * reports it and reposts itself one second later. Listeners therefore see 29 down to 0, then
 * onFinish one second after 0, when the countdown resets.
 */
package ui;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SleepTimer {
    private static SleepTimer instance = null;
    private long remainingSeconds = 30;
    private boolean running = false;
    /**
     * Looper.myLooper() ties the handler to whichever thread first calls getInstance(), so that
     * thread needs a looper.
     */
    private final Handler handler = new Handler(Looper.myLooper());
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (remainingSeconds > 0) {
                remainingSeconds--;
                notifyTick(remainingSeconds);
                handler.postDelayed(tickRunnable, 1000L);
            } else {
                reset();
                notifyFinished();
            }
        }
    };
    private final List<TimerListener> listeners = new ArrayList<>();

    private SleepTimer() {
    }

    public static SleepTimer getInstance() {
        if (instance == null) {
            instance = new SleepTimer();
        }
        return instance;
    }

    private void notifyTick(long seconds) {
        for (TimerListener listener : listeners) {
            if (listener != null) {
                listener.onTick(seconds);
            }
        }
    }

    private void notifyFinished() {
        for (TimerListener listener : listeners) {
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    public void addListener(TimerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // A count of 30 is treated as idle. A newly added listener therefore gets an immediate
        // onTick only while a countdown is in progress. Null listeners can be stored but are
        // skipped when notifying.
        if (listener == null || remainingSeconds == 30) {
            return;
        }
        listener.onTick(remainingSeconds);
    }

    public void reset() {
        remainingSeconds = 30L;
        running = false;
        handler.removeCallbacks(tickRunnable);
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        handler.removeCallbacks(tickRunnable);
        remainingSeconds = 30L;
        running = true;
        handler.post(tickRunnable);
    }

    public interface TimerListener {
        void onTick(long seconds);

        void onFinish();
    }
}
