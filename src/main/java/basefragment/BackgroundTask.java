package basefragment;

import android.app.Activity;

class BackgroundTask implements Runnable {
    final BaseFragment fragment;
    final Object data;

    BackgroundTask(BaseFragment baseFragment, Object obj) {
        this.fragment = baseFragment;
        this.data = obj;
    }

    @Override
    public void run() {
        // Checks before and after doInBackground, since the view can be destroyed while the work
        // runs.
        if (!fragment.isViewDetached()) {
            Object doInBackground = fragment.doInBackground(data);
            if (!fragment.isViewDetached()) {
                Activity activity = fragment.activity;
                if (activity != null) {
                    activity.runOnUiThread(new PostResultTask(this, doInBackground));
                }
            }
        }
    }
}
