/*
 * Callback that receives the newly current folder and the keep-position flag.
 */
package app.filebrowser;

public interface FileLoadListener {
    void onFolderChanged(FolderItem currentFolder, boolean scroll);
}
