package util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Context helpers: registering receivers, starting activities without crashing, resources and
 * the layout direction.
 */
public class ReceiverUtils {

    private static final String TAG = "ReceiverUtils";

    private ReceiverUtils() {
    }

    /**
     * Registers the receiver; exported lets broadcasts from outside the app (the system's) reach
     * it on Android 13 and later.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter,
                    exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }

    /**
     * Starts the activity, in a new task when context is no activity. Returns false when nothing
     * can take the intent.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "startActivity failed: " + intent, e);
            return false;
        }
    }

    /** A copy of intent, with its action, data, extras and flags, to send on. */
    public static Intent wrapIntent(Intent intent) {
        return intent == null ? new Intent() : new Intent(intent);
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static int getDimensionPixelSize(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
