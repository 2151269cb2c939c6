/*
 * Changes two base behaviours: shortcut access is read from the system manager's canSendBroadcast
 * through reflection. The special-ROM path opens one of several settings screens, chosen partly by
 * the version read from the ro.build.version.emui property.
 */
package app.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import util.Logger;

import java.lang.reflect.Method;

public class HuaweiPermissionAdapter extends PermissionAdapter {

    private double getEmuiVersion() {
        try {
            String emuiVersion = PermissionUtils.getSystemProperty("ro.build.version.emui");
            // Text after the first underscore is kept; with no underscore indexOf gives -1 and the
            // whole value stays. For "V_3.1.5" this yields "3.1.5", trimmed below to "3.1" and
            // parsed as 3.1.
            String version = emuiVersion.substring(emuiVersion.indexOf("_") + 1);
            // keep only the first digit after the first dot
            if (version.indexOf(".") != version.lastIndexOf(".")) {
                version = version.substring(0, version.indexOf(".") + 2);
            }
            return Double.parseDouble(version);
        } catch (Exception e) {
            Logger.error("HuaweiAdapter", e);
        }
        // A null property or text that does not parse ends here with 4.0.
        return 4.0;
    }

    @Override
    protected PermissionResult checkShortcut(Context context) {
        int mask = 0;
        final Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        try {
            Class<?> clazz = Class.forName("com.huawei.hsm.permission.PermissionManager");
            Method method = clazz.getDeclaredMethod("canSendBroadcast", Context.class, Intent.class);
            // false from the system manager means denied and gives type 1; true or any reflection
            // failure leaves 0 and falls through to the base result.
            mask = !(Boolean) method.invoke(clazz, context, intent) ? 1 : 0;
        } catch (Exception ignore) {

        }
        return mask != 0 ? PermissionResult.of(mask, describePermissions(context, 16), 16) : super.checkShortcut(context);
    }

    @Override
    public boolean isSpecialRom(Context context) {
        double version = getEmuiVersion();
        // Tries the screens in order and stops at the first that starts; versions from 3.1 up to,
        // but not including, 3.2 try the add-view monitor first.
        return PermissionUtils.startComponent(context, (version >= 3.1 && version < 3.2 ? new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity") : new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity"))) || PermissionUtils.startComponent(context, new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity")) || PermissionUtils.startComponent(context, new ComponentName("com.Android.settings", "com.android.settings.permission.TabItem"));
    }
}
