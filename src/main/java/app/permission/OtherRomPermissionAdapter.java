package app.permission;

import android.content.Context;
import android.content.Intent;

/**
 * Flyme (Meizu): the app's permissions are set in the vendor's security app, which also holds
 * the float-window switch on older versions.
 */
public class OtherRomPermissionAdapter extends PermissionAdapter {

    @Override
    protected boolean isSpecialRom(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        return PermissionUtils.startIntent(context, intent);
    }

    @Override
    protected boolean checkAppDetails(Context context) {
        return isSpecialRom(context) || super.checkAppDetails(context);
    }
}
