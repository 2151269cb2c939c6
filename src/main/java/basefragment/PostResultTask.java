/*
 * Delivers a background result, paired with its original data, to onBackgroundResult unless the
 * fragment's view was destroyed meanwhile.
 */
package basefragment;

class PostResultTask implements Runnable {
    final BackgroundTask task;
    final Object result;

    PostResultTask(BackgroundTask task, Object result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        if (!task.fragment.isViewDetached()) {
            task.fragment.onBackgroundResult(task.data, result);
        }
    }
}
