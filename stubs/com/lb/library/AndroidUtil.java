// Stand-in for the maker's base library class com.lb.library.AndroidUtil (not served by any
// registry), written from its callers: it keeps the application and starts and ends activities.
package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

public class AndroidUtil {

	private static Application application;

	/**
	 * The number is the caller's own; the stand-in has no use for it.
	 */
	public static void init(Application app, int key) {
		application = app;
	}

	/**
	 * The application given to init, or null before it.
	 */
	public static Application getApplication() {
		return application;
	}

	public static void start(Context context, Class<?> activityClass) {
		Intent intent = new Intent(context, activityClass);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void end(Activity activity) {
		activity.finish();
	}
}
