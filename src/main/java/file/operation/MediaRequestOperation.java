package file.operation;

import task.OperationData;

/**
 * A delete that, on Android 11 and later, FileOperationRunner asks of MediaStore for all items at
 * once (the user confirms one system request); before that it deletes like BaseOperation.
 */
public class MediaRequestOperation<T extends OperationData> extends BaseOperation<T> {

    public MediaRequestOperation(T data) {
        super(data);
    }
}
