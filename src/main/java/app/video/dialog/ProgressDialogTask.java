package app.video.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import task.ProgressCallback;
import util.Logger;

public class ProgressDialogTask extends ProgressCallback {
    ProgressDialog ProgressDialog;
    private String message;

    public ProgressDialogTask(String str) {
        this.message = str;
    }

    private String getMessage() {
        return message;
    }

    @Override
    public void onProgress(Context context, int what, int progress, int max) {
        try {
            // The first call only creates and shows the dialog. Its progress value is not applied,
            // and max is fixed from this call.
            if (this.ProgressDialog == null) {
                this.ProgressDialog = new ProgressDialog(context);
                this.ProgressDialog.setProgressStyle(0);
                this.ProgressDialog.setMax(max);
                this.ProgressDialog.setMessage(getMessage());
                this.ProgressDialog.show();
            } else if (progress == max) {
                this.ProgressDialog.dismiss();
            } else {
                this.ProgressDialog.setProgress(progress);
            }
        } catch (Exception e) {
            // Every exception is swallowed; it is printed only when Logger.DEBUG is set.
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
    }
}
