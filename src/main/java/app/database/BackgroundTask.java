package app.database;

import executor.BackgroundExecutor;

import java.util.concurrent.Executor;

/**
 * Runs library work off the main thread, one task after another, so database writes keep the
 * order in which they were asked for. Callers post their results back to the main thread.
 */
public class BackgroundTask {

    private static final Executor SERIAL = BackgroundExecutor.createExecutor("BackgroundTask", 1);

    private BackgroundTask() {
    }

    public static void execute(Runnable runnable) {
        SERIAL.execute(runnable);
    }

    public static void start(Runnable runnable) {
        execute(runnable);
    }

    public static void run(Runnable runnable) {
        execute(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        execute(runnable);
    }
}
