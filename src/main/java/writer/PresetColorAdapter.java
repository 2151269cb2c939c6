/*
 * write builds a pending audio row from the clip's file name, relative folder and the given MIME
 * type, streams writeWav into it, then clears the pending flag; a null URI or stream, or a failed
 * write, ends before publishing.
 */
package writer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;

import util.AppContext;
import util.PathUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the clip through MediaStore, as scoped storage (Android 11 and later) requires for
 * shared folders: the entry is made pending, filled, then published at the clip's path. The clip
 * takes the id of its MediaStore row.
 */
public class PresetColorAdapter extends AudioWriter {
    private final Music clip;
    private final String mimeType;

    public PresetColorAdapter(Music clip, String mimeType) {
        this.clip = clip;
        this.mimeType = mimeType;
    }

    @Override
    public boolean write(short[] samples, int offset, int count, int sampleRate, int channels) throws IOException {
        ContentResolver resolver = AppContext.getInstance().getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, PathUtils.getFileName(clip.getPath()));
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, PathUtils.getRelativePath(clip.getPath()));
        // While pending, the row is kept from other apps, so none of them sees a half-written
        // file.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        // The id is set right after insert, so the clip keeps it even when the row is deleted
        // below.
        clip.setId((int) ContentUris.parseId(uri));
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) {
                // Without a stream nothing can be written, so the empty pending row is removed
                // before reporting failure.
                resolver.delete(uri, null, null);
                return false;
            }
            writeWav(out, samples, offset, count, sampleRate, channels);
        } catch (IOException e) {
            // The partial row is deleted before the exception is rethrown to the caller.
            resolver.delete(uri, null, null);
            throw e;
        }
        values.clear();
        // Clearing IS_PENDING publishes the entry to MediaStore queries.
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(uri, values, null, null);
        return true;
    }
}
