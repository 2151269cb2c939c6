/*
 * Runs the overlay-permission flow in two steps that share the static pendingRequestCode.
 * showPermissionDialog asks the user, opens the overlay settings screen through the adapter and
 * records the request code. A later recheckPermission call with the same code polls
 * hasFloatWindowPermission and reports the outcome through the callback.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import app.ui.util.ConfigFactory;

import audio.mediaplayer.ipod.musicplayer.R;

import dialog.DialogBuilder;
import dialog.DialogManager;

import executor.BackgroundExecutor;
import util.ToastUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class FloatWindowPermission {
    /**
     * -1 means no settings screen is waiting; the code is set only after a screen starts and is
     * cleared by the first matching recheck.
     */
    private static int pendingRequestCode = -1;

    public static void recheckPermission(Activity activity, int requestCode, PermissionCallback callback) {
        // Clearing the code before polling makes a repeated call with the same code do nothing.
        if (pendingRequestCode != -1 && pendingRequestCode == requestCode) {
            // Three checks in total, 500 ms apart: the count goes 3 to 2 to 1 to 0, so after the
            // third miss, at about 1500 ms, the callback gets false.
            final AtomicInteger count = new AtomicInteger(3);
            pendingRequestCode = -1;
            BackgroundExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hasFloatWindowPermission(activity)) {
                        callback.onResult(true);
                    } else {
                        if (count.decrementAndGet() > 0) {
                            BackgroundExecutor.getInstance().postDelayed(this, 500);
                        } else {
                            callback.onResult(false);
                        }
                    }
                }
            }, 500);
        }
    }

    public static boolean hasFloatWindowPermission(Context context) {
        // Type 0 is what every ofDefault result carries, so only a check that found no problem
        // passes.
        return PermissionAdapter.create().checkPermission(context, 2).getType() == 0;
    }

    public static void showPermissionDialog(final Activity activity, String permissions, int requestCode) {
        DialogBuilder.CardConfig options = ConfigFactory.createCardOptions(activity);
        options.title = activity.getString(R.string.float_window_permission_title);
        options.message = permissions;

        options.positiveText = activity.getString(R.string.open_permission);
        options.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PermissionAdapter adapter = PermissionAdapter.create();
                // Mask 2 routes to the overlay settings screen; true means a screen started, not
                // that access was granted.
                boolean hasPermission = adapter.hasPermission(activity, PermissionResult.ofDefault(2));
                if (hasPermission) {
                    pendingRequestCode = requestCode;
                    DialogManager.dismissAll();
                } else {
                    ToastUtils.show(activity, R.string.open_permission_failed);
                }
            }
        };
        options.negativeText = activity.getString(R.string.cancel);

        options.cancelable = true;
        options.cancelOnTouchOutside = true;
        DialogBuilder.show(activity, options);
    }
}
