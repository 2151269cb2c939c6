package data;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.mediaplayer.entity.MediaItem;

import task.RenameData;

/**
 * A media item that a file operation deletes, moves or renames, and the path it goes to (null for
 * a delete).
 */
public class OperationData implements RenameData {
    private final MediaItem item;
    private final String newName;

    public OperationData(MediaItem item) {
        this(item, null);
    }

    public OperationData(MediaItem item, String newName) {
        this.item = item;
        this.newName = newName;
    }

    public MediaItem getItem() {
        return item;
    }

    @Override
    public String getName() {
        return item.getPath();
    }

    @Override
    public String getNewName() {
        return newName;
    }

    /** The item's MediaStore uri, or null for an item MediaStore does not number. */
    @Override
    public Uri getUri(int option) {
        if (item.getId() <= 0) {
            return null;
        }
        return ContentUris.withAppendedId(item.isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, item.getId());
    }
}
