/*
 * One shared instance is installed by init, which records the log file and the default handler it
 * replaces before putting itself in that handler's place. On a crash, uncaughtException logs to
 * Logcat and appends the time, the thread name and the trace to that file through IoUtils.write.
 * It then hands the throwable to the recorded handler.
 */
package util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches what no thread catches: writes the stack trace to crash.log in the app's files, then
 * lets the handler that was installed before end the process as usual.
 */
public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final AppCrashHandler instance = new AppCrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private File logFile;

    private AppCrashHandler() {
    }

    public static AppCrashHandler getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        // A second init finds logFile set and returns at once, so the handler is never recorded as
        // its own previous one.
        if (logFile != null) {
            return;
        }
        logFile = new File(context.getFilesDir(), "crash.log");
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        Log.e("AppCrashHandler", "uncaught in " + thread.getName(), throwable);
        IoUtils.write(time + " " + thread.getName() + "\n" + trace + "\n", logFile, true);
        // previous is null when no default handler was set before init.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
