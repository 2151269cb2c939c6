// Stand-in for the ad SDK's settings (adsdk.AdSdkConfig, an ad service that can't be had): it
// keeps what the app sets; every ad part is off.
package adsdk;

public class AdSdkConfig {

	private int adType;
	private boolean logEnabled;
	private int interval = 3;
	private int dialogFirstIntervalCount = 2;

	public AdSdkConfig setAdType(int adType) {
		this.adType = adType;
		return this;
	}

	public AdSdkConfig setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
		return this;
	}

	public boolean isLogEnabled() {
		return logEnabled;
	}

	public boolean isAppWallEnable() {
		return false;
	}

	public boolean isBannerEnable() {
		return false;
	}

	public boolean isInterstitialEnable() {
		return false;
	}

	public int getDialogFirstIntervalCount() {
		return dialogFirstIntervalCount;
	}

	public int getInterval() {
		return interval;
	}
}
