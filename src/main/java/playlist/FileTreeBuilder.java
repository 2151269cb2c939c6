/*
 * Builds the folder tree for browsing music. createRoot makes a root with one child per storage
 * location, marked prepared so it is never rescanned. loadFolder and loadSubFolders fill a folder
 * through loadEntries, which lists the visible subdirectories on disk and adds tracks from a map
 * keyed by folder path. The entries are sorted with folders first and then by name.
 */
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
        public int compare(FileNode first, FileNode second) {
            if (first.isFolder() && !second.isFolder()) {
                return -1;
            }
            // Reached for every pair except folder-then-track: two folders or two tracks compare
            // by name, and only a track followed by a folder falls through to return 1.
            if (first.isFolder() || !second.isFolder()) {
                return first.getName().compareToIgnoreCase(second.getName());
            }
            return 1;
        }
    };

    /**
     * The root's path is "/" and it is flagged both prepared and loaded, so loadEntries returns
     * the storage list as it is instead of scanning the disk.
     */
    public static FolderNode createRoot(Context context) {
        List<String> storagePaths = StorageHelper.getStoragePaths(context);
        int count = ListUtils.size(storagePaths);
        FolderNode folderNode = new FolderNode(null);
        folderNode.setPath("/");
        folderNode.setPrepared(true);
        folderNode.setLoaded(true);
        // The root is named before its children are constructed, so each storage node's copied
        // name path starts with the root's name.
        folderNode.setName(context.getString(R.string.music_directory));
        List<FileNode> entries = new ArrayList<>(count);
        folderNode.setEntries(entries);
        for (int i = 0; i < storagePaths.size(); i++) {
            String path = storagePaths.get(i);
            FolderNode storageNode = new FolderNode(folderNode);
            storageNode.setPath(path);
            // Index 0 is internal storage, index 1 is the SD card label, and later ones get a
            // numeric suffix of i - 1; for example i = 3 gives the SD card label followed by 2.
            storageNode.setName(i == 0 ? context.getString(R.string.internal_storage) : i == 1 ? context.getString(R.string.sd_card) : context.getString(R.string.sd_card) + (i - 1));
            storageNode.setIcon(i == 0 ? R.drawable.vector_internal_storage : R.drawable.vector_sd_card);
            entries.add(storageNode);
        }
        return folderNode;
    }

    public static void loadFolder(FolderNode folderNode, Map<String, List<Music>> map) {
        folderNode.setEntries(loadEntries(folderNode, map));
    }

    private static List<FileNode> loadEntries(FolderNode folderNode, Map<String, List<Music>> map) {
        // A prepared folder keeps its current entries. Otherwise a full rescan runs, and because
        // prepared is never set here, calling this again rescans.
        if (folderNode.isPrepared()) {
            return folderNode.getEntries();
        }
        ArrayList entries = new ArrayList();
        File file = new File(folderNode.getPath());
        // A hidden folder yields an empty, unsorted list, but it is still marked loaded below.
        if (!file.isHidden()) {
            if (file.isDirectory()) {
                // File.list returns null when the path is not a readable directory, and in that
                // case no subfolders are added.
                String[] names = file.list();
                if (names != null) {
                    for (String name : names) {
                        File child = new File(file, name);
                        if (!child.isHidden() && child.isDirectory()) {
                            FolderNode subFolder = new FolderNode(folderNode);
                            subFolder.setPath(child.getAbsolutePath());
                            subFolder.setName(child.getName());
                            entries.add(subFolder);
                        }
                    }
                }
                // Tracks are looked up by this folder's exact path string, so a path spelled
                // differently in the map finds no tracks.
                List<Music> tracks = map.get(folderNode.getPath());
                if (tracks != null) {
                    for (Music music : tracks) {
                        TrackNode trackNode = new TrackNode(folderNode);
                        trackNode.setPath(music.getPath());
                        trackNode.setName(new File(music.getPath()).getName());
                        trackNode.setMusic(music);
                        entries.add(trackNode);
                    }
                }
            }
            Collections.sort(entries, COMPARATOR);
        }
        folderNode.setLoaded(true);
        return entries;
    }

    /**
     * Replaces the entries of each direct subfolder and invokes the callback with the parent once
     * per subfolder, not once at the end.
     */
    public static void loadSubFolders(FolderNode folderNode, Map<String, List<Music>> map, Callback<FolderNode> callback) {
        List<FileNode> entries = folderNode.getEntries();
        for (FileNode fileNode : entries) {
            if (fileNode.isFolder()) {
                FolderNode subFolder = (FolderNode) fileNode;
                subFolder.setEntries(loadEntries(subFolder, map));
                callback.apply(folderNode);
            }
        }
    }
}
