/*
 * Runs a fragment's doInBackground on the data it was given, then posts the result to the UI
 * thread as a PostResultTask, skipping each step once the fragment's view is detached.
 */
package basefragment;

import android.app.Activity;

class BackgroundTask implements Runnable {
    final BaseFragment fragment;
    final Object data;

    BackgroundTask(BaseFragment fragment, Object data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public void run() {
        if (!fragment.isViewDetached()) {
            Object result = fragment.doInBackground(data);
            // The view can be destroyed while doInBackground runs, so the flag is checked again
            // before posting.
            if (!fragment.isViewDetached()) {
                Activity activity = fragment.activity;
                if (activity != null) {
                    activity.runOnUiThread(new PostResultTask(this, result));
                }
            }
        }
    }
}
