package file.operation;

import task.RenameData;

/**
 * Moves the item into the folder whose name was replaced in its path, as a folder rename does to
 * each file it holds.
 */
public class ReplaceNameOperation<T extends RenameData> extends MoveOperation<T> {

    public ReplaceNameOperation(T data) {
        super(data);
    }
}
