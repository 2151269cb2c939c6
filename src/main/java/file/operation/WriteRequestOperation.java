package file.operation;

import task.RenameData;

/**
 * A rename for which FileOperationRunner first asks, on Android 11 and later, write access to the
 * items' media uris; the items then run as renames.
 */
public class WriteRequestOperation<T extends RenameData> extends RenameOperation<T> {

    public WriteRequestOperation(T data) {
        super(data);
    }
}
