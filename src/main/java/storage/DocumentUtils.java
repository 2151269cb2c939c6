package storage;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Log;

import java.io.File;

/**
 * Files reached through the document provider trees that the user granted the app (the storage
 * access framework), for folders the app may not write directly.
 */
public class DocumentUtils {

    private static final String TAG = "DocumentUtils";

    private DocumentUtils() {
    }

    /**
     * The document uri of path under a granted tree of the primary volume, as a string, or null
     * when no granted tree holds it.
     */
    public static String getDocumentUri(Context context, String path) {
        Uri tree = findTree(context, path);
        if (tree == null) {
            return null;
        }
        return DocumentsContract.buildDocumentUriUsingTree(tree, documentId(path)).toString();
    }

    /** Makes the folder at dirPath, and the folders above it, through the granted tree. */
    public static boolean createDirectory(Context context, String dirPath) {
        File dir = new File(dirPath);
        if (dir.isDirectory()) {
            return true;
        }
        File parent = dir.getParentFile();
        if (parent == null || !createDirectory(context, parent.getAbsolutePath())) {
            return false;
        }
        String parentUri = getDocumentUri(context, parent.getAbsolutePath());
        if (parentUri == null) {
            return false;
        }
        try {
            return DocumentsContract.createDocument(context.getContentResolver(), Uri.parse(parentUri),
                    DocumentsContract.Document.MIME_TYPE_DIR, dir.getName()) != null;
        } catch (Exception e) {
            Log.e(TAG, "createDirectory failed: " + dirPath, e);
            return false;
        }
    }

    private static String documentId(String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String relative = path.startsWith(root) ? path.substring(root.length()) : path;
        if (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        return "primary:" + relative;
    }

    private static Uri findTree(Context context, String path) {
        String id = documentId(path);
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (!permission.isWritePermission()) {
                continue;
            }
            Uri tree = permission.getUri();
            String treeId;
            try {
                treeId = DocumentsContract.getTreeDocumentId(tree);
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (id.equals(treeId) || id.startsWith(treeId.endsWith(":") ? treeId : treeId + "/")) {
                return tree;
            }
        }
        return null;
    }
}
