/*
 * Contract for one item run by FileOperationRunner: execute returns a code, and the runner treats
 * 0 as success.
 */
package file.operation;

import android.content.Context;

import task.OperationData;

public interface FileOperation<T extends OperationData> {

    int execute(Context context, boolean canRetry, FileOperationRunner runner);

    String getPath();

    T getData();

}
