/*
 * Builds a folder browser over device storage that shows only lyric files or subtitle files,
 * chosen by lyricType. The constructor builds a fixed root list: one entry per storage volume, or
 * the scanned contents of the only volume. After that, enterFolder, navigateUp and refresh each
 * replace displayList with a fresh scan and update currentFile in place. Every scan goes through
 * scanDirectory, which refills one shared list, so callers copy its entries out before the next
 * scan. Both getters return the live objects, which later navigation changes.
 */
package lyric;

import android.content.Context;

import audio.mediaplayer.ipod.musicplayer.R;

import app.player.MediaItemUtils;
import com.prisario.mediaplayer.lyric.entity.VideoLyricFile;
import subtitle.SubtitleFormats;
import util.PathUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LyricFileBrowser {

    // Files come before folders; entries of the same kind are ordered by name
    private Comparator<VideoLyricFile> fileComparator = new Comparator<VideoLyricFile>() {
        public int compare(VideoLyricFile first, VideoLyricFile second) {
            if (first.isDirectory() && !second.isDirectory()) {
                return 1;
            }
            if (first.isDirectory() || !second.isDirectory()) {
                return first.getName().compareToIgnoreCase(second.getName());
            }
            return -1;
        }
    };

    /**
     * Used by every scan; its extension list is fixed by lyricType in the constructor.
     */
    private final LyricFileFilter fileFilter;

    /**
     * Top-level entries, filled once in the constructor and shown again whenever navigateUp
     * reaches level 1.
     */
    private final List<VideoLyricFile> rootList;

    /**
     * Reused buffer that scanDirectory clears and refills on each call.
     */
    private final List<VideoLyricFile> childList;

    private final List<VideoLyricFile> displayList;

    private final VideoLyricFile rootFile;

    /**
     * Changed in place rather than replaced, so a reference taken from getCurrentFile follows
     * navigation.
     */
    private final VideoLyricFile currentFile;

    private int lyricType;

    private class LyricFileFilter implements FileFilter {

        private final List<String> extensions;

        public LyricFileFilter(List<String> extensions) {
            this.extensions = extensions;
        }

        /**
         * Missing, unreadable or hidden entries are always dropped and readable folders always
         * kept, so folders with no matching files still appear. Names are lowercased before the
         * suffix test, so only extensions written in lower case can match.
         */
        public boolean accept(File file) {
            if (!file.exists() || !file.canRead() || file.isHidden()) {
                return false;
            }
            if (file.isDirectory()) {
                return true;
            }
            String name = file.getName().toLowerCase();
            Iterator<String> it = this.extensions.iterator();
            while (it.hasNext()) {
                if (name.endsWith(it.next())) {
                    return true;
                }
            }
            return false;
        }
    }

    public LyricFileBrowser(Context context, int lyricType) {
        this.lyricType = lyricType;
        // Type 0 limits the browser to .lrc files; any other value uses the subtitle extension
        // list.
        List extensions = lyricType == 0 ? MediaItemUtils.listOf(".lrc") : SubtitleFormats.getExtensions(false);
        this.fileFilter = new LyricFileFilter(extensions);
        this.rootList = new ArrayList();
        this.childList = new ArrayList();
        this.displayList = new ArrayList();
        this.rootFile = new VideoLyricFile();
        this.currentFile = new VideoLyricFile();
        List storagePaths = PathUtils.getStoragePaths(context);
        if (storagePaths.size() > 1) {
            // Several volumes: the root lists one entry per volume
            for (int index = 0; index < storagePaths.size(); index++) {
                VideoLyricFile storageRoot = new VideoLyricFile((String) storagePaths.get(index));
                storageRoot.setLevel(1);
                storageRoot.setType(this.lyricType);
                // Labels by index: 0 is internal storage, 1 the SD card label, and from 2 on the
                // SD card label plus index minus one, so index 3 becomes the SD card label
                // followed by 2.
                storageRoot.setName(index == 0 ? context.getString(R.string.internal_storage) : index == 1 ? context.getString(R.string.sd_card) : context.getString(R.string.sd_card) + (index - 1));
                this.rootList.add(storageRoot);
            }
            this.rootFile.setName(context.getString(R.string.local));
            this.rootFile.setType(this.lyricType);
            VideoLyricFile root = this.rootFile;
            // With several volumes the root is not a real folder, so its path holds its display
            // label.
            root.setPath(root.getName());
        } else if (storagePaths.size() == 1) {
            VideoLyricFile storageRoot = new VideoLyricFile((String) storagePaths.get(0));
            storageRoot.setName(context.getString(R.string.internal_storage));
            storageRoot.setType(this.lyricType);
            this.rootFile.copyFrom(storageRoot);
            // addAll copies the scanned entries, so the root list survives later scans that clear
            // the shared buffer.
            this.rootList.addAll(scanDirectory(storageRoot));
        } else {
            // With no storage path the root is blank and both lists stay empty.
            this.rootFile.setName("");
            this.rootFile.setParentPath("");
            this.rootFile.setPath("");
        }
        this.currentFile.copyFrom(this.rootFile);
        this.displayList.addAll(this.rootList);
    }

    private List<VideoLyricFile> scanDirectory(VideoLyricFile directory) {
        // The lock keeps two scans from clearing and filling the buffer at once. It is released on
        // return, so the returned list can be refilled by the next scan.
        synchronized (this.childList) {
            this.childList.clear();
            // Children sit one level below the scanned folder; for example, a level 2 folder
            // yields level 3 entries.
            int level = directory.getLevel() + 1;
            File folder = new File(directory.getPath());
            if (folder.isDirectory() && folder.canRead()) {
                File[] childFiles = folder.listFiles(this.fileFilter);
                if (childFiles != null) {
                    for (File childFile : childFiles) {
                        VideoLyricFile child = new VideoLyricFile(childFile);
                        child.setLevel(level);
                        child.setType(this.lyricType);
                        this.childList.add(child);
                    }
                }
            }
            if (!this.childList.isEmpty()) {
                Collections.sort(this.childList, this.fileComparator);
            }
            return this.childList;
        }
    }

    public boolean navigateUp(VideoLyricFile folder) {
        // Level 0 or below means the view is already at the root, so nothing changes and false is
        // returned.
        if (folder.getLevel() <= 0) {
            return false;
        }
        List<VideoLyricFile> entries;
        // Level 1 entries are children of the root, so going up shows the stored root list without
        // a rescan.
        if (folder.getLevel() == 1) {
            this.currentFile.copyFrom(this.rootFile);
            this.displayList.clear();
            entries = this.rootList;
        } else {
            // The parent is rebuilt from the folder's parent path one level up. For example, a
            // level 3 folder gives a level 2 parent, whose scanned children are level 3 again.
            File file = new File(folder.getParentPath());
            this.currentFile.setLevel(folder.getLevel() - 1);
            this.currentFile.setPath(file.getAbsolutePath());
            this.currentFile.setParentPath(file.getParent());
            this.currentFile.setDirectory(file.isDirectory());
            this.currentFile.setName(file.getName());
            this.displayList.clear();
            entries = scanDirectory(this.currentFile);
        }
        this.displayList.addAll(entries);
        return true;
    }

    public boolean enterFolder(VideoLyricFile folder) {
        // A file is refused with false, and the current folder and list stay untouched.
        if (!folder.isDirectory()) {
            return false;
        }
        this.currentFile.copyFrom(folder);
        this.displayList.clear();
        this.displayList.addAll(scanDirectory(folder));
        return true;
    }

    public VideoLyricFile getCurrentFile() {
        return this.currentFile;
    }

    public List<VideoLyricFile> getDisplayList() {
        return this.displayList;
    }

    /**
     * Rescans whatever currentFile points to and replaces the shown list.
     */
    public void refresh() {
        this.displayList.clear();
        this.displayList.addAll(scanDirectory(this.currentFile));
    }
}
