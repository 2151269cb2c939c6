/*
 * Finishes a file-deleting batch. It shows the success toast and hands the record and queue
 * cleanup to a background DeleteRunnable, which reads this listener's context and items. It then
 * closes the player screen when the context is a VideoPlayActivity.
 */
package app.hide;

import android.content.Context;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.video.activity.VideoPlayActivity;

import executor.BackgroundExecutor;

import task.OperationData;

import util.ToastUtils;

import file.operation.FileOperation;
import file.operation.FileOperationRunner;

import java.util.List;

class DeleteCompleteListener extends FileOperationRunner.OperationListener {



    final Context  context;
    final  List  items;

    DeleteCompleteListener(Context context, List  items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onFinished(List<FileOperation<? extends OperationData>> requests, int successCount) {


        // The success message is shown only when every delete operation succeeded.
        if (successCount == items.size()) {
            ToastUtils.showToast(context, R.string.video_delete_succeed);
        }

        // The cleanup is submitted before the activity is finished, and it keeps its own reference
        // to context and items through this listener.
        BackgroundExecutor.getInstance().execute(new DeleteRunnable(this));

        if (context instanceof VideoPlayActivity) {
            ((VideoPlayActivity) context).finish();
        }

    }
}
