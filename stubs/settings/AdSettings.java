// Stand-in for the ad SDK's global settings (settings.AdSettings, part of an ad service that can't
// be had). It keeps what AdManager copies into it; no ad is ever shown, so no ad screen or gift
// dialog is ever open, and the app is never ad-free (no purchase).
package settings;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import adgroup.AdListener;
import provider.AdProvider;

public class AdSettings {
	private static boolean showAds = true;
	private static boolean adTypeEnabled;
	private static boolean logEnabled;
	private static boolean retryEnabled = true;
	private static boolean testMode;
	private static boolean appOpenEnabled;
	private static boolean nativeEnabled;
	private static long timeoutMs;
	private static SparseBooleanArray boolFlags = new SparseBooleanArray();
	private static SparseBooleanArray otherBoolFlags = new SparseBooleanArray();
	private static SparseIntArray intFlags = new SparseIntArray();
	private static AdListener listener;
	private static AdProvider provider;

	public static boolean isAllAdsHidden() {
		return !showAds;
	}

	public static boolean isAdFree() {
		return false;
	}

	public static boolean isAppOpenShowing() {
		return false;
	}

	public static boolean isDialogShowing() {
		return false;
	}

	public static int getGiftDialogOpenCount() {
		return 0;
	}

	public static void setShowAds(boolean show) {
		showAds = show;
	}

	public static void setAdTypeEnabled(boolean enabled) {
		adTypeEnabled = enabled;
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setRetryEnabled(boolean enabled) {
		retryEnabled = enabled;
	}

	public static void setTestMode(boolean test) {
		testMode = test;
	}

	public static void setAppOpenEnabled(boolean enabled) {
		appOpenEnabled = enabled;
	}

	public static void setNativeEnabled(boolean enabled) {
		nativeEnabled = enabled;
	}

	public static void setTimeoutMs(long timeout) {
		timeoutMs = timeout;
	}

	public static void setBoolFlag(int key, boolean value) {
		boolFlags.put(key, value);
	}

	public static void setBoolFlags(SparseBooleanArray flags) {
		boolFlags = flags.clone();
	}

	public static void setOtherBoolFlags(SparseBooleanArray flags) {
		otherBoolFlags = flags.clone();
	}

	public static void setIntFlags(SparseIntArray flags) {
		intFlags = flags.clone();
	}

	public static void setListener(AdListener adListener) {
		listener = adListener;
	}

	public static void setProvider(AdProvider adProvider) {
		provider = adProvider;
	}
}
