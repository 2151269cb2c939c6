/*
 * Reports lock-screen, notification and shortcut permission states on Vivo devices and opens the
 * Vivo permission manager for this app. Lock-screen and shortcut states come from content-provider
 * queries. A query failure is logged and leaves a default result rather than throwing. Shortcut
 * lookup matches launcher rows by the label from getAppName. Zero results defer to the base
 * adapter.
 */
package app.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import util.BitFlags;
import util.IoUtils;
import util.DeviceUtils;
import util.Logger;

public class VivoPermissionAdapter extends PermissionAdapter {

    /**
     * Returns the app's visible label for the shortcut query; null when no package info comes
     * back, and "" when the package is not found.
     */
    private String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            return (packageInfo == null) ? null : packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    protected PermissionResult checkLockScreen(Context context) {
        int deniedPermissions;
        // On P and later, missing overlay rights short-circuit to 6 without querying the provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !Settings.canDrawOverlays(context)) {
            deniedPermissions = 6;
        } else {
            final String authorityUri = "content://com.vivo.permissionmanager" + ".provider.permission/start_bg_activity";
            deniedPermissions = 4;
            Cursor cursor = null;
            try {
                // Reads currentstate for this package; a non-zero first row raises the mask to 12.
                // Any failure here, including a null cursor, is logged and keeps 4.
                cursor = context.getContentResolver().query(Uri.parse(authorityUri), new String[]{"currentstate"}, "pkgname = ?", new String[]{context.getPackageName()}, null, null);
                if (cursor.moveToFirst() && cursor.getInt(0) != 0) {
                    deniedPermissions = 12;
                }
            } catch (Exception e) {
                Logger.error("VivoAdapter", e);
            } finally {
                IoUtils.close(cursor);
            }
        }
        // Only a mask with bit 2 set, which here means 6, can give status 1, and only on
        // Marshmallow or later; 4 and 12 always give 2.
        if (DeviceUtils.isAtLeastMarshmallow() && BitFlags.hasFlag(deniedPermissions, 2)) {
            return PermissionResult.ofDetailed(1, describePermissions(context, deniedPermissions), 16, deniedPermissions);
        }
        return PermissionResult.ofDetailed(2, describePermissions(context, deniedPermissions), 16, deniedPermissions);
    }

    @Override
    protected PermissionResult checkNotification(Context context) {
        if (!DeviceUtils.isNotificationSupported()) {
            // Devices without notification support get a default result for mask 32, skipping the
            // base check.
            return PermissionResult.ofDefault(32);
        }
        return super.checkNotification(context);
    }

    @Override
    protected PermissionResult checkShortcut(Context context) {
        // Stays 2 when no row matches, the column is missing or the query fails.
        int result = 2;
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://com.bbk.launcher2.settings/favorites");
            cursor = context.getContentResolver().query(uri, null, "title = ?", new String[]{getAppName(context)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int position = cursor.getColumnIndexOrThrow("shortcutPermission");
                int value = cursor.getInt(position);
                // Stored 1 or 17 maps to 1 and 16 maps to 0; any other value keeps 2.
                if (value == 1 ||  value == 17) {
                    result = 1;
                } else if (value == 16) {
                    result = 0;
                }
            }
        } catch (Exception e) {
            Logger.error("VivoAdapter", e);
        } finally {
            IoUtils.close(cursor);
        }
        if (result != 0) {
            return PermissionResult.of(result, describePermissions(context, 16), 16);
        }
        return super.checkShortcut(context);
    }

    @Override
    public boolean isSpecialRom(Context context) {
        String model = Build.MODEL;
        Intent intent;
        // A model containing "Y85" but not "Y85A", or containing "vivo Y53L", opens the tab
        // activity on tab "1"; all other models use the detail activity with its secure action.
        if ((model.contains("Y85") && !model.contains("Y85A")) || model.contains("vivo Y53L")) {
            intent = new Intent();
            intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
            intent.putExtra("packagename", context.getPackageName());
            intent.putExtra("tabId", "1");
        } else {
            intent = new Intent();
            intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
            intent.setAction("secure.intent.action.softPermissionDetail");
            intent.putExtra("packagename", context.getPackageName());
        }
        return PermissionUtils.startIntent(context, intent);
    }
}
