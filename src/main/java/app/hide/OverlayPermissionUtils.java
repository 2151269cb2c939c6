/*
 * Opens the screen where the user can let this app draw over other apps, and checks whether that
 * permission is held. On API 23 and above, both the request and the check use the platform overlay
 * settings action and Settings.canDrawOverlays. Below that, requestOverlayPermission identifies
 * the device by its manufacturer string or by system properties read through getprop, then
 * launches a vendor-specific screen. Every launch goes through startSettingsIntent, which reports
 * success when startActivity did not throw. showFloatWindowDialog wraps the request in a dialog
 * and records a successful launch in the static floatWindowAllowed flag.
 */
package app.hide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.video.activity.VideoPlayActivity;

import util.DeviceUtils;
import util.IoUtils;
import util.ScreenUtils;
import util.ToastUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class OverlayPermissionUtils {

    /**
     * Once a pre-API-23 check stores true here, hasOverlayPermission returns true without querying
     * again for the rest of the process, because nothing in this class sets it back to false.
     */
    private static boolean overlayPermissionCache = false;

    /**
     * Takes the text after the first underscore of the version property and parses it as a double,
     * so "abc_3.1" gives 3.1. With no underscore, indexOf returns -1 and the whole string is
     * parsed. Any failure, including a null property, falls back to 4.0.
     */
    private static double getEmuiVersion() {
        try {
            String version = getSystemProperty("ro.build.version.emui");
            return Double.parseDouble(version.substring(version.indexOf("_") + 1));
        } catch (Exception e) {
            e.printStackTrace();
            return 4.0;
        }
    }

    /**
     * Drops the first character and parses the rest as an int, so "V8" yields 8. A missing
     * property or a non-numeric remainder yields -1.
     */
    private static int getMiuiVersion() {
        String version = getSystemProperty("ro.miui.ui.version.name");
        if (version != null) {
            try {
                return Integer.parseInt(version.substring(1));
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    // Reads a system property through the "getprop" command; null if it cannot be read.
    private static String getSystemProperty(String key) {
        String property = null;
        BufferedReader bufferedReader = null;
        Process process = null;
        try {
            // Only the first line of the command output is read; empty output makes readLine
            // return null.
            process = Runtime.getRuntime().exec("getprop " + key);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            property = bufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed and the process destroyed on every path, so a failed read still
            // ends the child process.
            IoUtils.close(bufferedReader);
            if (process != null) {
                process.destroy();
            }
        }
        return property;
    }

    /**
     * Launches the stock settings overlay activity by explicit class name;
     * requestOverlayPermission uses it for devices matched by isQikuDevice.
     */
    private static boolean openOverlaySettings(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
        return startSettingsIntent(context, intent);
    }

    /**
     * The monitor screen is chosen only when the parsed version equals exactly 3.1. Every other
     * version, including the 4.0 fallback, gets the notification-management screen. The two catch
     * branches try alternative screens instead.
     */
    private static boolean openHuaweiPermissionSettings(Context context) {
        try {
            Intent intent = new Intent();
            if (getEmuiVersion() == 3.1) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
            } else {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity"));
            }
            return startSettingsIntent(context, intent);
        } catch (SecurityException e) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
            return startSettingsIntent(context, intent);
        } catch (ActivityNotFoundException e2) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.Android.settings", "com.android.settings.permission.TabItem"));
            return startSettingsIntent(context, intent);
        }
    }

    private static boolean openFlymeSettings(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        return startSettingsIntent(context, intent);
    }

    /**
     * Maps the parsed version to a screen: 5 opens the generic app details page, 6 and 7 open the
     * permissions editor, and 8 opens the older editor activity. Any other value, including -1 for
     * an unreadable property, returns false without launching anything.
     */
    private static boolean openMiuiPermissionSettingsByVersion(Context context) {
        int miuiVersion = getMiuiVersion();
        if (miuiVersion == 5) {
            return openAppDetailsSettings(context);
        }
        if (miuiVersion == 6) {
            return openMiuiPermEditor(context);
        }
        if (miuiVersion == 7) {
            return openMiuiPermEditorV7(context);
        }
        if (miuiVersion == 8) {
            return openMiuiPermEditorLegacy(context);
        }
        return false;
    }

    private static boolean openAppDetailsSettings(Context context) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return startSettingsIntent(context, intent);
    }

    private static boolean openMiuiPermEditor(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startSettingsIntent(context, intent);
    }

    private static boolean openMiuiPermEditorV7(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startSettingsIntent(context, intent);
    }

    private static boolean openMiuiPermEditorLegacy(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return startSettingsIntent(context, intent);
    }

    private static boolean openColorOsFloatWindowSettings(Context context) {
        Intent intent = new Intent();
        intent.putExtra("packageName", context.getPackageName());
        intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
        return startSettingsIntent(context, intent);
    }

    /**
     * Below API 23 the checks run in a fixed order and the first match decides, so a device
     * matching two checks only gets the first screen. Returns false when nothing matches or the
     * launch throws.
     */
    public static boolean requestOverlayPermission(Context context) {
        if (DeviceUtils.isAtLeastMarshmallow()) {
            // On API 23 and above, the platform screen for this package is opened through a
            // package: URI, whatever the vendor.
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            return startSettingsIntent(context, intent);
        } else if (isHuawei()) {
            return openHuaweiPermissionSettings(context);
        } else {
            if (isMiui()) {
                return openMiuiPermissionSettingsByVersion(context);
            }
            if (isQikuDevice()) {
                return openOverlaySettings(context);
            }
            if (isFlyme()) {
                return openFlymeSettings(context);
            }
            if (isOppo()) {
                return openColorOsFloatWindowSettings(context);
            }
            return false;
        }
    }

    private static boolean isQikuDevice() {
        return Build.MANUFACTURER.contains("QiKU");
    }

    /**
     * A cached true returns early. On API 23 and above, the platform answer is returned directly
     * and is not stored in the cache.
     */
    public static boolean hasOverlayPermission(Context context) {
        if (overlayPermissionCache) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        // Before API 23 the system alert window op (24) is queried from AppOpsManager by reflection.
        try {
            // A checkOp result of MODE_ALLOWED counts as granted. A reflection failure keeps the
            // previous value.
            overlayPermissionCache = ((Integer) AppOpsManager.class.getDeclaredMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class).invoke((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE), 24, Binder.getCallingUid(), context.getPackageName())).intValue() == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return overlayPermissionCache;
    }

    public static boolean isHuawei() {
        return Build.MANUFACTURER.contains("HUAWEI");
    }

    private static boolean isFlyme() {
        String systemProperty = getSystemProperty("ro.build.display.id");
        if (TextUtils.isEmpty(systemProperty)) {
            return false;
        }
        return systemProperty.contains("flyme") || systemProperty.toLowerCase().contains("flyme");
    }

    private static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    private static boolean isOppo() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen. When the context is
     * VideoPlayActivity, the screen is started for a result with request code 10119 so that
     * activity sees the return. Any exception, such as no matching activity, is caught and
     * reported as false.
     */
    private static boolean startSettingsIntent(Context context, Intent intent) {
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (context instanceof VideoPlayActivity) {
                ((VideoPlayActivity) context).startActivityForResult(intent, 10119);
            } else {
                context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Set to true by the dialog's open button when a settings screen launched. It records that the
     * screen opened, not that the user granted the permission.
     */
    private static boolean floatWindowAllowed;

    public static boolean getFloatWindowAllowed() {
        return floatWindowAllowed;
    }

    public static void setFloatWindowAllowed(boolean allowed) {
        floatWindowAllowed = allowed;
    }

    /**
     * The message depends on video. When no settings screen could be launched, the open button
     * shows a toast and leaves the dialog up, so the user can retry or cancel.
     */
    public static void showFloatWindowDialog(final Activity activity, boolean video) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.video_layout_float_window_dialog, null);
        TextView textView = view.findViewById(R.id.tv_dialog_msg);
        if (video) {
            textView.setText(activity.getString(R.string.video_float_window_permission_tip_video));
        } else {
            textView.setText(activity.getString(R.string.float_window_permission_tip));
        }
        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        view.findViewById(R.id.tv_open).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (OverlayPermissionUtils.requestOverlayPermission(activity)) {
                    floatWindowAllowed = true;
                    dialog.dismiss();
                } else {
                    ToastUtils.showTextRes(activity, R.string.open_permission_failed);
                }
            }

        });
        view.findViewById(R.id.image_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        dialog.show();

        // The size is set after show() so it applies to the shown window: five sixths of the
        // screen width, for example 900 px on a 1080 px screen, with content height.
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(activity) * 5 / 6, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

}
