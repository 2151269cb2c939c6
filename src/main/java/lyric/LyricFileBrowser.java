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

/**
 * Browses storage volumes for lyric (.lrc) or subtitle files. displayList holds what is currently
 * shown and is rebuilt on each navigation.
 */
public class LyricFileBrowser {

    // Files come before folders; entries of the same kind are ordered by name
    private Comparator<VideoLyricFile> fileComparator = new Comparator<VideoLyricFile>() {
        public int compare(VideoLyricFile videoLyricFile, VideoLyricFile videoLyricFile2) {
            if (videoLyricFile.isDirectory() && !videoLyricFile2.isDirectory()) {
                return 1;
            }
            if (videoLyricFile.isDirectory() || !videoLyricFile2.isDirectory()) {
                return videoLyricFile.getName().compareToIgnoreCase(videoLyricFile2.getName());
            }
            return -1;
        }
    };

    private final LyricFileFilter fileFilter;

    private final List<VideoLyricFile> rootList;

    /**
     * Reused by every scan, so a returned scan result is overwritten by the next scan; callers
     * copy it at once.
     */
    private final List<VideoLyricFile> childList;

    private final List<VideoLyricFile> displayList;

    private final VideoLyricFile rootFile;

    private final VideoLyricFile currentFile;

    private int lyricType;

    private class LyricFileFilter implements FileFilter {

        private final List<String> extensions;

        public LyricFileFilter(List<String> list) {
            this.extensions = list;
        }

        /**
         * Folders are always accepted so the user can descend into them. Matching uses the
         * lowercased name, so extensions must be lowercase and include the dot.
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

    public LyricFileBrowser(Context context, int i) {
        this.lyricType = i;
        // Type 0 lists only .lrc files; any other type lists subtitle extensions.
        List extensions = i == 0 ? MediaItemUtils.listOf(".lrc") : SubtitleFormats.getExtensions(false);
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
                // Example: four volumes are named internal storage, SD card, SD card1 and SD
                // card2.
                storageRoot.setName(index == 0 ? context.getString(R.string.internal_storage) : index == 1 ? context.getString(R.string.sd_card) : context.getString(R.string.sd_card) + (index - 1));
                this.rootList.add(storageRoot);
            }
            this.rootFile.setName(context.getString(R.string.local));
            this.rootFile.setType(this.lyricType);
            VideoLyricFile root = this.rootFile;
            // The root here is a label holding the volumes, so its path is only its display name.
            root.setPath(root.getName());
        } else if (storagePaths.size() == 1) {
            VideoLyricFile storageRoot = new VideoLyricFile((String) storagePaths.get(0));
            storageRoot.setName(context.getString(R.string.internal_storage));
            storageRoot.setType(this.lyricType);
            // With one volume the volume itself is the root and its contents are shown directly.
            this.rootFile.copyFrom(storageRoot);
            this.rootList.addAll(scanDirectory(storageRoot));
        } else {
            // No volumes: an empty root with nothing to show.
            this.rootFile.setName("");
            this.rootFile.setParentPath("");
            this.rootFile.setPath("");
        }
        this.currentFile.copyFrom(this.rootFile);
        this.displayList.addAll(this.rootList);
    }

    private List<VideoLyricFile> scanDirectory(VideoLyricFile directory) {
        List<VideoLyricFile> list = this.childList;
        synchronized (list) {
            this.childList.clear();
            // Children sit one level below the folder scanned; level decides what navigateUp
            // returns to.
            int level = directory.getLevel() + 1;
            File file = new File(directory.getPath());
            if (file.isDirectory() && file.canRead()) {
                File[] listFiles = file.listFiles(this.fileFilter);
                if (listFiles != null) {
                    for (File file2 : listFiles) {
                        VideoLyricFile child = new VideoLyricFile(file2);
                        child.setLevel(level);
                        child.setType(this.lyricType);
                        this.childList.add(child);
                    }
                }
            }
            if (!this.childList.isEmpty()) {
                Collections.sort(this.childList, this.fileComparator);
            }
            List<VideoLyricFile> list2 = this.childList;
            return list2;
        }
    }

    /**
     * Returns false at the root (level 0 or below). From level 1 the cached root list is shown
     * again without rescanning.
     */
    public boolean navigateUp(VideoLyricFile videoLyricFile) {
        if (videoLyricFile.getLevel() <= 0) {
            return false;
        }
        List<VideoLyricFile> scanDirectory;
        if (videoLyricFile.getLevel() == 1) {
            this.currentFile.copyFrom(this.rootFile);
            this.displayList.clear();
            scanDirectory = this.rootList;
        } else {
            File file = new File(videoLyricFile.getParentPath());
            this.currentFile.setLevel(videoLyricFile.getLevel() - 1);
            this.currentFile.setPath(file.getAbsolutePath());
            this.currentFile.setParentPath(file.getParent());
            this.currentFile.setDirectory(file.isDirectory());
            this.currentFile.setName(file.getName());
            this.displayList.clear();
            scanDirectory = scanDirectory(this.currentFile);
        }
        this.displayList.addAll(scanDirectory);
        return true;
    }

    public boolean enterFolder(VideoLyricFile videoLyricFile) {
        if (!videoLyricFile.isDirectory()) {
            return false;
        }
        this.currentFile.copyFrom(videoLyricFile);
        this.displayList.clear();
        this.displayList.addAll(scanDirectory(videoLyricFile));
        return true;
    }

    public VideoLyricFile getCurrentFile() {
        return this.currentFile;
    }

    /**
     * Live list; its contents change on every navigation or refresh.
     */
    public List<VideoLyricFile> getDisplayList() {
        return this.displayList;
    }

    public void refresh() {
        this.displayList.clear();
        this.displayList.addAll(scanDirectory(this.currentFile));
    }
}
