/*
 * Runs submitted work one task at a time on a single pool thread and drops work that a newer
 * submission supersedes. execute wraps each command in a PriorityTask, removes queued tasks whose
 * priority is at or below the new one, flags the running task the same way, and then appends the
 * new task. The running task is tracked in a static reference that every PriorityTask shares.
 * getHandler supplies a separate looper thread for timed work that runs beside the queue.
 */
package executor;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 单一串行执行的 Executor，支持可取消的任务。
 * 使用 ThreadPoolExecutor(1,1) 保证任务按顺序执行，
 * 额外跟踪当前运行的任务，在收到优先级不低于它的新任务时将其标记为取消。
 */
public class SerialExecutor implements Executor {

    /**
     * One core thread, one maximum thread and an unbounded queue make tasks run strictly in
     * submission order. Because core equals maximum, the one-minute keep-alive never retires the
     * single worker.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
            1, TimeUnit.MINUTES, new LinkedBlockingQueue<>());

    private volatile Handler handler;

    /**
     * A handler on a looper thread of this executor's own, made on first use, for the timed work
     * that goes with its tasks (timer ticks, fades).
     */
    public Handler getHandler() {
        // Double-checked locking: the volatile field lets other threads see a fully built Handler.
        // Its looper thread is not the pool thread, so posts to it run alongside queued tasks.
        if (handler == null) {
            synchronized (this) {
                if (handler == null) {
                    HandlerThread thread = new HandlerThread("SerialExecutor");
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }
        return handler;
    }

    /**
     * 如果当前正在执行的任务优先级 <= 新任务，则取消它
     */
    private void cancelCurrentIfSuperseded(PriorityTask newTask) {
        PriorityTask current = PriorityTask.getCurrent();
        // Priority -1 marks a task that is never cancelled. Otherwise equal or lower priority
        // loses: a running task of priority 2 is flagged by a new task of priority 2 or 3, but not
        // by one of priority 1.
        if (current != null && current.getPriority() != -1
                && current.getPriority() <= newTask.getPriority()) {
            // Only sets the flag. A body that is already running continues unless its own code
            // polls isCancelled.
            current.cancel();
        }
    }

    /**
     * 清空队列中等待执行且会被 newTask 取代的任务。
     * 队列中任务优先级 <= newTask 优先级时，取消并移除该任务，其余任务重新入队。
     */
    private void cancelSupersededQueued(PriorityTask newTask) {
        List<Runnable> drained = new ArrayList<>();
        // Draining takes every waiting task out of the queue, so the worker cannot pick one up
        // during the scan. The survivors are re-enqueued in their old order, ahead of newTask. The
        // cast holds because only execute feeds this pool, and it always submits a PriorityTask.
        executor.getQueue().drainTo(drained);
        if (!drained.isEmpty()) {
            Iterator<Runnable> it = drained.iterator();
            while (it.hasNext()) {
                PriorityTask queued = (PriorityTask) it.next();
                if (queued.getPriority() != -1 && queued.getPriority() <= newTask.getPriority()) {
                    // Flagging the task as well as dropping it lets anyone holding the task see
                    // through isCancelled that it will not run.
                    queued.cancel();
                    it.remove();
                }
            }
            for (Runnable r : drained) {
                executor.execute(r);
            }
        }
    }

    @Override
    public synchronized void execute(Runnable command) {
        PriorityTask task;
        if (command instanceof PriorityTask) {
            task = (PriorityTask) command;
        } else {
            // Plain runnables get priority 1. If two are submitted back to back, the first is
            // dropped when it is still waiting, or flagged when it is running.
            task = new PriorityTask(1, command);
        }
        // A task of priority -1 skips both cancellation passes and is appended without disturbing
        // the others.
        if (task.getPriority() != -1) {
            cancelSupersededQueued(task);
            cancelCurrentIfSuperseded(task);
        }
        executor.execute(task);
    }

    /**
     * 支持取消的任务包装器。
     * 被取消后尚未开始的任务不会执行。
     */
    public static class PriorityTask implements Runnable {

        final int priority;
        private final AtomicBoolean cancelled = new AtomicBoolean(false);
        /**
         * Static, so it is one slot across all SerialExecutor instances; getCurrent reports
         * whichever task set it last.
         */
        private static final AtomicReference<PriorityTask> current = new AtomicReference<>();
        /**
         * Stays null when the task is built with PriorityTask(int); then only afterRun does work.
         */
        private Runnable task;

        public PriorityTask(int priority, Runnable task) {
            this.priority = priority;
            this.task = task;
        }

        public PriorityTask(int priority) {
            this.priority = priority;
        }

        static PriorityTask getCurrent() {
            return current.get();
        }

        public int getPriority() {
            return priority;
        }

        public void cancel() {
            cancelled.set(true);
        }

        public boolean isCancelled() {
            return cancelled.get();
        }

        @Override
        public final void run() {
            // The flag is checked only here, when the task starts.
            if (!isCancelled()) {
                current.set(this);
                try {
                    if (task != null) {
                        task.run();
                    }
                    afterRun();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    current.set(null);
                }
            }
        }

        /**
         * Hook for subclasses, since run is final.
         */
        protected void afterRun() {
        }
    }
}
