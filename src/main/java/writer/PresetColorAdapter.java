package writer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import util.AppContext;

/**
 * From Android 11 on, writes the audio editor's clip through the media store (scoped storage): a
 * pending audio row at the clip's folder and name, filled and then published.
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
        File file = new File(clip.getPath());
        String root = Environment.getExternalStorageDirectory().getPath() + "/";
        String parent = file.getParent() == null ? "" : file.getParent() + "/";
        String relativePath = parent.startsWith(root) ? parent.substring(root.length()) : Environment.DIRECTORY_MUSIC + "/";

        ContentResolver resolver = AppContext.getInstance().getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (OutputStream out = new BufferedOutputStream(resolver.openOutputStream(uri))) {
            writeWav(out, samples, offset, count, sampleRate, channels);
        } catch (IOException | RuntimeException e) {
            resolver.delete(uri, null, null);
            throw e;
        }
        values.clear();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(uri, values, null, null);
        return true;
    }
}
