package listener;

import android.content.Context;

import file.operation.FileOperation;
import task.OperationData;

/**
 * Told by FileOperationRunner, on its worker thread, when each item starts and how it ended.
 */
public interface OperationItemListener {

    void onItemStart(Context context, FileOperation<? extends OperationData> operation);

    void onItemFinished(Context context, FileOperation<? extends OperationData> operation, boolean success);
}
