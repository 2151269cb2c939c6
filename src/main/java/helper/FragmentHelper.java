package helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the work that a fragment asked for while it was not resumed, and runs it, in order, when
 * the fragment resumes.
 */
public class FragmentHelper {

    public interface ResumeTask {
        void run();
    }

    /** A named task: queued again under the same name, it takes the place of the waiting one. */
    public abstract static class Task implements ResumeTask {
        private final String name;

        public Task(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final List<ResumeTask> pending = new ArrayList<>();

    /** With replace, a waiting task of the same name is dropped first. */
    public void enqueue(ResumeTask task, boolean replace) {
        if (replace && task instanceof Task) {
            String name = ((Task) task).getName();
            Iterator<ResumeTask> iterator = pending.iterator();
            while (iterator.hasNext()) {
                ResumeTask waiting = iterator.next();
                if (waiting instanceof Task && name != null && name.equals(((Task) waiting).getName())) {
                    iterator.remove();
                }
            }
        }
        pending.add(task);
    }

    public void runPending() {
        List<ResumeTask> tasks = new ArrayList<>(pending);
        pending.clear();
        for (ResumeTask task : tasks) {
            task.run();
        }
    }

    public void clear() {
        pending.clear();
    }
}
