/*
 * A folder item that reports itself as not a directory, so setPath adds no trailing slash.
 */
package app.filebrowser;

public class NonDirectoryFolder extends FolderItem {


    public NonDirectoryFolder(FolderItem parent) {
        super(parent);
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

}
