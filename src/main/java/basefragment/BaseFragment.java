/*
 * Base fragment that caches its host activity, inflates a layout and passes it to initViews, and
 * tracks resumed, landscape and view-detached state. runWhenResumed moves to the main thread, then
 * runs a task at once if resumed or queues it in a lazily made FragmentHelper that onResume drains
 * and onDestroyView clears. runBackgroundTask sends data through BackgroundExecutor in a
 * BackgroundTask, and the result returns to onBackgroundResult on the UI thread only while the
 * view exists.
 */
package basefragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.base.activity.BActivity;

import executor.BackgroundExecutor;
import util.MainHandler;
import util.ScreenUtils;

import helper.FragmentHelper;

public abstract class BaseFragment<T extends BActivity> extends Fragment {
    protected T activity;
    protected View contentView;
    private FragmentHelper helper;
    protected boolean landscape;
    protected boolean resumed;
    /**
     * Starts true so background tasks skip work and results until onCreateView has built a view.
     */
    private boolean viewDetached = true;

    protected abstract int getLayoutId();

    protected abstract void initViews(View view, LayoutInflater layoutInflater, Bundle bundle);

    protected View inflateContent(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(getLayoutId(), null);
    }

    protected void onBackgroundResult(Object data, Object result) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.activity == null) {
            this.activity = (T) getActivity();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (this.activity == null) {
            // Falls back to getActivity when neither onAttach nor onCreate has set the field.
            this.activity = (T) getActivity();
        }
        this.landscape = ScreenUtils.isLandscape(this.activity.getResources().getConfiguration());
        this.contentView = inflateContent(layoutInflater);
        this.viewDetached = false;
        initViews(this.contentView, layoutInflater, bundle);
        return this.contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        FragmentHelper helper = this.helper;
        if (helper != null) {
            helper.runPending();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    public void onDestroyView() {
        // Marked detached before clearing queued tasks so in-flight background results are
        // dropped.
        this.viewDetached = true;
        FragmentHelper helper = this.helper;
        if (helper != null) {
            helper.clear();
        }
        super.onDestroyView();
    }

    public FragmentManager getActivityFragmentManager() {
        return this.activity.getSupportFragmentManager();
    }

    @Override
    public void onAttach(Activity attachedActivity) {
        this.activity = (T) attachedActivity;
        super.onAttach(attachedActivity);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        boolean nowLandscape = ScreenUtils.isLandscape(configuration);
        // onLandscapeChanged fires only on an actual orientation flip, not on every configuration
        // change.
        if (this.landscape != nowLandscape) {
            this.landscape = nowLandscape;
            onLandscapeChanged(nowLandscape);
        }
    }

    protected void onLandscapeChanged(boolean landscape) {
    }

    public boolean isViewDetached() {
        return this.viewDetached;
    }

    protected void runWhenResumed(FragmentHelper.ResumeTask task, boolean replace) {
        // Off the main thread the call reposts itself through MainHandler, so resumed is read and
        // the helper is touched only on the main thread.
        if (!BackgroundExecutor.isMainThread()) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    BaseFragment.this.runWhenResumed(task, replace);
                }
            });
        } else if (this.resumed) {
            task.run();
        } else {
            // Not resumed: the task waits in the helper until onResume calls runPending.
            getHelper().enqueue(task, replace);
        }
    }

    protected void startBackgroundTask() {
        // A null data argument reaches doInBackground and onBackgroundResult.
        runBackgroundTask(null);
    }

    protected void runBackgroundTask(Object data) {
        BackgroundExecutor.getInstance().execute(new BackgroundTask(this, data));
    }

    protected Object doInBackground(Object data) {
        return null;
    }

    public FragmentHelper getHelper() {
        if (this.helper == null) {
            this.helper = new FragmentHelper();
        }
        return this.helper;
    }

    @Override
    public Context getContext() {
        // Returns the cached activity rather than the fragment's own host lookup.
        return this.activity;
    }

    public void handleBackPressed() {
        this.activity.onBackPressed();
    }
}
