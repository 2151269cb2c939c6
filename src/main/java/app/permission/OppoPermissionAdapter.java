/*
 * Overrides the lock-screen, notification and shortcut checks with extra rules for older ROM
 * builds. Its special-ROM path opens a safety-center float-window list, passing the package name
 * as an extra.
 */
package app.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import util.BitFlags;
import util.IoUtils;
import util.DeviceUtils;
import util.Logger;

public class OppoPermissionAdapter extends PermissionAdapter {


    @Override
    protected PermissionResult checkLockScreen(Context context) {
        int mask;
        // Bit 1 marks a problem, bit 2 a missing overlay grant and bit 4, added below, an older
        // ROM; the mask stays 1 only when neither applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            mask = 3;
        } else {
            mask = 1;
        }
        if (!DeviceUtils.isNewRom()) {
            mask |= 4;
        }
        // Type 1 when overlay access is missing, else 2. Example: overlay denied on an older ROM
        // gives mask 7, type 1 and float-window plus lock-screen text; overlay granted on an older
        // ROM gives mask 5 and type 2.
        int type = 2;
        if (DeviceUtils.isAtLeastMarshmallow() && BitFlags.hasFlag(mask, 2)) {
            type = 1;
        }
        if (mask != 1) {
            return PermissionResult.ofDetailed(type, describePermissions(context, mask), 4, mask);
        }
        return super.checkLockScreen(context);
    }

    @Override
    protected PermissionResult checkNotification(Context context) {
        if (!DeviceUtils.isNotificationSupported()) {
            // Without notification support the check reports type 0, as if granted.
            return PermissionResult.ofDefault(32);
        }
        return super.checkNotification(context);
    }

    @Override
    protected PermissionResult checkShortcut(Context context) {
        int mask = 0;
        if (!DeviceUtils.isNewRom()) {
            if (DeviceUtils.isSecureLauncher()) {
                // The secure launcher alone gives 2, and that value is kept when no row names this
                // package.
                mask = 2;
            }
            Cursor cursor = null;
            try {
                final Uri uri = Uri.parse("content://settings/secure/launcher_shortcut_permission_settings");
                String pkgName = context.getApplicationContext().getPackageName();
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                while (cursor.moveToNext()) {
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    if (!TextUtils.isEmpty(value)) {
                        // The first row naming the package decides: ", 1" grants with 0, ", 0"
                        // denies with 1. Any exception while querying is logged and leaves the
                        // earlier value.
                        if (value.contains(pkgName + ", 1")) {
                            mask = 0;
                            break;
                        }
                        if (value.contains(pkgName + ", 0")) {
                            mask = 1;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("OppoAdapter", e);
            } finally {
                IoUtils.close(cursor);
            }
        }
        // mask becomes the result type here, so the type is 1 or 2; 0 defers to the base check.
        return mask != 0 ? PermissionResult.of(mask, describePermissions(context, 16), 16) : super.checkShortcut(context);
    }

    @Override
    public boolean isSpecialRom(Context context) {
        final Intent intent = new Intent();
        intent.putExtra("packageName", context.getPackageName());
        intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
        return PermissionUtils.startIntent(context, intent);
    }
}
