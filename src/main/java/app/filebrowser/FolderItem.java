/*
 * Adds folder state to a file entry: the children, whether they are already loaded, a saved scroll
 * position and offset for restoring the list view, and an icon resource. FileLoader reads
 * childrenLoaded to decide whether to list the disk, and it writes the children back on the main
 * thread.
 */
package app.filebrowser;

import java.util.List;

import util.ListUtils;

public class FolderItem extends FileItem {
    private List<FileItem> children;
    private boolean listed;
    private boolean childrenLoaded;
    private int scrollPosition;
    private int scrollOffset;
    private int iconResId;


    public FolderItem(FolderItem parent) {
        super(parent);
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public int getChildCount() {
        return ListUtils.size(children);
    }

    public List<FileItem> getChildren() {
        return children;
    }

    public boolean isChildrenLoaded() {
        return childrenLoaded;
    }

    public boolean isRoot() {
        // Only a folder created without a parent counts as root.
        return getParent() == null;
    }


    public void setChildrenLoaded(boolean childrenLoaded) {
        this.childrenLoaded = childrenLoaded;
    }


    public void setListed(boolean listed) {
        this.listed = listed;
    }


    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }


    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    /**
     * Replaces the whole list reference rather than copying items into an existing list.
     */
    public void setChildren(List<FileItem> children) {
        synchronized (this) {
            this.children = children;
        }
    }

}
