/*
 * Shows a spinner-style ProgressDialog with a fixed message while a task reports progress through
 * ProgressCallback.onProgress. The first call creates and shows the dialog using that call's
 * context and max. Later calls dismiss it when progress equals max and otherwise pass the progress
 * on.
 */
package app.video.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import task.ProgressCallback;
import util.Logger;

public class ProgressDialogTask extends ProgressCallback {
    ProgressDialog progressDialog;
    private String message;

    public ProgressDialogTask(String message) {
        this.message = message;
    }

    private String getMessage() {
        return message;
    }

    @Override
    public void onProgress(Context context, int what, int progress, int max) {
        try {
            // The first call only creates and shows the dialog: its progress value is not applied,
            // and a first call whose progress already equals max does not dismiss.
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(context);
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.progressDialog.setMax(max);
                this.progressDialog.setMessage(getMessage());
                this.progressDialog.show();
            } else if (progress == max) {
                this.progressDialog.dismiss();
            } else {
                this.progressDialog.setProgress(progress);
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
    }
}
