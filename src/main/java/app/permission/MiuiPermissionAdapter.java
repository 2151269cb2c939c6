/*
 * Reports lock-screen and shortcut permission states on MIUI and opens the MIUI permission editor
 * for this app. The editor screen is chosen from the number in the ro.miui.ui.version.name system
 * property. checkAppDetails reuses the same editor launch as isSpecialRom.
 */
package app.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import util.BitFlags;
import util.DeviceUtils;
import util.StringUtils;

public class MiuiPermissionAdapter extends PermissionAdapter {

    /**
     * Drops the first character of the property and parses the rest, with -1 as the fallback, so
     * "V9" gives 9; a null or one-character value returns -1 before parsing.
     */
    private int getMiuiVersion() {
        String version = PermissionUtils.getSystemProperty("ro.miui.ui.version.name");
        if (version == null || version.length() <= 1) {
            return -1;
        }
        return StringUtils.parseInt(version.substring(1), -1);
    }

    @Override
    protected PermissionResult checkLockScreen(Context context) {
        // Starts from 12 when background start is refused and from 4 otherwise, then ORs in 2 on Q
        // and later without overlay rights; for example a refused start with no overlay gives 12 |
        // 2 = 14.
        int deniedPermissions = 0;
        if (!AppOpsChecker.canBackgroundStart(context)) {
            deniedPermissions += 12;
        } else {
            deniedPermissions += 4;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(context)) {
            deniedPermissions |= 2;
        }
        // Status 1 only when bit 2 is set on Marshmallow or later, as in 14; the values 12 and 4
        // lack bit 2 and give 2.
        return PermissionResult.ofDetailed(DeviceUtils.isAtLeastMarshmallow() && BitFlags.hasFlag(deniedPermissions, 2) ? 1 : 2, describePermissions(context, deniedPermissions), 4, deniedPermissions);
    }

    @Override
    protected PermissionResult checkShortcut(Context context) {
        // A refusal returns at once, describing mask 16; an allowed shortcut defers to the base
        // check.
        int result = AppOpsChecker.canInstallShortcut(context) ? 0 : 1;
        if (result != 0) {
            return PermissionResult.of(result, describePermissions(context, 16), 16);
        }
        return super.checkShortcut(context);
    }

    @Override
    public boolean isSpecialRom(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        final int version = getMiuiVersion();
        // Versions 6–7 and 8–9 pin different security-center activities; any other version,
        // including -1, sends the bare action with only the package extra.
        switch (version) {
            case 6:
            case 7: {
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                return PermissionUtils.startIntent(context, intent);
            }

            case 8:
            case 9: {
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                return PermissionUtils.startIntent(context, intent);
            }
        }
        return PermissionUtils.startIntent(context, intent);
    }

    @Override
    public boolean checkAppDetails(Context context) {
        return isSpecialRom(context);
    }
}
