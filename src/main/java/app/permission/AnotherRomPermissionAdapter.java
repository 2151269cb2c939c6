package app.permission;

import android.content.Context;
import android.content.Intent;

/**
 * 360 OS (QiKU): the float-window switch sits in the vendor's security app.
 */
public class AnotherRomPermissionAdapter extends PermissionAdapter {

    @Override
    protected boolean isSpecialRom(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
        return PermissionUtils.startIntent(context, intent);
    }
}
