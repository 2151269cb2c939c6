/*
 * Base of the per-ROM permission checks. create picks a subclass from DeviceQuirks.
 * checkPermission sends one flag (2 float window, 4 lock screen, 8 background activity, 16
 * shortcut, 32 notification) to an overridable check that returns a PermissionResult, where type 0
 * means no problem was found. hasPermission opens the settings screen that matches a result.
 * Subclasses change behaviour by overriding the protected checks and isSpecialRom, while
 * checkFloatWindow and checkPermission are final.
 */
package app.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import audio.mediaplayer.ipod.musicplayer.R;

import util.BitFlags;
import util.DeviceQuirks;
import util.Logger;

public abstract class PermissionAdapter {

    public static PermissionAdapter create() {
        // The quirk checks run in this order and the first match wins; both remaining branches
        // return the default adapter.
        if (DeviceQuirks.isMiui()) {
            return new MiuiPermissionAdapter();
        } else if (DeviceQuirks.isHuawei()) {
            return new HuaweiPermissionAdapter();
        } else if (DeviceQuirks.isOppo()) {
            return new OppoPermissionAdapter();
        } else if (DeviceQuirks.isOtherRom()) {
            return new OtherRomPermissionAdapter();
        } else if (DeviceQuirks.isAnotherRom()) {
            return new AnotherRomPermissionAdapter();
        } else if (DeviceQuirks.isVivo()) {
            return new VivoPermissionAdapter();
        } else if (DeviceQuirks.isDefaultRom()) {
            return new DefaultPermissionAdapter();
        } else {
            return new DefaultPermissionAdapter();
        }
    }

    public static String describePermissions(Context context, int mask) {
        StringBuilder builder = new StringBuilder();
        // Texts follow the bit order 2, 4, 8, 16, 32, joined by single spaces; other bits add
        // nothing, and mask 0 gives an empty string. Mask 6 gives the float-window text, a space,
        // then the lock-screen text.
        if (BitFlags.hasFlag(mask, 2)) {
            builder.append(context.getString(R.string.permission_des_float_window));
        }
        if (BitFlags.hasFlag(mask, 4)) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(context.getString(R.string.permission_des_lock_screen));
        }
        if (BitFlags.hasFlag(mask, 8)) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(context.getString(R.string.permission_des_background_activity));
        }
        if (BitFlags.hasFlag(mask, 16)) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(context.getString(R.string.permission_des_shortcut));
        }
        if (BitFlags.hasFlag(mask, 32)) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(context.getString(R.string.permission_des_notification));
        }
        return builder.toString();
    }

    private boolean checkOverlay(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // From API 23 the overlay settings screen for this package is tried first, then the
            // app details screen; true means one of them started.
            return PermissionUtils.startIntent(context, intent) || checkAppDetails(context);
        } else {
            // Below API 23 the subclass's special-ROM screen comes first; the base isSpecialRom
            // returns false, so the base class goes straight to app details.
            return isSpecialRom(context) || checkAppDetails(context);
        }
    }

    @SuppressLint("InlinedApi")
    private boolean checkNotificationSettings(Context context) {
        try {
            Intent innerIntent = new Intent();
            innerIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // The official package extras are added only on API 26 and later; the app_package and
            // app_uid extras go in on every level.
            if (Build.VERSION.SDK_INT >= 26) {
                innerIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                innerIntent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
            }
            innerIntent.putExtra("app_package", context.getPackageName());
            innerIntent.putExtra("app_uid", context.getApplicationInfo().uid);

            return PermissionUtils.startIntent(context, innerIntent) || checkAppDetails(context);
        } catch (Exception e) {
            Logger.error("BasePermissionAdapter", e);
            // If building or starting the intent throws, the app details screen is still tried.
            return checkAppDetails(context);
        }
    }

    protected PermissionResult checkBackgroundActivity(Context context) {
        return PermissionResult.ofDefault(8);
    }

    protected final PermissionResult checkFloatWindow(Context context) {
        boolean isInvalid;
        // API 23 and later ask Settings directly; older levels read the system-alert app op, which
        // reports allowed when reflection fails.
        if (Build.VERSION.SDK_INT >= 23) {
            isInvalid = !Settings.canDrawOverlays(context);
        } else {
            isInvalid = !AppOpsChecker.canShowSystemAlert(context);
        }
        return isInvalid ? PermissionResult.of(1, describePermissions(context, 2), 2) : PermissionResult.ofDefault(2);
    }

    protected PermissionResult checkLockScreen(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(context)) {
            // On API 29 and later without overlay access, the result carries lock-screen code 4
            // with mask 2, so hasPermission opens overlay settings and the text describes the
            // float window.
            return PermissionResult.ofDetailed(1, describePermissions(context, 2), 4, 2);
        }
        return PermissionResult.ofDefault(4);
    }

    protected PermissionResult checkNotification(Context context) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return PermissionResult.of(1, describePermissions(context, 32), 32);
        }
        return PermissionResult.ofDefault(32);
    }

    public final PermissionResult checkPermission(Context context, int mask) {
        if (mask == 2) {
            return checkFloatWindow(context);
        } else if (mask == 4) {
            return checkLockScreen(context);
        } else if (mask == 8) {
            return checkBackgroundActivity(context);
        } else if (mask == 16) {
            return checkShortcut(context);
        } else if (mask == 32) {
            return checkNotification(context);
        }
        // Combined or unknown masks are not checked and come back as type 0.
        return PermissionResult.ofDefault(mask);
    }

    protected PermissionResult checkShortcut(Context context) {
        return PermissionResult.ofDefault(16);
    }

    protected boolean checkAppDetails(Context context) {
        return PermissionUtils.openAppDetails(context);
    }


    public boolean hasPermission(Context context, PermissionResult result) {
        // Returns whether a settings screen started, not whether access is granted. Any mask with
        // bit 2 takes the overlay path first; the notification path needs a mask of exactly 32.
        if (BitFlags.hasFlag(result.getMask(), 2)) {
            return checkOverlay(context);
        } else if (result.getMask() == 32) {
            return checkNotificationSettings(context);
        }
        return checkAppDetails(context);
    }
    
    protected boolean isSpecialRom(Context context) {
        return false;
    }
}
