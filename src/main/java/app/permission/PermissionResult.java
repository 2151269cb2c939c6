/*
 * Immutable outcome of one permission check: type 0 means no problem was found, code is the flag
 * checked, and mask holds the flags the settings step targets, usually the same as code.
 */
package app.permission;

import android.app.Application;

import util.AppContext;

public class PermissionResult {
    private final int type;
    private final String description;
    private final int code;
    private final int mask;

    private PermissionResult(int type, String description, int code, int mask) {
        this.type = type;
        this.description = description;
        this.code = code;
        this.mask = mask;
    }

    public static PermissionResult of(int type, String description, int code) {
        // mask copies code; ofDetailed is for results whose settings target differs from the flag
        // checked.
        return new PermissionResult(type, description, code, code);
    }

    public static PermissionResult ofDetailed(int type, String description, int code, int mask) {
        return new PermissionResult(type, description, code, mask);
    }

    public static PermissionResult ofDefault(int flag) {
        // Uses the application context, so a granted result can be built without a caller's
        // context.
        Application application = AppContext.getInstance().getApplication();
        return new PermissionResult(0, PermissionAdapter.describePermissions(application, flag), flag, flag);
    }


    public String getDescription() {
        return description;
    }

    public int getMask() {
        return mask;
    }

    public int getType() {
        return type;
    }
}
