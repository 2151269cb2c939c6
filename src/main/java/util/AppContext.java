package util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process-wide handle: the Application handed in by init, and the activities it follows
 * through Application.ActivityLifecycleCallbacks. Every lifecycle step is passed to the listeners
 * as a ServiceState: type 1 created, 2 started, 3 resumed, 4 paused, 5 stopped, 6 destroyed, 7 the
 * app came to the foreground (first started activity), 8 it went to the background (last one
 * stopped).
 */
public class AppContext implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AppContext";
    private static final AppContext instance = new AppContext();
    private static final AppState appState = new AppState();

    private Application application;
    private final List<Activity> activities = new ArrayList<>();
    private final List<ProcessExitListener> listeners = new CopyOnWriteArrayList<>();
    private int startedCount;
    private int resumedCount;
    private boolean debugMode;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static AppState getAppState() {
        return appState;
    }

    /**
     * Takes the Application and starts following its activities. Later calls with the same
     * Application change nothing; another Application starts the counts afresh.
     */
    public synchronized void init(Application application) {
        if (application == null || application == this.application) {
            return;
        }
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this);
            synchronized (activities) {
                activities.clear();
            }
            startedCount = 0;
            resumedCount = 0;
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Application getApplication() {
        return application;
    }

    public Application getContext() {
        return application;
    }

    /** The activity created last that is still alive, or null. */
    public Activity getCurrentActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    public int getActivityCount() {
        synchronized (activities) {
            return activities.size();
        }
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void addListener(ProcessExitListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Finishes every live activity and reports the current counts at once, so a listener that
     * waits for nothing to be left learns of it even when no activity is open.
     */
    public void finishActivitiesAndReport() {
        finishActivities();
        dispatch(8, null);
    }

    /** Finishes every live activity. */
    public void shutdown() {
        finishActivities();
    }

    private void finishActivities() {
        List<Activity> copy;
        synchronized (activities) {
            copy = new ArrayList<>(activities);
        }
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    private void dispatch(int type, Activity target) {
        int live = getActivityCount();
        ServiceState state = new ServiceState(type, target, live, startedCount, resumedCount);
        if (debugMode) {
            Log.d(TAG, "state " + type + " live=" + live + " started=" + startedCount
                    + " resumed=" + resumedCount + " " + target);
        }
        for (ProcessExitListener listener : listeners) {
            listener.onServiceStateChanged(state);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            activities.add(activity);
        }
        dispatch(1, activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        dispatch(2, activity);
        if (startedCount == 1) {
            dispatch(7, activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
        dispatch(3, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedCount = Math.max(0, resumedCount - 1);
        dispatch(4, activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount = Math.max(0, startedCount - 1);
        dispatch(5, activity);
        if (startedCount == 0) {
            dispatch(8, activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
        dispatch(6, activity);
    }

    /**
     * Counts of the followed activities at one lifecycle step. clients and running are the live
     * activities, started the started ones and bound the resumed ones; count is the one that the
     * step changed.
     */
    public static class ServiceState {
        private final int type;
        private final Activity target;
        private final int liveCount;
        private final int startedCount;
        private final int resumedCount;

        ServiceState(int type, Activity target, int liveCount, int startedCount, int resumedCount) {
            this.type = type;
            this.target = target;
            this.liveCount = liveCount;
            this.startedCount = startedCount;
            this.resumedCount = resumedCount;
        }

        public int getType() {
            return type;
        }

        public Activity getTarget() {
            return target;
        }

        public int getCount() {
            switch (type) {
                case 1:
                case 6:
                    return liveCount;
                case 3:
                case 4:
                    return resumedCount;
                default:
                    return startedCount;
            }
        }

        public int getClientCount() {
            return liveCount;
        }

        public int getRunningCount() {
            return liveCount;
        }

        public int getStartedCount() {
            return startedCount;
        }

        public int getBoundCount() {
            return resumedCount;
        }
    }

    /** Told of every lifecycle step of the followed activities. */
    public interface ProcessExitListener {
        void onServiceStateChanged(ServiceState state);
    }

    /** Runs the app's start-up work on the Application. */
    public interface LifecycleCallback {
        void initialize(Application application);
    }

    /** Whether the launch screen has done its work in this process. */
    public static class AppState {
        private volatile boolean ready;

        public boolean isReady() {
            return ready;
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }
    }
}
