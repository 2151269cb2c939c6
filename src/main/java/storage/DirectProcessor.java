package storage;

import file.operation.FileOperationRunner;

import java.io.File;

/**
 * Deletes a file that MediaStore does not know, so no media request can cover it.
 */
public class DirectProcessor {

    private DirectProcessor() {
    }

    /** True when the file at path was deleted; false when it is missing or the runner stopped. */
    public static boolean processDirectly(String path, FileOperationRunner runner) {
        if (path == null || FileOperationRunner.isStopped(runner)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
