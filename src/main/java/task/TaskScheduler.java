package task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs tagged work on the main looper after a delay. Scheduling a tag again replaces the work
 * still waiting under it, so a burst of calls runs only the last one.
 */
public class TaskScheduler {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> pending = new HashMap<>();

    private TaskScheduler() {
    }

    public static void schedule(String tag, Runnable runnable, long delayMillis) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    if (pending.get(tag) != this) {
                        return;
                    }
                    pending.remove(tag);
                }
                runnable.run();
            }
        };
        synchronized (pending) {
            Runnable old = pending.put(tag, task);
            if (old != null) {
                handler.removeCallbacks(old);
            }
        }
        handler.postDelayed(task, delayMillis);
    }

    /** Drops the work waiting under tag, if any. */
    public static void cancel(String tag) {
        synchronized (pending) {
            Runnable old = pending.remove(tag);
            if (old != null) {
                handler.removeCallbacks(old);
            }
        }
    }
}
