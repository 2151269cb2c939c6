package operation;

import file.operation.MediaRequestOperation;
import task.OperationData;

/**
 * Deletes a library item (a track or a lyric file) through a media request.
 */
public class ItemOperation<T extends OperationData> extends MediaRequestOperation<T> {

    public ItemOperation(T data) {
        super(data);
    }
}
