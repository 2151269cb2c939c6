// Stand-in for the ad SDK's enter-ad settings (adparams.MainAdParams, an ad service that can't be
// had).
package adparams;

import android.app.Activity;

import adconfig.AdSettingBase;

public class MainAdParams extends AdSettingBase {

	private boolean showLoading = true;

	public MainAdParams(Activity activity) {
		super(activity);
	}

	public MainAdParams setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
		return this;
	}

	public MainAdParams setCallback(Runnable callback) {
		this.callback = callback;
		return this;
	}

	public boolean isShowInterstitialAd() {
		return false;
	}
}
