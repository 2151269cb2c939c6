/*
 * Loads folder contents off the main thread and switches the current folder once the results
 * arrive. loadFolder cancels any earlier task and runs a new LoadTask on the background executor.
 * The task lists the directory, wraps the entries through the factory and sorts them. It then
 * posts to the main-thread handler, where applyFolder stores the children and notifies the
 * listener. After register, storage changes reported by StorageHelper rebuild the root.
 */
package app.filebrowser;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lb.library.storage.StorageHelper;

import com.lb.library.storage.StorageHelper.Callback;
import executor.BackgroundExecutor;
import util.AppContext;
import util.CancelToken;
import util.Logger;
import util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;

public class FileLoader implements Callback {

    /**
     * Bound to the main looper, so posted results run on the UI thread.
     */
    private final Handler handler;
    private final FileItemFactory factory;
    private FolderItem currentFolder;
    private FileLoadListener listener;
    private FolderSwitchGuard guard;
    private Comparator<FileItem> comparator;
    /**
     * Holds the most recent task so the next load can cancel it.
     */
    private LoadTask loadTask;
    private Executor executor;

    public FileLoader(FileItemFactory factory) {
        this.factory = factory;
        comparator = new NameComparator();
        executor = BackgroundExecutor.getInstance();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onStorageChanged() {
        Application application = AppContext.getInstance().getApplication();
        if (application != null) {
            loadRoot(application);
        }
    }

    public boolean navigateToParent() {
        // Needs loadRoot to have set a current folder first; at the root there is no parent, so
        // this returns false.
        if (currentFolder.getParent() != null) {
            loadFolder(currentFolder.getParent(), true);
            return true;
        }
        return false;
    }

    public FolderItem getCurrentFolder() {
        return currentFolder;
    }

    public void register() {
        StorageHelper.registerListener(this);
    }

    public void restoreScrollPosition(LinearLayoutManager layoutManager) {
        layoutManager.scrollToPositionWithOffset(currentFolder.getScrollPosition(), currentFolder.getScrollOffset());
    }

    /**
     * Records the first visible child's adapter position and its top pixel offset. For example,
     * position 12 with top -40 means that row is partly scrolled off. With no children, both
     * values stay 0.
     */
    public void saveScrollPosition(LinearLayoutManager layoutManager) {
        int scrollPosition = 0;
        int scrollTop = 0;
        View view = layoutManager.getChildAt(0);
        if (view != null) {
            scrollPosition = layoutManager.getPosition(view);
            scrollTop = view.getTop();
        }
        if (Logger.enabled) {
            Log.e("FileLoader", "saveCurrentScrollPosition scrollTop:" + scrollTop + " scrollPosition:" + scrollPosition);
        }
        currentFolder.setScrollPosition(scrollPosition);
        currentFolder.setScrollOffset(scrollTop);
    }

    public void loadFolder(FolderItem folder, boolean keepPosition) {
        // Cancelling stops the old result from being applied even if it has already been posted,
        // because the posted runnable checks the same token.
        if (loadTask != null) {
            loadTask.cancel();
        }
        // The origin is the folder that is current when the load is requested; applyFolder later
        // compares it with the folder that is current then.
        loadTask = new LoadTask(currentFolder, folder, keepPosition);
        executor.execute(loadTask);
    }

    public void setLoadGuard(FolderSwitchGuard guard) {
        this.guard = guard;
    }

    private void applyFolder(FolderItem originFolder, FolderItem newFolder, boolean keepPosition) {
        // ignore results of loads started from a folder that is no longer current
        if (StringUtils.equal(originFolder, currentFolder)) {
            // The guard runs after the staleness check. Returning true keeps the current folder
            // and skips the listener.
            if (guard != null && guard.interceptChange(originFolder, newFolder)) {
                return;
            }
            currentFolder = newFolder;
            if (listener != null) {
                listener.onFolderChanged(newFolder, keepPosition);
            }
        }
    }

    public void setListener(FileLoadListener listener) {
        this.listener = listener;
    }

    public void loadRoot(Context context) {
        // The root is made current at once, so its task's origin matches and the result is
        // applied.
        currentFolder = factory.createRootFolder(context);
        loadFolder(currentFolder, false);
    }

    public void unregister() {
        StorageHelper.unregisterListener(this);
    }


    /**
     * Orders directories before non-directories, then by name ignoring case. For example, a folder
     * "music" precedes a file "a.mp3", and "Beta" follows "alpha".
     */
    private static final class NameComparator implements Comparator<FileItem> {

        @Override
        public int compare(FileItem lhs, FileItem rhs) {
            if (lhs.isDirectory() && !rhs.isDirectory()) {
                return -1;
            }
            if (!lhs.isDirectory() && rhs.isDirectory()) {
                return 1;
            }
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }

    private final class LoadTask implements Runnable {
        private final FolderItem folder;
        private final CancelToken canceller;
        private final FolderItem parentFolder;
        private final boolean keepPosition;

        private LoadTask(FolderItem parentFolder, FolderItem folder, boolean keepPosition) {
            this.parentFolder = parentFolder;
            this.folder = folder;
            this.keepPosition = keepPosition;
            this.canceller = new CancelToken();
        }

        public void cancel() {
            canceller.cancel();
        }

        @Override
        public void run() {
            if (canceller.isCancelled()) {
                return;
            }
            List<FileItem> items;
            // Folders marked as loaded, such as the storage root, reuse their children without
            // touching the disk.
            if (folder.isChildrenLoaded()) {
                items = folder.getChildren();
            } else {
                File dir = new File(folder.getPath());
                // A path that is not a directory ends the task with nothing posted, so the current
                // folder stays unchanged.
                if (!dir.isDirectory())
                    return;
                items = new ArrayList<>();
                // File.list returns null on an I/O error, which leaves this folder empty.
                String[] list = dir.list();
                if (list != null) {
                    for (String sub : list) {
                        File subFile = new File(dir, sub);
                        FileItem subFileItem = factory.createItem(folder, subFile);
                        // The factory may return null to leave an entry out of the list.
                        if (subFileItem != null) {
                            items.add(subFileItem);
                        }
                    }
                }
                Collections.sort(items, comparator);
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, because a newer load may have cancelled
                    // this one while it was listing.
                    if (!canceller.isCancelled()) {
                        folder.setChildren(items);
                        folder.setListed(true);
                        applyFolder(parentFolder, folder, keepPosition);
                    }
                }
            });
        }
    }
}
