package listener;

import android.content.Context;

import file.operation.FileOperation;
import task.MediaChangeNotifier;
import task.OperationData;
import task.RenameData;

/**
 * Tells the media scanner of each successfully renamed item's old and new path.
 */
public class RenameItemListener extends DefaultItemListener {

    @Override
    public void onItemFinished(Context context, FileOperation<? extends OperationData> operation, boolean success) {
        if (success && operation.getData() instanceof RenameData) {
            RenameData data = (RenameData) operation.getData();
            MediaChangeNotifier.getInstance().notifyRenamed(data.getSourcePath(), data.getTargetPath());
        }
    }
}
