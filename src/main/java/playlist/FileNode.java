/*
 * Represents a folder or track in a browsable tree, with a display name, a filesystem path and a
 * parent folder. Each node copies its parent's name path when built and then adds a slot for its
 * own name, so a parent should be named before its children are created.
 */
package playlist;

import util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class FileNode {
    // Names from the root down to this node; the last entry is this node's own name.
    private final List<String> namePath;
    private String name;
    private String path;
    private FolderNode parent;

    /**
     * Copies the parent's list entries rather than sharing the list, then appends this node's
     * slot, which still holds the unset name until setName fills it.
     */
    public FileNode(FolderNode parent) {
        List<String> names = new ArrayList<>();
        this.namePath = names;
        this.parent = parent;
        if (parent != null) {
            names.addAll(parent.getNamePath());
        }
        names.add(this.name);
    }

    public FolderNode getParent() {
        return this.parent;
    }

    public String getPath() {
        return this.path;
    }

    public List<String> getNamePath() {
        return this.namePath;
    }

    public String getName() {
        return this.name;
    }

    public abstract boolean isFolder();

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FileNode)) {
            return false;
        }
        // Equality depends only on the path, so a folder and a track with the same path compare
        // equal, and names are ignored.
        return StringUtils.equals(this.path, ((FileNode) obj).path);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
        // Replaces only the last slot, so children built earlier keep the old name in their own
        // copied lists.
        this.namePath.set(this.namePath.size() - 1, name);
    }
}
