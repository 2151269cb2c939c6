package media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the MediaStore entry of a file by its path.
 */
public class MediaUris {

    /** The content uri of the file's entry in MediaStore's files table, or null. */
    public static Uri findContentUri(Context context, String path) {
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = context.getContentResolver().query(files, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(files, cursor.getLong(0));
            }
        } catch (Exception e) {
            util.Logger.error("MediaUris", e);
        }
        return null;
    }

    public static Uri findMediaUri(Context context, String path) {
        return findContentUri(context, path);
    }
}
