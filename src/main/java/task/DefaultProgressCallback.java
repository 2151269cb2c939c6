package task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import queue.TaskQueue;

/**
 * Shows a progress dialog, on the task queue's background, over the task's activity while the
 * task runs; on a context that is no activity it shows nothing.
 */
public class DefaultProgressCallback extends ProgressCallback {

    private ProgressDialog dialog;

    @Override
    public void onProgress(Context context, int taskId, int current, int total) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        if (current < 0) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.setMax(total);
            dialog.show();
            Drawable background = TaskQueue.getInstance().getBackgroundDrawable();
            if (background != null && dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(background.getConstantState() != null
                        ? background.getConstantState().newDrawable() : background);
            }
        }
        dialog.setProgress(current);
        if (current >= total) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
