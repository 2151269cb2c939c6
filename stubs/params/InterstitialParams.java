// Stand-in for the ad SDK's interstitial request (params.InterstitialParams, an ad service that
// can't be had). No interstitial ever shows, so dispatch runs the caller's follow-up at once.
package params;

import android.app.Activity;

import adgroup.InterstitialAdGroup;

public class InterstitialParams {

	protected final Activity activity;
	protected Runnable callback;

	public InterstitialParams(Activity activity) {
		this.activity = activity;
	}

	public boolean isRequestAllowed() {
		return activity != null && !activity.isFinishing();
	}

	/**
	 * Shows the group's ad when it is allowed and has one; otherwise, as always here, the follow-up
	 * runs.
	 */
	public void dispatch(InterstitialAdGroup group, boolean allowed) {
		if (allowed && group != null && group.show(activity))
			return;
		if (callback != null)
			callback.run();
	}
}
