/*
 * Renames or moves a file from its source path to its target path by one of three means, each
 * reporting success as a boolean: the document provider, the file system, or the media store.
 * applyViaProvider first moves the document to the target's parent when the directory changes and
 * then renames it. applyToFile uses File.renameTo, and applyViaMediaStore falls back to
 * File.renameTo when no media uri is found. Steps that may take time first check
 * FileOperationRunner.isStopped, so a paused runner blocks them and a stopped one makes them fail.
 */
package file.operation;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

import media.MediaUris;
import storage.DocumentUtils;
import storage.MediaStoreUtils;
import util.DeviceUtils;
import util.PathUtils;
import task.RenameData;

import java.io.File;

public class RenameOperation<T extends RenameData> extends BaseOperation<T> {

    public RenameOperation(T data) {
        super(data);
    }

    @Override
    protected boolean applyViaProvider(Context context, FileOperationRunner runner) {
        try {
            String fromPath = item.getSourcePath();
            String newName = PathUtils.getFileName(item.getTargetPath());
            // Works only for a source present on the file system; otherwise the method falls
            // through to false.
            if (new File(fromPath).exists()) {
                File newFile = new File(item.getTargetPath());
                if (!newFile.getParentFile().exists()) {
                    // A missing target directory is created only if the runner is not stopped, and
                    // a pause blocks here until resumed.
                    if (FileOperationRunner.isStopped(runner)) {
                        return false;
                    }
                    DocumentUtils.createDirectory(context, newFile.getParent());
                }
                ContentResolver resolver = context.getContentResolver();
                Uri originalUri = null;
                String originalUriString = DocumentUtils.getDocumentUri(context, fromPath);
                if (originalUriString != null) {
                    originalUri = Uri.parse(originalUriString);
                }
                // Without a document uri for the source nothing is done and the method returns
                // false.
                if (originalUri != null) {
                    // A change of directory needs moveDocument, which requires API 24 and both
                    // parent document uris. For /a/x.txt to /b/y.txt, the document is moved from
                    // /a to /b and then renamed to y.txt.
                    if (!newFile.getParentFile().equals(new File(fromPath).getParentFile())) {
                        String fromParent = DocumentUtils.getDocumentUri(context, new File(fromPath).getParent());
                        String toParent = DocumentUtils.getDocumentUri(context, newFile.getParent());
                        if (!DeviceUtils.isSdkAtLeast(24) || fromParent == null || toParent == null) {
                            return false;
                        }
                        originalUri = DocumentsContract.moveDocument(resolver, originalUri, Uri.parse(fromParent), Uri.parse(toParent));
                        if (originalUri == null) {
                            return false;
                        }
                    }
                    return DocumentsContract.renameDocument(resolver, originalUri, newName) != null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected boolean applyToFile(Context context, FileOperationRunner runner) {
        File file = new File(getPath());
        if (!file.exists()) {
            return false;
        }
        String newPath = item.getTargetPath();
        if (FileOperationRunner.isStopped(runner)) {
            return false;
        }
        // Success also requires the target to exist after renameTo returns true.
        if (file.renameTo(new File(newPath))) {
            return new File(newPath).exists();
        }
        return false;
    }

    @Override
    protected boolean applyViaMediaStore(Context context, FileOperationRunner runner) {
        Uri uri = item.getUri(2);
        if (uri == null){
          uri = MediaUris.findMediaUri(context, item.getSourcePath());
        }
        if (uri == null) {
            Log.e("FileOperation", "Can't find Media Uri for file:" + item.getSourcePath());
            // With no media uri the rename is attempted directly on the file system instead.
            return new File(item.getSourcePath()).renameTo(new File(item.getTargetPath()));
        }
        return MediaStoreUtils.renameMedia(context, uri, item.getTargetPath());
    }

    @Override
    protected boolean matchesPath(String path) {
        // Either the source or the target lies at or under path.
        return super.matchesPath(path) || isAtOrUnder(item.getTargetPath(), path);
    }
}
