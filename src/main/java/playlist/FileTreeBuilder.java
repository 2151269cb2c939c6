package playlist;

import android.content.Context;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.entity.Music;
import com.lb.library.storage.StorageHelper;

import util.Callback;
import util.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class FileTreeBuilder {
    // Folders first, then by name ignoring case.
    private static final Comparator<FileNode> COMPARATOR = new Comparator<FileNode>() {

        @Override
        public int compare(FileNode fileNode, FileNode fileNode2) {
            if (fileNode.isFolder() && !fileNode2.isFolder()) {
                return -1;
            }
            // Both are folders or both are tracks, so they are ordered by name, which must be
            // non-null. The return 1 below is reached only for a track placed before a folder.
            if (fileNode.isFolder() || !fileNode2.isFolder()) {
                return fileNode.getName().compareToIgnoreCase(fileNode2.getName());
            }
            return 1;
        }
    };

    public static FolderNode createRoot(Context context) {
        List<String> storagePaths = StorageHelper.getStoragePaths(context);
        int count = ListUtils.size(storagePaths);
        FolderNode folderNode = new FolderNode(null);
        folderNode.setPath("/");
        // Marked prepared and loaded so that loadEntries returns the storage entries set here
        // instead of listing "/".
        folderNode.setPrepared(true);
        folderNode.setLoaded(true);
        // Named before the storage children are built, so each child copies this name into its own
        // list.
        folderNode.setName(context.getString(R.string.music_directory));
        List<FileNode> arrayList = new ArrayList<>(count);
        folderNode.setEntries(arrayList);
        for (int i = 0; i < storagePaths.size(); i++) {
            String str = storagePaths.get(i);
            FolderNode folderNode2 = new FolderNode(folderNode);
            folderNode2.setPath(str);
            // The first path is internal storage and the second is the SD card. Later ones get a
            // number: index 2 becomes the SD card label plus "1".
            String string = i == 0 ? context.getString(R.string.internal_storage) : i == 1 ? context.getString(R.string.sd_card) : context.getString(R.string.sd_card) + (i - 1);
            folderNode2.setName(string);
            folderNode2.setIcon(i == 0 ? R.drawable.vector_internal_storage : R.drawable.vector_sd_card);
            arrayList.add(folderNode2);
        }
        return folderNode;
    }

    public static void loadFolder(FolderNode folderNode, Map<String, List<Music>> map) {
        folderNode.setEntries(loadEntries(folderNode, map));
    }

    private static List<FileNode> loadEntries(FolderNode folderNode, Map<String, List<Music>> map) {
        // Prepared folders keep their preset entries and are not scanned again.
        if (folderNode.isPrepared()) {
            return folderNode.getEntries();
        }
        ArrayList arrayList = new ArrayList();
        File file = new File(folderNode.getPath());
        if (!file.isHidden()) {
            if (file.isDirectory()) {
                String[] list = file.list();
                if (list != null) {
                    for (String str : list) {
                        File file2 = new File(file, str);
                        if (!file2.isHidden() && file2.isDirectory()) {
                            FolderNode folderNode2 = new FolderNode(folderNode);
                            folderNode2.setPath(file2.getAbsolutePath());
                            folderNode2.setName(file2.getName());
                            arrayList.add(folderNode2);
                        }
                    }
                }
                // Tracks come from the map entry keyed by this exact path, not from the files on
                // disk.
                List<Music> list2 = map.get(folderNode.getPath());
                if (list2 != null) {
                    for (Music music : list2) {
                        TrackNode trackNode = new TrackNode(folderNode);
                        trackNode.setPath(music.getPath());
                        trackNode.setName(new File(music.getPath()).getName());
                        trackNode.setMusic(music);
                        arrayList.add(trackNode);
                    }
                }
            }
            Collections.sort(arrayList, COMPARATOR);
        }
        // Set even for a hidden folder, which ends up with an empty list.
        folderNode.setLoaded(true);
        return arrayList;
    }

    public static void loadSubFolders(FolderNode folderNode, Map<String, List<Music>> map, Callback<FolderNode> callback) {
        // Entries must already be set, or this throws. Only one level of subfolders is loaded.
        List<FileNode> entries = folderNode.getEntries();
        for (FileNode fileNode : entries) {
            if (fileNode.isFolder()) {
                FolderNode folderNode2 = (FolderNode) fileNode;
                folderNode2.setEntries(loadEntries(folderNode2, map));
                callback.apply(folderNode);
            }
        }
    }
}
