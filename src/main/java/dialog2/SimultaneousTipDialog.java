/*
 * Information-only dialog on the common layout: it sets the title and tip text, hides the cancel
 * button and closes on OK.
 */
package dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;
import dialog.ThemedBaseDialog;

/** Tells, once simultaneous play is switched on, that music goes on beside other apps' sound. */
public class SimultaneousTipDialog extends ThemedBaseDialog implements View.OnClickListener {

    public static SimultaneousTipDialog newInstance() {
        return new SimultaneousTipDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_common, container, false);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.simultaneous_play);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(R.string.simultaneous_play_tip);
        // With cancel gone, OK is the only button wired, so onClick does not need to check which
        // view was tapped.
        view.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
