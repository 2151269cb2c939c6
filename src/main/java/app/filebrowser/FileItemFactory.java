/*
 * Contract for building tree entries from files and for building the top folder.
 */
package app.filebrowser;

import android.content.Context;

import java.io.File;

public interface FileItemFactory {

    FileItem createItem(FolderItem parent, File source);

    FolderItem createRootFolder(Context context);
}
