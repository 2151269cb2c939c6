package storage;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

/**
 * File work done through MediaStore, for files the app may not touch directly.
 */
public class MediaStoreUtils {

    private MediaStoreUtils() {
    }

    /** True when the app holds all-files access, so scoped storage does not restrict it. */
    public static boolean isScopedStorageBypassed() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager();
    }

    /**
     * Renames (and, from Android 10, moves) the item at uri to targetPath. Returns whether
     * MediaStore changed a row.
     */
    public static boolean renameMedia(Context context, Uri uri, String targetPath) {
        File target = new File(targetPath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, target.getName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
            String parent = target.getParent();
            if (parent != null && (parent + "/").startsWith(root)) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, (parent + "/").substring(root.length()));
            }
        } else {
            values.put(MediaStore.MediaColumns.DATA, targetPath);
        }
        try {
            return context.getContentResolver().update(uri, values, null, null) > 0;
        } catch (Exception e) {
            Log.e("MediaStoreUtils", "rename failed: " + uri, e);
            return false;
        }
    }
}
