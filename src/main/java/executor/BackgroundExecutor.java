package executor;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import util.MainHandler;

/**
 * Runs work on a shared pool of background threads; post, postDelayed, cancel and runOnMain hand
 * results back to the main looper.
 */
public class BackgroundExecutor implements Executor {

    private static volatile BackgroundExecutor instance;
    private final ThreadPoolExecutor pool;

    private BackgroundExecutor() {
        int threads = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
        pool = createExecutor("BackgroundExecutor", threads);
    }

    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            synchronized (BackgroundExecutor.class) {
                if (instance == null) {
                    instance = new BackgroundExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * A pool of the given number of daemon threads named after name; idle threads end after a
     * minute, and the queue is unbounded so execute never rejects.
     */
    public static ThreadPoolExecutor createExecutor(String name, int threads) {
        AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = r -> {
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), factory);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs the runnable on a background thread. */
    @Override
    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    /** Posts the runnable to the main thread. */
    public void post(Runnable runnable) {
        MainHandler.getInstance().post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        MainHandler.getInstance().postDelayed(runnable, delayMillis);
    }

    /** Drops the runnable if it is still waiting on the main thread. */
    public void cancel(Runnable runnable) {
        MainHandler.getInstance().removeCallbacks(runnable);
    }

    /** Runs at once on the main thread, else posts there. */
    public void runOnMain(Runnable runnable) {
        MainHandler.getInstance().runOnMainThread(runnable);
    }
}
