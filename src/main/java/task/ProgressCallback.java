package task;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Told of a file operation task's progress on the main thread, and asked when a step needs the
 * user's yes before it is tried again.
 */
public abstract class ProgressCallback {

    /** current of total items are done; -1 and -1 while a question is open. */
    public abstract void onProgress(Context context, int taskId, int current, int total);

    /**
     * Says yes at once: the waiting task tries the step again, once. FileOperationRunner is
     * looked up by name, so this package does not depend on the runner's.
     */
    public void onConfirmRequired(Context context, int taskId) {
        try {
            Class<?> runnerClass = Class.forName("file.operation.FileOperationRunner");
            Method find = runnerClass.getMethod("findRunner", int.class);
            Object runner = find.invoke(null, taskId);
            if (runner != null) {
                runnerClass.getMethod("releaseDialog").invoke(runner);
            }
        } catch (Exception e) {
            Log.e("ProgressCallback", "confirm failed for task " + taskId, e);
        }
    }
}
