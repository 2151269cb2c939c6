/*
 * Confirm dialog whose title, message, OK text and action are supplied by a DialogBinder.
 * newInstanceWithData stores the type and data in the arguments, and onCreateView rebuilds the
 * binder from them each time the view is created. During onPrepare the binder fills in the texts
 * through setTitleRes, setMessage and setOkTextRes. OK is handed to the binder, which decides
 * whether to dismiss; cancel dismisses first and then tells the binder.
 */
package dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.menu.DeleteMusicOption;
import app.menu.DeleteSetOption;
import app.menu.DialogBinder;
import app.menu.DialogData;
import app.menu.RemoveMusicOption;
import app.menu.RingtoneOption;
import dialog.ThemedBaseDialog;

/**
 * A confirm dialog whose texts and job come from a {@link DialogBinder} chosen by type: 1 deletes
 * songs, 2 removes songs from a set, 3 deletes a music set, 4 clears a set or the queue, 6 sets a
 * song as ringtone. A type with no binder closes at once.
 */
public class CommonDialog extends ThemedBaseDialog implements View.OnClickListener {

    public static final int TYPE_DELETE_SET = 3;
    public static final int TYPE_RINGTONE = 6;

    private DialogBinder binder;
    private TextView titleView;
    private TextView messageView;
    private TextView okView;

    public static CommonDialog newInstanceWithData(int type, DialogData data) {
        CommonDialog dialog = new CommonDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putParcelable("data", data);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Types 2 and 4 share RemoveMusicOption and differ only in its boolean, which is true for 4;
     * type 5 and any other value return null.
     */
    static DialogBinder createBinder(int type, DialogData data) {
        if (type == 1) {
            return new DeleteMusicOption(data);
        } else if (type == 2 || type == 4) {
            return new RemoveMusicOption(data, type == 4);
        } else if (type == TYPE_DELETE_SET) {
            return new DeleteSetOption(data);
        } else if (type == TYPE_RINGTONE) {
            return new RingtoneOption(data);
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_common, container, false);
        titleView = view.findViewById(R.id.dialog_title);
        messageView = view.findViewById(R.id.dialog_message);
        okView = view.findViewById(R.id.dialog_button_ok);
        okView.setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        Bundle args = getArguments();
        // Missing arguments or a missing parcel leave the binder null, the same result as an
        // unknown type.
        DialogData data = args == null ? null : args.getParcelable("data");
        binder = data == null ? null : createBinder(args.getInt("type"), data);
        if (binder == null) {
            // The view is still returned after dismiss, and any click that arrives before the
            // close goes to onClick's null branch.
            dismiss();
        } else {
            // Must run after the three views are found, because the binder's setters write into
            // them; calling setTitleRes any earlier would throw NullPointerException.
            binder.onPrepare(this);
        }
        return view;
    }

    public void setTitleRes(int resId) {
        titleView.setText(resId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setOkTextRes(int resId) {
        okView.setText(resId);
    }

    @Override
    public void onClick(View v) {
        if (binder == null) {
            dismiss();
        } else if (v.getId() == R.id.dialog_button_ok) {
            // OK does not dismiss here; closing the dialog is left to the binder's onConfirm.
            binder.onConfirm(this);
        } else {
            dismiss();
            binder.onCancel(this);
        }
    }
}
