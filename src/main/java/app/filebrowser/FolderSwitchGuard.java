/*
 * Hook that can veto a folder change by returning true from interceptChange.
 */
package app.filebrowser;

public interface FolderSwitchGuard {
    boolean interceptChange(FolderItem oldFolder, FolderItem newFolder);
}
