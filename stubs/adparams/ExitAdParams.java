// Stand-in for the ad SDK's exit-ad settings (adparams.ExitAdParams, an ad service that can't be
// had). The exit ad never shows, so the caller's follow-up (the exit) goes on at once.
package adparams;

import android.app.Activity;

import adconfig.AdSettingBase;

public class ExitAdParams extends AdSettingBase {

	private boolean showLoading = true;
	private boolean darkTheme;
	private boolean cancelable = true;

	public ExitAdParams(Activity activity) {
		super(activity);
	}

	public ExitAdParams setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
		return this;
	}

	public ExitAdParams setDarkTheme(boolean darkTheme) {
		this.darkTheme = darkTheme;
		return this;
	}

	public ExitAdParams setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public ExitAdParams setCallback(Runnable callback) {
		this.callback = callback;
		return this;
	}

	public boolean isShowInterstitialAd() {
		return false;
	}

	public boolean isShowRateDialog() {
		return false;
	}

	public boolean isShowExitDialog() {
		return false;
	}

	public int getLeavingDialogDuration() {
		return 0;
	}

	public boolean isBlackTheme() {
		return darkTheme;
	}

	public boolean isLargeIcon() {
		return false;
	}

	public boolean isShowLeavingText() {
		return false;
	}

	public boolean isShowRateGift() {
		return false;
	}
}
