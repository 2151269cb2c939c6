/*
 * Asks before making the DialogData's single song the ringtone, then passes the song and the
 * activity to RingtoneHelper.
 */
package app.menu;

import audio.mediaplayer.ipod.musicplayer.R;

import app.ui.util.RingtoneHelper;

import dialog2.CommonDialog;

/**
 * Confirm dialog for setting one song as the phone's ringtone.
 */
public class RingtoneOption extends DialogBinder {

    public RingtoneOption(DialogData data) {
        super(data);
    }

    @Override
    public void onPrepare(CommonDialog dialog) {
        // Without a song, the dialog closes at once; onConfirm reads getMusic without checking it
        // again.
        if (data.getMusic() == null) {
            dialog.dismiss();
            return;
        }
        dialog.setTitleRes(R.string.dlg_ringtone_2);
        dialog.setMessage(data.getMusic().getTitle());
        dialog.setOkTextRes(R.string.ok);
    }

    @Override
    public void onCancel(CommonDialog dialog) {}

    @Override
    public void onConfirm(CommonDialog dialog) {
        dialog.dismiss();
        RingtoneHelper.applyRingtone(dialog.getActivity(), data.getMusic());
    }
}
