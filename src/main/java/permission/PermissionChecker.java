/*
 * Checks runtime permissions through ContextCompat and asks for them through ActivityCompat, first
 * showing an AlertDialog with the request's message when the PermissionRequest has one. The answer
 * does not come back here. The activity's permission result has to be passed to handleResult with
 * the same request code. handleResult sorts the answer per permission and reports it to the
 * PermissionCallback.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checks them, asks for them (after the request's explanation, when it has
 * one) and hands the answer to the activity's PermissionCallback.
 */
public class PermissionChecker {

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode, List<String> perms);

        void onPermissionDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first permission that is not granted. An empty array returns true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static void request(final PermissionRequest request) {
        final Activity activity = request.getActivity();
        String message = request.getMessage();
        // A null message means the request has no explanation card, so the system request goes out
        // at once without a dialog.
        if (message == null) {
            ActivityCompat.requestPermissions(activity, request.getPermissions(), request.getRequestCode());
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, request.getPermissions(), request.getRequestCode());
                    }
                })
                .show();
    }

    /** Splits the answer into granted and denied permissions and tells the callback of each. */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Bounded by both arrays, so permissions without a matching result are ignored. With empty
        // arrays neither callback runs.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Granted is reported before denied, and a mixed answer calls both. For example, camera
        // granted and microphone denied gives onPermissionGranted with [camera], then
        // onPermissionDenied with [microphone].
        if (!granted.isEmpty()) {
            callback.onPermissionGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callback.onPermissionDenied(requestCode, denied);
        }
    }
}
