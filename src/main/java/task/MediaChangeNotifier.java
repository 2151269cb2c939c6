package task;

import android.content.Context;
import android.media.MediaScannerConnection;

import util.AppContext;

/**
 * Tells the platform's media scanner of files that a task added, removed or renamed, so that
 * MediaStore and the apps that read it follow.
 */
public class MediaChangeNotifier {

    private static final MediaChangeNotifier instance = new MediaChangeNotifier();

    private MediaChangeNotifier() {
    }

    public static MediaChangeNotifier getInstance() {
        return instance;
    }

    public void notifyAdded(String path) {
        scan(path);
    }

    /** Scanning a path whose file is gone drops it from MediaStore. */
    public void notifyRemoved(String path) {
        scan(path);
    }

    public void notifyRenamed(String oldPath, String newPath) {
        scan(oldPath, newPath);
    }

    private void scan(String... paths) {
        Context context = AppContext.getInstance().getContext();
        if (context != null) {
            MediaScannerConnection.scanFile(context, paths, null, null);
        }
    }
}
