package util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Intent helpers.
 */
public class IntentUtil {

    /** A copy of intent (action, data, type, categories, extras and flags), or a new empty one. */
    public static Intent copyIntent(Intent intent) {
        return intent == null ? new Intent() : new Intent(intent);
    }

    /** An intent that opens the activity as the launcher does: in its task, brought to front. */
    public static Intent getLaunchIntent(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /** A pending intent that starts the service of the intent. */
    public static PendingIntent getServicePendingIntent(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getService(context, requestCode, intent, flags);
    }
}
