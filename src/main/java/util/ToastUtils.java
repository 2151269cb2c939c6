/*
 * Every overload narrows to show(Context, CharSequence, int), which drops a null context or text
 * and switches to the application context. It then shows the toast at once on the main thread, or
 * posts it there from any other thread. The resource overloads resolve the text first, and those
 * without a duration use LENGTH_SHORT.
 */
package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts. Calls from a worker thread are posted to the main thread.
 */
public class ToastUtils {

    public static void show(Context context, CharSequence text, int duration) {
        if (context == null || text == null) return;
        // The application context outlives the caller, so a toast posted from a worker still has a
        // valid context if an activity finishes first. The caller's own context is the fallback
        // when there is none.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, duration).show();
        } else {
            // A fresh Handler on the main looper is made on each call, so the toast appears after
            // any work already queued there.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, text, duration).show());
        }
    }

    public static void show(Context context, int resId, int duration) {
        if (context != null) show(context, context.getText(resId), duration);
    }

    public static void show(Context context, CharSequence text) { show(context, text, Toast.LENGTH_SHORT); }

    public static void show(Context context, int resId) { show(context, resId, Toast.LENGTH_SHORT); }

    public static void showMessage(Context context, CharSequence text) { show(context, text); }

    public static void showMessage(Context context, int resId) { show(context, resId); }

    public static void showResource(Context context, int resId) { show(context, resId); }

    public static void showText(Context context, CharSequence text) { show(context, text); }

    public static void showTextRes(Context context, int resId) { show(context, resId); }

    public static void showTextToast(Context context, CharSequence text) { show(context, text); }

    public static void showToast(Context context, CharSequence text) { show(context, text); }

    public static void showToast(Context context, int resId) { show(context, resId); }

    public static void showToastMessage(Context context, CharSequence text) { show(context, text); }

    public static void showTextWithDuration(Context context, int resId, int duration) { show(context, resId, duration); }

    public static void showWithDuration(Context context, int resId, int duration) { show(context, resId, duration); }
}
