/*
 * Runs a list of file operations one by one on the thread that calls run, while listener callbacks
 * are posted to the main thread and the runner thread blocks on CountDownLatches for user
 * decisions. While running, the runner is registered by taskId, so other code can find it with
 * findRunner and answer a pending request through releasePermission, releaseDialog, setMediaResult
 * or setDocumentResult. On Android 11 and later, handleScopedStorage may first ask for storage
 * access and can complete the whole task itself without executing any item. In the loop, each item
 * can be paused through pause/resume and cancelled through stop. An item that returns code 2 can
 * be retried once after a confirmation dialog.
 */
package file.operation;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import com.prisario.file.dialog.ActivityScopeAccredit;

import listener.OperationItemListener;
import media.MediaUris;
import storage.DirectProcessor;
import storage.MediaStoreUtils;
import task.DefaultProgressCallback;
import task.OperationData;
import task.ProgressCallback;
import util.AppContext;
import util.CancelToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileOperationRunner implements Runnable {
    private static final String TAG = "kai_" + FileOperationRunner.class.getSimpleName();
    /**
     * Runners currently inside run, keyed by taskId; every access is synchronized on the class.
     */
    private static final SparseArray<FileOperationRunner> runnersById = new SparseArray<>(1);
    private final Context context;
    private final List<FileOperation<? extends OperationData>> items;
    private final int taskId;
    private final Handler mainHandler;
    private final CancelToken cancelToken;
    private OperationItemListener itemListener;
    /**
     * Confirmation gate shared by every item. It starts at one, so only the first item that
     * returns code 2 shows the dialog and waits. Once releaseDialog counts it down, all later
     * items run with canRetry false.
     */
    private final CountDownLatch dialogLatch;
    /**
     * permissionLatch, mediaLatch and documentLatch are created lazily by their request methods. A
     * release that arrives before the latch exists has no effect, and once a latch is counted down
     * its request is not shown again.
     */
    private CountDownLatch permissionLatch;
    private CountDownLatch mediaLatch;
    private CountDownLatch documentLatch;
    private boolean forceScoped;
    private boolean finished = true;
    /**
     * Pause gate; volatile because resume and stop open it from other threads while the runner
     * thread awaits it or swaps in a fresh one.
     */
    private volatile CountDownLatch stopLatch;
    private final AtomicBoolean paused;
    private ProgressCallback progressCallback;
    /**
     * Set during handleScopedStorage by direct processing and then overwritten by setMediaResult;
     * it decides whether the media request reports its items as done.
     */
    private boolean mediaHandled;
    private boolean documentGranted;
    private boolean enabled = true;
    private OperationListener progressListener;

    public FileOperationRunner(Context context, List<FileOperation<? extends OperationData>> items) {
        this.context = context;
        this.items = items;
        progressCallback = new DefaultProgressCallback();
        mainHandler = new Handler(Looper.getMainLooper());
        // Task id from the uptime in milliseconds, truncated to int by the cast; it keys
        // runnersById and is passed to every callback and access request.
        taskId = (int) SystemClock.elapsedRealtime();
        cancelToken = new CancelToken();
        paused = new AtomicBoolean(false);
        dialogLatch = new CountDownLatch(1);
        // Starts closed, so the first pause blocks on it without creating a new latch.
        stopLatch = new CountDownLatch(1);
    }

    /**
     * Runs on the main thread. The inner notifyProgress posts again, so the (-1, -1) progress
     * update reaches the callback after onConfirmRequired.
     */
    private void showConfirm() {
        mainHandler.post(new Runnable() {
            public void run() {
                if (progressCallback != null) {
                    notifyProgress(-1, -1);
                    progressCallback.onConfirmRequired(context, taskId);
                }
            }
        });
    }

    /**
     * Posted to the main thread. An update is dropped if the runner is paused when it is
     * delivered, and a null callback suppresses all updates.
     */
    private void notifyProgress(int current, int total) {
        mainHandler.post(new Runnable() {
            public void run() {
                if (progressCallback != null && !paused.get()) {
                    progressCallback.onProgress(context, taskId, current, total);
                }
            }
        });
    }

    private void releaseStopLatch() {
        CountDownLatch latch = stopLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Blocks the runner thread until releasePermission; an interrupt is logged and the method
     * returns as if released.
     */
    private void waitForPermission() {
        try {
            if (permissionLatch == null) {
                permissionLatch = new CountDownLatch(1);
            }
            if (permissionLatch.getCount() > 0) {
                ActivityScopeAccredit.requestAllFilesAccess(context, taskId);
                permissionLatch.await();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when this call showed the dialog and waited for releaseDialog. Once the
     * latch is open it returns false, so a later code 2 stays a failure.
     */
    private boolean waitForDialog() {
        try {
            if (dialogLatch.getCount() > 0) {
                showConfirm();
                dialogLatch.await();
                return true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null or empty list returns at once without asking, leaving mediaHandled as it was.
     */
    private void requestMediaAccess(final List<Uri> uris) {
        try {
            if (uris == null || uris.isEmpty()) {
                return;
            }
            if (mediaLatch == null) {
                mediaLatch = new CountDownLatch(1);
            }
            if (mediaLatch.getCount() > 0) {
                ActivityScopeAccredit.requestMediaAccess(context, taskId, uris);
                mediaLatch.await();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike requestMediaAccess there is no empty check here; the caller returns before this point
     * when no uri was found.
     */
    private void requestDocumentAccess(final List<Uri> uris) {
        try {
            if (documentLatch == null) {
                documentLatch = new CountDownLatch(1);
            }
            if (documentLatch.getCount() > 0) {
                ActivityScopeAccredit.requestWriteAccess(context, taskId, uris);
                documentLatch.await();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only while paused. If the current latch is still closed, the thread waits on it. If
     * an earlier resume or stop already opened it, a fresh latch is installed and the thread waits
     * only when paused is still true.
     */
    private void waitIfPausedLatch() {
        try {
            CountDownLatch latch;
            if (stopLatch.getCount() > 0) {
                latch = stopLatch;
            } else {
                latch = new CountDownLatch(1);
                stopLatch = latch;
                if (!paused.get()) {
                    return;
                }
            }
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports every item as started and then as finished unsuccessfully; used when the task ends
     * before any item is executed.
     */
    private void notifyPreItems() {
        if (itemListener != null) {
            for (FileOperation<? extends OperationData> operation : items) {
                itemListener.onItemStart(context, operation);
            }
            for (FileOperation<? extends OperationData> operation : items) {
                itemListener.onItemFinished(context, operation, false);
            }
        }
    }

    /**
     * The total passed to onFinished is the size of results, which is the number of successful
     * items, not the number of items in the task.
     */
    private void notifyResult(final List<FileOperation<? extends OperationData>> results) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onFinished(results, results.size());
                }
            }
        });
    }

    public static FileOperationRunner findRunner(int taskId) {
        synchronized (FileOperationRunner.class) {
            return runnersById.get(taskId);
        }
    }

    /**
     * Helper for operations: blocks while the runner is paused, then reports cancellation; a null
     * runner is never stopped.
     */
    public static boolean isStopped(FileOperationRunner runner) {
        if (runner != null) {
            runner.waitIfPaused();
            return runner.isCancelled();
        }
        return false;
    }

    private void notifyItemDone(final FileOperation<? extends OperationData> operation, final int index, final int total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onItemDone(operation, index, total);
                }
            }
        });
    }

    // On Android 11 and later, asks the user for storage access first; returns true when the task is already finished.
    private boolean handleScopedStorage(List<FileOperation<? extends OperationData>> result) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || MediaStoreUtils.isScopedStorageBypassed()) {
            return false;
        }
        // Permission path: forced scoped runs of non-media items, and media requests when enabled
        // is false, wait for all-files access. If access was granted, the items run in the normal
        // loop; otherwise every item is reported failed with an empty result.
        if ((forceScoped && !(items.get(0) instanceof MediaRequestOperation))
            || (!enabled && items.get(0) instanceof MediaRequestOperation)) {
            waitForPermission();
            if (Environment.isExternalStorageManager()) {
                return false;
            }
            notifyPreItems();
            notifyResult(new ArrayList<>());
            return true;
        } else if (!enabled) {
            return false;
        }

        // The branch is chosen by the first item's type only, and the media and write requests
        // never reach the execute loop.
        if (items.get(0) instanceof MediaRequestOperation) {
            mediaHandled = false;
            List<Uri> uris = new ArrayList<>();
            // Each item gets a uri from its data or a content-uri lookup; an item with neither is
            // kept only if DirectProcessor handles it. Example: three items, one with a stored
            // uri, one found by lookup and one handled directly, give two uris to request and
            // three entries in result.
            for (FileOperation operation : items) {
                Uri uri = operation.getData().getUri(1);
                if (uri == null) {
                    uri = MediaUris.findContentUri(AppContext.getInstance().getContext(), operation.getPath());
                    if (uri == null) {
                        if (!DirectProcessor.processDirectly(operation.getPath(), this)) {
                            continue;
                        }
                        mediaHandled = true;
                    } else {
                        uris.add(uri);
                    }
                } else {
                    uris.add(uri);
                }
                result.add(operation);
            }
            // Start is reported for all items but finish only for those in result, so skipped
            // items get no finish call.
            if (itemListener != null) {
                for (FileOperation<? extends OperationData> operation : items) {
                    itemListener.onItemStart(context, operation);
                }
            }
            // Blocks until setMediaResult, whose flag replaces the one from direct processing;
            // with no uris it returns at once.
            requestMediaAccess(uris);
            if (itemListener != null) {
                for (FileOperation<? extends OperationData> operation : result) {
                    itemListener.onItemFinished(context, operation, mediaHandled);
                }
            }
            // Results are reported only when mediaHandled is true; otherwise onFinished gets an
            // empty list.
            notifyResult(!mediaHandled ? new ArrayList<FileOperation<? extends OperationData>>() : result);
            return true;
        } else if (items.get(0) instanceof WriteRequestOperation) {
            List<Uri> uris = new ArrayList<>();
            for (FileOperation operation : items) {
                Uri uri = operation.getData().getUri(3);
                if (uri == null) {
                    uri = MediaUris.findContentUri(AppContext.getInstance().getContext(), operation.getPath());
                }
                if (uri == null) {
                    continue;
                }
                uris.add(uri);
            }
            // With no resolvable uri there is nothing to ask for, so the items run in the normal
            // loop.
            if (uris.isEmpty()) {
                return false;
            }
            // Cleared before asking, so only a setDocumentResult(true) during the wait lets the
            // items run; a refusal reports them all as failed.
            documentGranted = false;
            requestDocumentAccess(uris);
            if (documentGranted) {
                return false;
            }
            notifyPreItems();
            notifyResult(new ArrayList<>());
            return true;
        } else {
            return false;
        }
    }

    public void releasePermission() {
        CountDownLatch latch = permissionLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    public void releaseDialog() {
        CountDownLatch latch = dialogLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    public void setMediaResult(boolean handled) {
        this.mediaHandled = handled;
        CountDownLatch latch = mediaLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    public void setDocumentResult(boolean granted) {
        documentGranted = granted;
        CountDownLatch latch = documentLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Clears pause and opens the pause gate, so a waiting runner thread wakes and sees the
     * cancellation.
     */
    public void stop() {
        paused.set(false);
        cancelToken.cancel();
        releaseStopLatch();
    }

    public void waitIfPaused() {
        if (paused.get()) {
            waitIfPausedLatch();
        }
    }

    public boolean isCancelled() {
        CancelToken token = cancelToken;
        return token != null && token.isCancelled();
    }

    /**
     * Registered under taskId for the whole run; the finally block removes the entry on every
     * exit, including the early returns.
     */
    @Override
    public void run() {
        finished = false;
        synchronized (FileOperationRunner.class) {
            runnersById.put(taskId, this);
        }
        try {
            List<FileOperation<? extends OperationData>> result = new ArrayList<>();
            int count = items.size();
            if (count <= 0) {
                notifyResult(result);
                return;
            }

            if (handleScopedStorage(result)) {
                return;
            }

            // Progress uses the zero-based index of the item just executed. With three items the
            // updates are 0/3, 0/3, 1/3 and 2/3, then 3/3 after the loop.
            notifyProgress(0, count);
            for (int i = 0; i < count; i++) {
                FileOperation operation = items.get(i);
                // Cancellation is checked only before each item starts, so an item already
                // executing runs to its end.
                if (cancelToken.isCancelled()) {
                    break;
                }
                waitIfPaused();
                // Read into a local so the null check and the call see the same listener even if
                // setItemListener runs meanwhile.
                OperationItemListener listener = itemListener;
                if (listener != null) {
                    listener.onItemStart(context, operation);
                }
                // canRetry is true until the confirmation dialog has been answered.
                int errorCode = operation.execute(context, dialogLatch.getCount() > 0, this);
                notifyProgress(i, count);
                waitIfPaused();
                // The first code 2 shows the dialog, waits for releaseDialog and executes the item
                // again with canRetry false. Any non-zero final code counts as failure.
                if (2 == errorCode && waitForDialog()) {
                    waitIfPaused();
                    notifyProgress(i, count);
                    errorCode = operation.execute(context, false, FileOperationRunner.this);
                }
                boolean success = errorCode == 0;
                if (success) {
                    result.add(operation);
                }
                notifyItemDone(operation, i, count);
                OperationItemListener finishListener = itemListener;
                if (finishListener != null) {
                    finishListener.onItemFinished(context, operation, success);
                }
            }
            notifyProgress(count, count);
            notifyResult(result);
        } finally {
            synchronized (FileOperationRunner.class) {
                runnersById.remove(taskId);
            }
        }
        finished = true;
    }

    public void pause() {
        paused.set(true);
    }

    public void resume() {
        paused.set(false);
        releaseStopLatch();
    }

    public FileOperationRunner setItemListener(OperationItemListener listener) {
        itemListener = listener;
        return this;
    }

    public FileOperationRunner setProgressCallback(ProgressCallback callback) {
        progressCallback = callback;
        return this;
    }

    public FileOperationRunner setForceScoped(boolean force) {
        forceScoped = force;
        return this;
    }

    public FileOperationRunner setProgressListener(OperationListener listener) {
        progressListener = listener;
        return this;
    }

    /**
     * Callbacks are posted to the main thread; onItemDone is optional and receives the zero-based
     * item index.
     */
    public static abstract class OperationListener {
        public abstract void onFinished(List<FileOperation<? extends OperationData>> results, int total);

        public void onItemDone(FileOperation<? extends OperationData> operation, int current, int total) {
        }
    }
}
