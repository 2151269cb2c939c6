/*
 * Builds the sleep timer menu as plain TextView rows in a vertical layout: a title, Off, one row
 * per MINUTES entry, Custom, and the two end actions, with a check icon on the current choices.
 * Each clickable row carries its meaning as an int in the R.id.content tag, positive for minutes
 * and negative for the other actions. A tap saves the end action, opens the time picker, or starts
 * or cancels the timer. A custom time comes back later through onObjectChanged.
 */
package dialog2;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import app.playback.SleepTimer;
import app.ui.util.MusicPreferences;
import audio.mediaplayer.ipod.musicplayer.R;
import dialog.ColorThemedDialog;
import sleeptimer.SleepTimerNotifier;
import util.DensityUtil;
import util.ToastUtils;

/**
 * Sets the music sleep timer: off, a preset length or a custom one from the time picker, and
 * whether playback stops or the app exits when it ends.
 */
public class SleepTimerDialog extends ColorThemedDialog implements View.OnClickListener {

    /**
     * The preset lengths double as row ids, so they must stay positive and distinct from the
     * negative action ids.
     */
    static final int[] MINUTES = {10, 20, 30, 45, 60, 90};
    private static final int ID_OFF = -1;
    private static final int ID_CUSTOM = -2;
    private static final int ID_END_STOP = -3;
    private static final int ID_END_EXIT = -4;

    public static SleepTimerDialog newInstance() {
        return new SleepTimerDialog();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, DensityUtil.dp(context, 8), 0, DensityUtil.dp(context, 8));
        TextView title = addRow(root, context.getString(R.string.sleep_timer), 0, false);
        title.setTag("dialogTitle");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        SleepTimer timer = SleepTimer.getInstance();
        // State 2 counts as no running length, which checks Off. Otherwise the timer's total
        // minutes check the matching preset, and a custom length that matches no preset checks no
        // row.
        int current = timer.getState() == 2 ? 0 : timer.getTotalMinutes();
        addRow(root, context.getString(R.string.sleep_close), ID_OFF, current == 0);
        for (int minutes : MINUTES) {
            addRow(root, minutes + " " + context.getString(R.string.mins), minutes, current == minutes);
        }
        addRow(root, context.getString(R.string.custom), ID_CUSTOM, false);
        int operation = MusicPreferences.getInstance().getAfterTimerOperation();
        // Replaces the plain tag "dialogTitle" set in addRow with "dialogMessage". The int id
        // under R.id.content is a separate keyed tag and is kept.
        addRow(root, context.getString(R.string.sleep_end_stop), ID_END_STOP, operation == 0).setTag("dialogMessage");
        addRow(root, context.getString(R.string.sleep_end_exit), ID_END_EXIT, operation == 1).setTag("dialogMessage");
        return root;
    }

    private TextView addRow(LinearLayout root, String text, int id, boolean checked) {
        Context context = root.getContext();
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinHeight(DensityUtil.dp(context, 48));
        int padding = DensityUtil.dp(context, 24);
        row.setPadding(padding, 0, padding, 0);
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, checked ? R.drawable.vector_multi_select_selected : 0, 0);
        // Id 0 marks a row that cannot be clicked, such as the title, so it gets no tag, view id
        // or listener. onClick relies on every clickable row having the R.id.content tag.
        if (id != 0) {
            // A generated view id keeps the rows distinct, since each row's meaning lives in the
            // keyed tag rather than in the view id.
            row.setId(View.generateViewId());
            row.setTag(R.id.content, id);
            row.setTag("dialogTitle");
            row.setOnClickListener(this);
        }
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    public void onClick(View v) {
        // Every view with this listener was given the tag in addRow, so the unboxing finds an
        // Integer.
        int id = (Integer) v.getTag(R.id.content);
        if (id == ID_END_STOP || id == ID_END_EXIT) {
            MusicPreferences.getInstance().setAfterTimerOperation(id == ID_END_STOP ? 0 : 1);
            dismiss();
        } else if (id == ID_CUSTOM) {
            // The dialog stays, as the AudioController listener that gets the picked time.
            TimePickerDialog.newInstance(0, 30).show(getChildFragmentManager(), null);
        } else {
            dismiss();
            // Off maps to 0, which startSleep treats as cancel; a preset row passes its own
            // minutes, for example 45.
            startSleep(getActivity(), id == ID_OFF ? 0 : id);
        }
    }

    @Override
    public void onObjectChanged(Object object) {
        // Other objects sent to this listener are ignored, so the dialog stays open until a time
        // is set or a row closes it.
        if (object instanceof TimePickerDialog.TimeSetEvent) {
            dismiss();
            startSleep(getActivity(), ((TimePickerDialog.TimeSetEvent) object).totalMinutes);
        }
    }

    /** Starts the timer for minutes; 0 switches it off. */
    static void startSleep(Context context, int minutes) {
        // Zero or negative minutes cancel the timer and show a toast instead of starting it.
        if (minutes <= 0) {
            SleepTimer.getInstance().cancel();
            ToastUtils.show(context, R.string.sleep_close);
        } else {
            SleepTimer.getInstance().start(context, minutes, TimeUnit.MINUTES, new SleepTimerNotifier());
        }
    }
}
