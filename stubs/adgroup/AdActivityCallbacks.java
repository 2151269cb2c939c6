// Stand-in for the ad SDK's activity watcher (adgroup.AdActivityCallbacks, an ad service that
// can't be had): no ad is ever shown over an activity, so it has nothing to do.
package adgroup;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AdActivityCallbacks implements Application.ActivityLifecycleCallbacks {

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
