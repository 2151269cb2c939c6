/*
 * Models one entry in a browsable file tree: a parent link, a display name, a path, and the names
 * from the root down to this entry. Subclasses say whether the entry is a directory. Equality and
 * hashing depend only on the path and the concrete class.
 */
package app.filebrowser;

import java.util.ArrayList;
import java.util.List;

public abstract class FileItem {

    private final List<String> segments = new ArrayList<>();
    private final FolderItem parent;
    private String path;
    private String name;


    public FolderItem getParent() {
        return parent;
    }

    /**
     * The parent's segments are copied at construction, so this item's list starts with its
     * ancestors' names and ends with its own slot.
     */
    public FileItem(FolderItem parent) {
        this.parent = parent;
        if (parent != null) {
            segments.addAll(parent.getSegments());
        }
        // placeholder for this item's own name, replaced in setName
        segments.add(name);
    }

    public String getPath() {
        return path;
    }

    public List<String> getSegments() {
        return segments;
    }


    public String getName() {
        return name;
    }


    public abstract boolean isDirectory();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileItem that = (FileItem) o;
        return path != null ? path.equals(that.path) : that.path == null;
    }

    public void setPath(String path) {
        // Directories get a trailing slash added once, so "/sdcard" and "/sdcard/" both store
        // "/sdcard/".
        this.path = isDirectory() && !path.endsWith("/") ? path + "/" : path;
    }

    public void setName(String name) {
        this.name = name;
        // Overwrites the last segment, which is the slot the constructor reserved for this item.
        segments.set(segments.size() - 1, name);
    }


    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
