package file.operation;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import storage.DocumentUtils;
import task.OperationData;

import java.io.File;

/**
 * Deletes the item's file. Each try goes through three steps in turn until one succeeds: the plain
 * file, the granted document tree, then MediaStore. RenameOperation overrides the steps to rename
 * instead.
 */
public class BaseOperation<T extends OperationData> implements FileOperation<T> {
    protected final T item;

    public BaseOperation(T data) {
        this.item = data;
    }

    /** Returns 0 when a step succeeded, 1 when all failed or the runner was stopped. */
    @Override
    public int execute(Context context, boolean canRetry, FileOperationRunner runner) {
        if (FileOperationRunner.isStopped(runner)) {
            return 1;
        }
        return applyToFile(context, runner) || applyViaProvider(context, runner)
                || applyViaMediaStore(context, runner) ? 0 : 1;
    }

    @Override
    public String getPath() {
        return item.getName();
    }

    @Override
    public T getData() {
        return item;
    }

    protected boolean applyToFile(Context context, FileOperationRunner runner) {
        File file = new File(getPath());
        return file.isFile() && file.delete();
    }

    protected boolean applyViaProvider(Context context, FileOperationRunner runner) {
        try {
            String uri = new File(getPath()).exists() ? DocumentUtils.getDocumentUri(context, getPath()) : null;
            return uri != null && DocumentsContract.deleteDocument(context.getContentResolver(), Uri.parse(uri));
        } catch (Exception e) {
            return false;
        }
    }

    /** Drops the item's MediaStore row, when it has a media uri. */
    protected boolean applyViaMediaStore(Context context, FileOperationRunner runner) {
        Uri uri = item.getUri(2);
        try {
            return uri != null && context.getContentResolver().delete(uri, null, null) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the item lies at or under path. */
    protected boolean matchesPath(String path) {
        return isAtOrUnder(getPath(), path);
    }

    /** Whether file is path itself or lies in its folder tree. */
    static boolean isAtOrUnder(String file, String path) {
        String dir = path.endsWith(File.separator) ? path : path + File.separator;
        return file.equals(path) || file.startsWith(dir);
    }
}
