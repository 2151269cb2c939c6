/*
 * Receives the result of the rename file operation. On success it moves LyricPlayer's lyric path
 * from the old file to the new one and queues RenameRefreshTask as the follow-up.
 */
package dialog2;

import task.OperationData;
import file.operation.FileOperation;
import file.operation.FileOperationRunner;

import lyric.LyricPlayer;

import java.io.File;
import java.util.List;

class RenameResultCallback extends FileOperationRunner.OperationListener {

    final RenameClickListener clickListener;
    final File file;

    RenameResultCallback(RenameClickListener clickListener, File file) {
        this.clickListener = clickListener;
        this.file = file;
    }

    @Override
    public void onFinished(List<FileOperation<? extends OperationData>> list, int operationCode) {
        // Only positive codes count as success. lyricFile still holds the old path here, because
        // RenameRefreshTask changes it later.
        if (operationCode > 0) {
            LyricPlayer.updateLyricFilePath(clickListener.lyricFile.getPath(), file.getPath(), new RenameRefreshTask(this));
        }
    }
}
