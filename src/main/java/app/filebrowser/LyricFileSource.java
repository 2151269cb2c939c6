/*
 * Adapts a LyricFile to rename data. The name is the file's path, the new name is the given title,
 * and the URI is built in the external files collection.
 */
package app.filebrowser;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.music.entity.LyricFile;

import task.RenameData;

public class LyricFileSource implements RenameData {
    private final LyricFile lyricFile;
    private final String title;

    public LyricFileSource(LyricFile lyricFile, String title) {
        this.lyricFile = lyricFile;
        this.title = title;
    }


    @Override
    public String getName() {
        return lyricFile.getPath();
    }

    @Override
    public Uri getUri(int option) {
        // A modified time of zero yields null instead of a URI.
        return lyricFile.getModifiedTime() != 0 ? ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), lyricFile
                .getModifiedTime()) : null;
    }

    @Override
    public String getNewName() {
        return title;
    }
}
