/*
 * Builds and runs the delete confirmation for the songs a DialogData names. Both onPrepare and
 * onConfirm read the songs through musicsOf, which RemoveMusicOption also uses. onConfirm hands
 * the songs to LyricLoader with two listeners: one is called per finished operation and one once
 * at the end. The activity stays bound from confirm until that end callback calls finish.
 */
package app.menu;

import android.content.Context;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.MusicDatabase;
import app.filebrowser.LyricLoader;
import app.filebrowser.MusicSource;
import app.playback.AudioController;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.Music;

import dialog2.CommonDialog;

import file.operation.FileOperation;
import file.operation.FileOperationRunner;

import listener.DefaultItemListener;

import task.OperationData;

import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Confirm dialog for deleting one or several songs from the device: their files go through the
 * file operation queue, and each deleted song is stored as deleted and leaves the play queue.
 */
public class DeleteMusicOption extends DialogBinder {

    public DeleteMusicOption(DialogData data) {
        super(data);
    }

    /**
     * Joins the list and the single song, list first: musics [A, B] and music C give [A, B, C],
     * and both null give an empty list. A song set in both places appears twice.
     */
    static List<Music> musicsOf(DialogData data) {
        List<Music> musics = new ArrayList<>();
        if (data.getMusics() != null) musics.addAll(data.getMusics());
        if (data.getMusic() != null) musics.add(data.getMusic());
        return musics;
    }

    @Override
    public void onPrepare(CommonDialog dialog) {
        List<Music> musics = musicsOf(data);
        // With nothing to delete, the dialog closes at once instead of showing an empty prompt.
        if (musics.isEmpty()) {
            dialog.dismiss();
            return;
        }
        dialog.setTitleRes(R.string.delete);
        dialog.setMessage(musics.size() == 1 ? dialog.getString(R.string.delete_file_tip, musics.get(0).getTitle())
                : dialog.getString(R.string.delete_musics));
        dialog.setOkTextRes(R.string.delete);
    }

    @Override
    public void onCancel(CommonDialog dialog) {}

    @Override
    public void onConfirm(CommonDialog dialog) {
        dialog.dismiss();
        // The application context is kept for the final toast, since finish clears the activity
        // field and the activity may belong to a closed screen.
        final Context context = dialog.getActivity().getApplicationContext();
        bindActivity(dialog.getActivity());
        final List<Music> deleted = new ArrayList<>();
        LyricLoader.loadMusicLyrics(musicsOf(data), new DefaultItemListener() {
            @Override
            public void onItemFinished(Context c, FileOperation<? extends OperationData> operation, boolean success) {
                super.onItemFinished(c, operation, success);
                // Only successful operations mark the song: delete state 2 with the current time,
                // written back through updateMusic, then collected for the queue.
                if (success) {
                    Music music = ((MusicSource) operation.getData()).getMusic();
                    music.setDeleteState(2);
                    music.setDeleteTime(System.currentTimeMillis());
                    MusicDatabase.getInstance().updateMusic(music, false);
                    // The lock keeps adds from overlapping if item callbacks arrive on more than
                    // one thread.
                    synchronized (deleted) {
                        deleted.add(music);
                    }
                }
            }
        }, new FileOperationRunner.OperationListener() {
            @Override
            public void onFinished(List<FileOperation<? extends OperationData>> results, int total) {
                // When total is zero, the queue and the selection are left alone; finish runs in
                // both cases and releases the activity.
                if (total > 0) {
                    AudioController.getInstance().removeMusics(deleted);
                    AudioController.getInstance().notifyQueueChanged();
                    ToastUtils.show(context, R.string.delete_success);
                    if (activity instanceof ActivityMusicSetEdit) {
                        ((ActivityMusicSetEdit) activity).removeSelected();
                    }
                }
                finish();
            }
        });
    }
}
