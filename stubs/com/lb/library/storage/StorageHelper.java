// Stand-in for the maker's base library class com.lb.library.storage.StorageHelper (not served by
// any registry), written from its callers: it lists the storage roots and tells its callbacks when
// a storage is mounted or removed.
package com.lb.library.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;

import com.lb.library.AndroidUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StorageHelper {

	public interface Callback {
		void onStorageChanged();
	}

	private static final List<Callback> callbacks = new CopyOnWriteArrayList<>();
	private static BroadcastReceiver receiver;

	/**
	 * The primary storage first, then the root of each other mounted storage (an SD card, a USB
	 * drive), found from the app's external files folders.
	 */
	public static List<String> getStoragePaths(Context context) {
		List<String> paths = new ArrayList<>();
		File primary = Environment.getExternalStorageDirectory();
		if (primary != null && primary.isDirectory())
			paths.add(primary.getAbsolutePath());
		File[] dirs = context.getExternalFilesDirs(null);
		if (dirs != null) {
			for (File dir : dirs) {
				if (dir == null)
					continue;
				String path = dir.getAbsolutePath();
				int index = path.indexOf("/Android/data/");
				String root = index > 0 ? path.substring(0, index) : path;
				if (!paths.contains(root) && new File(root).isDirectory())
					paths.add(root);
			}
		}
		return paths;
	}

	public static void registerListener(Callback callback) {
		addCallback(callback);
	}

	public static void unregisterListener(Callback callback) {
		removeCallback(callback);
	}

	/**
	 * The first callback starts listening for storage broadcasts, on the application given to
	 * AndroidUtil.init.
	 */
	public static synchronized void addCallback(Callback callback) {
		if (!callbacks.contains(callback))
			callbacks.add(callback);
		Context context = AndroidUtil.getApplication();
		if (receiver == null && context != null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					for (Callback cb : callbacks)
						cb.onStorageChanged();
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_REMOVED);
			filter.addAction(Intent.ACTION_MEDIA_EJECT);
			filter.addDataScheme("file");
			if (Build.VERSION.SDK_INT >= 33)
				context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
			else
				context.registerReceiver(receiver, filter);
		}
	}

	public static synchronized void removeCallback(Callback callback) {
		callbacks.remove(callback);
		Context context = AndroidUtil.getApplication();
		if (callbacks.isEmpty() && receiver != null && context != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
