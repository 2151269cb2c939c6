package playlist;

import util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Names from the root are copied once at construction. A later rename of an ancestor does not
 * reach this node's list.
 */
public abstract class FileNode {
    // Names from the root down to this node; the last entry is this node's own name.
    private final List<String> children;
    private String name;
    private String path;
    private FolderNode parent;

    public FileNode(FolderNode folderNode) {
        List<String> arrayList = new ArrayList<>();
        this.children = arrayList;
        this.parent = folderNode;
        if (folderNode != null) {
            // The parent must be named before this node is built, or its null name is copied in.
            arrayList.addAll(folderNode.getChildren());
        }
        // The name is still null here. setName overwrites this last entry.
        arrayList.add(this.name);
    }

    public FolderNode getParent() {
        return this.parent;
    }

    public String getPath() {
        return this.path;
    }

    public List<String> getChildren() {
        return this.children;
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
        // Equality rests on the path alone, whatever the node type or name.
        return StringUtils.equals(this.path, ((FileNode) obj).path);
    }

    public void setPath(String str) {
        this.path = str;
    }

    public void setName(String str) {
        this.name = str;
        this.children.set(this.children.size() - 1, str);
    }
}
