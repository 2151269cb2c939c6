package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Base of the dialogs built from a {@link Builder}. A showing dialog is kept in {@link #dialogs}
 * under its owner and builder key, so the same builder shows once and can be closed by key, by
 * owner or all at once.
 */
public abstract class DialogManager extends Dialog {

    public static final Map<String, DialogManager> dialogs = new HashMap<>();

    private final Context owner;
    private final String key;

    public DialogManager(Context context, Builder params) {
        super(context);
        this.owner = context;
        this.key = params.getKey(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(params.cancelable);
        setCanceledOnTouchOutside(params.cancelOnTouchOutside);
        View content = createView(context, params);
        setContentView(content);
        Window window = getWindow();
        window.setBackgroundDrawable(params.background != null ? params.background : new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(params.width, params.height);
        window.setGravity(params.gravity);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(params.dimAmount);
        if (params.softInputMode != 0) {
            window.setSoftInputMode(params.softInputMode);
        }
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogs.get(key) == DialogManager.this) {
                    dialogs.remove(key);
                }
                if (params.dismissListener != null) {
                    params.dismissListener.onDismiss(dialog);
                }
            }
        });
    }

    protected abstract View createView(Context context, Builder params);

    @Override
    public void show() {
        dialogs.put(key, this);
        super.show();
    }

    /** Closes the dialog that shows for this builder in this owner, if any. */
    public static void dismiss(Context context, Builder params) {
        DialogManager dialog = dialogs.get(params.getKey(context));
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Closes every dialog that shows. */
    public static void dismissAll() {
        for (DialogManager dialog : new ArrayList<>(dialogs.values())) {
            dialog.dismiss();
        }
    }

    /** Closes the dialogs owned by this activity, so none outlives it. */
    public static void dismissDialogs(Context context) {
        for (DialogManager dialog : new ArrayList<>(dialogs.values())) {
            if (dialog.owner == context) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Window settings, sizes in pixels. Dialogs with equal settings share a key, so a second show
     * of the same settings reuses the showing dialog.
     */
    public static class Builder {
        public Drawable background;
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int gravity = Gravity.CENTER;
        public float dimAmount = 0.5f;
        public int paddingLeft;
        public int paddingTop;
        public int paddingRight;
        public int paddingBottom;
        public int softInputMode;
        public boolean cancelable = true;
        public boolean cancelOnTouchOutside = true;
        public DialogInterface.OnDismissListener dismissListener;

        public String getKey(Context context) {
            return getClass().getName() + "@" + System.identityHashCode(context) + "#" + hashCode();
        }

        @Override
        public int hashCode() {
            return Objects.hash(width, height, gravity, dimAmount, paddingLeft, paddingTop, paddingRight,
                    paddingBottom, softInputMode, cancelable, cancelOnTouchOutside);
        }
    }
}
