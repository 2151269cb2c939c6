package queue;

import android.graphics.drawable.Drawable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one queue that file operation tasks run on, one after another on a background thread, and
 * the theme that their progress dialogs take.
 */
public class TaskQueue {

    private static volatile TaskQueue instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "TaskQueue");
        thread.setDaemon(true);
        return thread;
    });
    private int primaryColor;
    private int accentColor;
    private int secondaryColor;
    private int iconColor;
    private Drawable backgroundDrawable;

    private TaskQueue() {
    }

    public static TaskQueue getInstance() {
        if (instance == null) {
            synchronized (TaskQueue.class) {
                if (instance == null) {
                    instance = new TaskQueue();
                }
            }
        }
        return instance;
    }

    /** Queues the task behind those already added. */
    public void add(Runnable task) {
        executor.execute(task);
    }

    public TaskQueue setPrimaryColor(int color) {
        primaryColor = color;
        return this;
    }

    public TaskQueue setAccentColor(int color) {
        accentColor = color;
        return this;
    }

    public TaskQueue setSecondaryColor(int color) {
        secondaryColor = color;
        return this;
    }

    public TaskQueue setIconColor(int color) {
        iconColor = color;
        return this;
    }

    public TaskQueue setBackgroundDrawable(Drawable drawable) {
        backgroundDrawable = drawable;
        return this;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }
}
