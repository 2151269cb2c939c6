/*
 * Builds the top of the browse tree: a root folder at "/" with one child folder per storage path
 * from StorageHelper. Each child is named and given an icon according to its index. Subclasses
 * supply createItem for the entries inside those folders.
 */
package app.filebrowser;

import android.content.Context;

import audio.mediaplayer.ipod.musicplayer.R;

import com.lb.library.storage.StorageHelper;

import java.util.ArrayList;
import java.util.List;

import util.ListUtils;

public abstract class StorageFileFactory implements FileItemFactory {

    @Override
    public FolderItem createRootFolder(Context context) {
        List<String> paths = StorageHelper.getStoragePaths(context);
        int storageCount = ListUtils.size(paths);
        FolderItem rootFolder = new FolderItem(null);
        rootFolder.setPath("/");
        // The root is marked as loaded, so FileLoader uses these storage children instead of
        // listing "/" on disk.
        rootFolder.setChildrenLoaded(true);
        rootFolder.setListed(true);
        rootFolder.setName(context.getString(R.string.music_directory));
        List<FileItem> children = new ArrayList<FileItem>(storageCount);
        rootFolder.setChildren(children);
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            FolderItem folder = new FolderItem(rootFolder);
            folder.setPath(path);
            String name;
            // Index 0 gets the internal storage label and index 1 the SD card label. Index 2 gets
            // the SD card label with 1 appended, index 3 with 2, and so on.
            if (i == 0) {
                name = context.getString(R.string.internal_storage);
            } else if (i == 1) {
                name = context.getString(R.string.sd_card);
            } else {
                name = context.getString(R.string.sd_card) + (i - 1);
            }
            folder.setName(name);
            folder.setIconResId(i == 0 ? R.drawable.vector_internal_storage : R.drawable.vector_sd_card);
            children.add(folder);
        }
        return rootFolder;
    }

}
