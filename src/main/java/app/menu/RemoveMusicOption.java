/*
 * Removes songs from a set, or clears the set, after confirmation. The clear flag picks between
 * all songs the database lists for the set and the songs in DialogData. The set's id picks the
 * action, and the database work runs through BackgroundTask before listeners are told.
 */
package app.menu;

import android.app.Activity;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.BackgroundTask;
import app.database.MusicDatabase;
import app.playback.AudioController;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import dialog2.CommonDialog;

import events.MusicSetEvent;

import util.ToastUtils;

import java.util.List;

/**
 * Confirm dialog for taking songs out of a set (type 2) or clearing it (type 4): a playlist loses
 * them, recent play and most play forget their plays, and clearing the queue (-9) empties it.
 */
public class RemoveMusicOption extends DialogBinder {

    private final boolean clear;

    public RemoveMusicOption(DialogData data, boolean clear) {
        super(data);
        this.clear = clear;
    }

    @Override
    public void onPrepare(CommonDialog dialog) {
        List<Music> musics = DeleteMusicOption.musicsOf(data);
        // A set is always needed; songs are needed only when not clearing.
        if (data.getMusicSet() == null || (!clear && musics.isEmpty())) {
            dialog.dismiss();
            return;
        }
        dialog.setTitleRes(clear ? R.string.clear : R.string.remove_from_list);
        // Clearing shows a fixed message. Otherwise one song shows its title and several show a
        // count, so 3 songs give items_selected with 3.
        dialog.setMessage(clear ? dialog.getString(R.string.clear_message) : musics.size() == 1
                ? musics.get(0).getTitle() : dialog.getString(R.string.items_selected, musics.size()));
        dialog.setOkTextRes(clear ? R.string.clear : R.string.ok);
    }

    @Override
    public void onCancel(CommonDialog dialog) {}

    @Override
    public void onConfirm(CommonDialog dialog) {
        dialog.dismiss();
        final MusicSet set = data.getMusicSet();
        // Id -9 is handled by the controller alone, so no activity is bound and finish is not
        // needed.
        if (set.getId() == -9) {
            AudioController.getInstance().clearMusic();
            return;
        }
        final Activity activity = dialog.getActivity();
        bindActivity(activity);
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                MusicDatabase database = MusicDatabase.getInstance();
                for (Music music : clear ? database.queryMusics(set) : DeleteMusicOption.musicsOf(data)) {
                    // Ids above 0 take the song out of the playlist, -2 resets its play time to 0,
                    // and -11 clears its play count. Any other id changes nothing, yet the toast
                    // and the notifications still follow.
                    if (set.getId() > 0) {
                        database.removeMusicFromPlaylist(music.getId(), set.getId());
                    } else if (set.getId() == -2) {
                        database.updatePlayTime(music.getId(), 0, 0);
                    } else if (set.getId() == -11) {
                        database.clearPlayCount(music.getId());
                    }
                }
                // finish drops the activity field; the toast uses the local copy captured above.
                finish();
                ToastUtils.show(activity, R.string.succeed);
                AudioController.getInstance().notifyQueueChanged();
                AudioController.getInstance().notifyListeners(new MusicSetEvent(set));
            }
        });
    }
}
