package basefragment;

class PostResultTask implements Runnable {
    final BackgroundTask task;
    final Object result;

    PostResultTask(BackgroundTask backgroundTask, Object obj) {
        this.task = backgroundTask;
        this.result = obj;
    }

    @Override
    public void run() {
        // Checked again on the UI thread, because the view may be destroyed while this waits.
        if (!task.fragment.isViewDetached()) {
            BackgroundTask backgroundTask = task;
            backgroundTask.fragment.onBackgroundResult(backgroundTask.data, result);
        }
    }
}
