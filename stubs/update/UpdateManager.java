// Stand-in for the update check (update.UpdateManager, an update service that can't be had). It
// calls no outside address: the latest version is the one named by the setting "latest_version"
// (none set: up to date), compared with the app's own version name. It also keeps the
// hide-reminder flag.
package update;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.AndroidUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateManager {

	public static final String PREFERENCES = "update_preference";
	public static final String KEY_LATEST_VERSION = "latest_version";
	private static final String KEY_HIDE_REMINDER = "hide_reminder";
	private static UpdateManager instance;
	private final Map<UpdateListener, Activity> listeners = new LinkedHashMap<>();

	public static synchronized UpdateManager getInstance() {
		if (instance == null)
			instance = new UpdateManager();
		return instance;
	}

	private static SharedPreferences preferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public boolean isHideReminder() {
		Context context = AndroidUtil.getApplication();
		return context != null && preferences(context).getBoolean(KEY_HIDE_REMINDER, false);
	}

	public void setHideReminder(boolean hide) {
		Context context = AndroidUtil.getApplication();
		if (context != null)
			preferences(context).edit().putBoolean(KEY_HIDE_REMINDER, hide).apply();
	}

	/**
	 * The listener is told while its activity lives; it is dropped once the activity is destroyed.
	 */
	public void addListener(Activity activity, UpdateListener listener) {
		listeners.put(listener, activity);
	}

	public void checkUpdate(Activity activity) {
		String latest = preferences(activity).getString(KEY_LATEST_VERSION, null);
		String current = null;
		try {
			current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception ignored) {
		}
		UpdateInfo info = new UpdateInfo(latest == null || compare(latest, current) <= 0);
		for (Map.Entry<UpdateListener, Activity> entry : new LinkedHashMap<>(listeners).entrySet()) {
			if (entry.getValue().isDestroyed())
				listeners.remove(entry.getKey());
			else
				entry.getKey().onUpdateChecked(info);
		}
	}

	/**
	 * Compares dotted version names part by part as numbers, e.g. "1.10" after "1.9"; a missing
	 * part counts as 0.
	 */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int order = Long.compare(part(x, i), part(y, i));
			if (order != 0)
				return order;
		}
		return 0;
	}

	private static long part(String[] parts, int index) {
		if (index >= parts.length)
			return 0;
		String digits = parts[index].replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}
