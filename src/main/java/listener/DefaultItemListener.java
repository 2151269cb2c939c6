/*
 * Acts only when an item ends: on success it passes the operation's path to
 * MediaChangeNotifier.notifyRemoved, while starts and failures do nothing.
 */
package listener;

import android.content.Context;

import file.operation.FileOperation;
import task.MediaChangeNotifier;
import task.OperationData;

/**
 * Tells the media scanner that each successfully deleted item is gone.
 */
public class DefaultItemListener implements ItemListener {

    @Override
    public void onItemStart(Context context, FileOperation<? extends OperationData> operation) {
    }

    @Override
    public void onItemFinished(Context context, FileOperation<? extends OperationData> operation, boolean success) {
        // A failed item is not reported.
        if (success) {
            MediaChangeNotifier.getInstance().notifyRemoved(operation.getPath());
        }
    }
}
