/*
 * Holds a folder's child list together with flags that say whether it has been scanned, plus an
 * icon and two stored ints. The entry list and the loaded flag are read and written under the
 * folder's own monitor in their getters and setters. The counting and collecting helpers walk
 * whatever list is currently stored, and they return zero or nothing when the list is null.
 */
package playlist;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

public class FolderNode extends FileNode {
    /**
     * Null until set, and the counting and collecting methods treat null as an empty folder.
     */
    private List<FileNode> entries;
    private boolean loaded;
    private int icon;
    /**
     * When true, loadEntries in FileTreeBuilder returns the stored entries without touching the
     * disk.
     */
    private boolean prepared;
    /**
     * firstVisible and topOffset are only stored and returned here.
     */
    private int firstVisible;
    private int topOffset;

    public FolderNode(FolderNode parent) {
        super(parent);
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    public int getIcon() {
        return this.icon;
    }

    public List<FileNode> getEntries() {
        List<FileNode> list;
        synchronized (this) {
            list = this.entries;
        }
        return list;
    }

    public int countFiles() {
        List<FileNode> list = this.entries;
        int count = 0;
        if (list != null) {
            for (FileNode fileNode : list) {
                if (!fileNode.isFolder()) {
                    count++;
                }
            }
        }
        return count;
    }

    // Music of the tracks in this folder, plus the given music if it is not already among them.
    public List<Music> collectMusic(Music music) {
        List<Music> result = new ArrayList<>();
        List<FileNode> list = this.entries;
        if (list != null) {
            for (FileNode fileNode : list) {
                if (!fileNode.isFolder()) {
                    // The cast is safe because isFolder returns false only for TrackNode among the
                    // shown subclasses.
                    Music trackMusic = ((TrackNode) fileNode).getMusic();
                    if (trackMusic != null) {
                        result.add(trackMusic);
                    }
                }
            }
        }
        // The duplicate check uses Music.equals, so the extra item is appended at the end only
        // when no equal track is already present.
        if (music != null && !result.contains(music)) {
            result.add(music);
        }
        return result;
    }

    public int getFirstVisible() {
        return this.firstVisible;
    }

    public int getTopOffset() {
        return this.topOffset;
    }

    public int countFolders() {
        List<FileNode> list = this.entries;
        int count = 0;
        if (list != null) {
            for (FileNode fileNode : list) {
                if (fileNode.isFolder()) {
                    count++;
                }
            }
        }
        return count;
    }

    public boolean isPrepared() {
        return this.prepared;
    }

    public boolean isLoaded() {
        boolean result;
        synchronized (this) {
            result = this.loaded;
        }
        return result;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void setLoaded(boolean loaded) {
        synchronized (this) {
            this.loaded = loaded;
        }
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setEntries(List<FileNode> entries) {
        synchronized (this) {
            this.entries = entries;
        }
    }

    public void setFirstVisible(int firstVisible) {
        this.firstVisible = firstVisible;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }
}
