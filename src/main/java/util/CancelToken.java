package util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A flag that a task checks between steps; once cancelled it stays cancelled.
 */
public class CancelToken {

    private final AtomicBoolean cancelled = new AtomicBoolean();

    public void cancel() {
        cancelled.set(true);
    }

    public boolean isCancelled() {
        return cancelled.get();
    }
}
