// Stand-in for the ad SDK's feature-ad settings (adparams.ExtendedAdSetting, an ad service that
// can't be had). It counts the feature-ad requests (the interval count that the gift dialog reads).
package adparams;

import android.app.Activity;

import adconfig.AdSettingBase;

public class ExtendedAdSetting extends AdSettingBase {

	private static int intervalCount;
	private final String intervalClassify;
	private int showMode;
	private int frequency;

	public ExtendedAdSetting(Activity activity, String intervalClassify) {
		super(activity);
		this.intervalClassify = intervalClassify;
	}

	public static int getIntervalCount() {
		return intervalCount;
	}

	public static void setIntervalCount(int count) {
		intervalCount = count;
	}

	public ExtendedAdSetting setShowMode(int showMode) {
		this.showMode = showMode;
		return this;
	}

	public ExtendedAdSetting setCallback(Runnable callback) {
		this.callback = callback;
		return this;
	}

	public ExtendedAdSetting setFrequency(int frequency) {
		this.frequency = frequency;
		return this;
	}

	@Override
	public boolean isRequestAllowed() {
		intervalCount++;
		return super.isRequestAllowed();
	}

	public String getIntervalClassify() {
		return intervalClassify;
	}

	public String getIntervalType() {
		return String.valueOf(showMode);
	}

	public boolean isShowInterstitialAd() {
		return false;
	}

	public int getDefaultIntervalCount() {
		return frequency;
	}

	public int getFirstIntervalCount() {
		return frequency;
	}
}
