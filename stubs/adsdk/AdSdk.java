// Stand-in for the ad SDK's entry point (adsdk.AdSdk, an ad service that can't be had). It never
// shows an ad, a gift dialog or an app wall: the hot-app count is 0, and a gift dialog that is
// asked for runs the caller's follow-up at once.
package adsdk;

import android.app.Activity;
import android.content.Context;

import hotapp.HotAppCallbacks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdSdk {

	private static final AdSdk instance = new AdSdk();
	private final List<HotAppCallbacks.Listener> listeners = new CopyOnWriteArrayList<>();
	private AdSdkConfig settings = new AdSdkConfig();

	public static AdSdk getInstance() {
		return instance;
	}

	public void init(Context context, AdSdkConfig config) {
		settings = config;
	}

	public AdSdkConfig getSettings() {
		return settings;
	}

	/**
	 * No ad service answers, so the SDK is never enabled.
	 */
	public boolean isEnabled() {
		return false;
	}

	public void addListener(HotAppCallbacks.Listener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(HotAppCallbacks.Listener listener) {
		listeners.remove(listener);
	}

	public int getHotAppCount() {
		return 0;
	}

	public void openHotApp(Activity activity) {
	}

	public void openGiftWall(Context context) {
	}

	public void showGiftDialog(Activity activity, Runnable next) {
		if (next != null)
			next.run();
	}
}
