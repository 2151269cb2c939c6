package app.menu;

import android.app.Activity;

import dialog2.CommonDialog;

/**
 * The job behind a {@link CommonDialog}: it fills the dialog's texts and runs on confirm or
 * cancel. While its work runs it may hold the activity, which {@link #finish()} lets go.
 */
public abstract class DialogBinder {

    protected final DialogData data;
    protected Activity activity;

    public DialogBinder(DialogData data) {
        this.data = data;
    }

    public abstract void onPrepare(CommonDialog dialog);

    public abstract void onCancel(CommonDialog dialog);

    public abstract void onConfirm(CommonDialog dialog);

    protected void bindActivity(Activity activity) {
        this.activity = activity;
    }

    protected void finish() {
        this.activity = null;
    }
}
