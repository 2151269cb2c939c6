/*
 * Reports whether an app op is allowed for this package by calling AppOpsManager through
 * reflection. getAppOpValue resolves the op number from a public field of that name, or uses a
 * given fallback. checkAppOp then calls checkOpNoThrow, or checkOp when that method is missing,
 * with the calling uid and the package name. Only MODE_ALLOWED counts as allowed, and any
 * reflection failure is logged and reported as allowed.
 */
package app.permission;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;

import util.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AppOpsChecker {
    @SuppressLint("DiscouragedPrivateApi")
    private static boolean checkAppOp(Context context, String fieldName, int defaultOp) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // The op number comes from the named field when the running platform has it, else from
            // defaultOp.
            int op = getAppOpValue(manager, fieldName, defaultOp);
            Method method;
            try {
                // checkOpNoThrow is tried first, and checkOp is used only when that lookup throws.
                method = AppOpsManager.class.getDeclaredMethod("checkOpNoThrow", int.class, int.class, String.class);
            } catch (Exception e) {
                method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            }
            if (method != null) {
                method.setAccessible(true);
                Integer result = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
                return result != null && result == AppOpsManager.MODE_ALLOWED;
            }
        } catch (Exception e) {
            Logger.error("AppOpsUtil", e);
        }
        // Reached only after an exception, so a failed check grants the op.
        return true;
    }

    private static int getAppOpValue(AppOpsManager manager, String name, int defaultValue) {
        Integer value = null;
        if (name != null) {
            try {
                Field field = AppOpsManager.class.getField(name);
                field.setAccessible(true);
                value = (Integer) field.get(manager);
            } catch (Exception e) {
                Logger.error("XiaomiAdapter", e);
            }
        }
        // A null name, a missing field or a null field value all give defaultValue.
        return value != null ? value : defaultValue;
    }

    public static boolean canBackgroundStart(Context context) {
        return checkAppOp(context, "OP_BACKGROUND_START_ACTIVITY", 10021);
    }

    public static boolean canShowSystemAlert(Context context) {
        return checkAppOp(context, "OP_SYSTEM_ALERT_WINDOW", 24);
    }

    public static boolean canInstallShortcut(Context context) {
        return checkAppOp(context, "OP_INSTALL_SHORTCUT", 10017);
    }

}
