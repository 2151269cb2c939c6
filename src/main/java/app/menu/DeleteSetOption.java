/*
 * Binds a confirmation dialog for deleting a music set. onPrepare fills in the title, message and
 * button, or dismisses the dialog when there is nothing to delete. onConfirm dismisses the dialog,
 * deletes the set in a background task and reports the result.
 */
package app.menu;

import android.app.Activity;
import android.content.Context;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.BackgroundTask;
import app.database.MusicDatabase;

import app.playback.AudioController;

import com.prisario.music.entity.MusicSet;

import dialog2.CommonDialog;

import events.MusicSetEvent;

import util.ToastUtils;

public class DeleteSetOption extends DialogBinder {

    public DeleteSetOption(DialogData data) {
        super(data);
    }

    @Override
    public void onPrepare(CommonDialog dialog) {
        MusicSet item = data.getMusicSet();
        // A null set or a negative id closes the dialog at once, but id 0 still passes and gets
        // the prompt.
        if (item == null || item.getId() < 0) {
            dialog.dismiss();
            return;
        }
        Context context = dialog.getActivity();
        dialog.setTitleRes(R.string.delete);
        dialog.setMessage(context.getString(R.string.list_delete_msg, item.getName()));
        dialog.setOkTextRes(R.string.delete);
    }

    @Override
    public void onCancel(CommonDialog dialog) {}

    @Override
    public void onConfirm(CommonDialog dialog) {
        dialog.dismiss();
        Activity activity = dialog.getActivity();
        bindActivity(activity);
        // The activity is bound before the task is queued. Inside the task the delete, finish(),
        // the toast and the queue notification run in that order, and the set event goes out only
        // for ids above 0, so id 0 is deleted without one.
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                MusicDatabase.getInstance().deletePlaylist(data.getMusicSet());
                finish();
                ToastUtils.show(activity, R.string.delete_success);
                AudioController.getInstance().notifyQueueChanged();
                if (data.getMusicSet().getId() > 0) {
                    AudioController.getInstance().notifyListeners(new MusicSetEvent(data.getMusicSet()));
                }
            }
        });
    }

}
