package file.operation;

import android.content.Context;

import task.RenameData;

import java.io.File;

/**
 * Moves the item to its new path, another folder as a rule, making the target folder first.
 */
public class MoveOperation<T extends RenameData> extends RenameOperation<T> {

    public MoveOperation(T data) {
        super(data);
    }

    @Override
    protected boolean applyToFile(Context context, FileOperationRunner runner) {
        File parent = new File(item.getTargetPath()).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return super.applyToFile(context, runner);
    }
}
