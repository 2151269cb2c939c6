/*
 * Options dialog for a single music set. createItems chooses its entries from the set id.
 * onItemClick dismisses first, then either opens a dialog or activity straight away or builds a
 * runnable. That runnable queries the set's songs from MusicDatabase inside BackgroundTask, then
 * hands them to the main thread for UI or to BackgroundExecutor for playback calls. Example: id 5
 * gives select, shuffle_all, play_next, list_rename, add_to_queue, add_to_list, add_to_home_screen
 * when supported, and list_delete; id -1 gives only select and shuffle_all, plus clear when there
 * is a label.
 */
package menu;

import android.text.TextUtils;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import app.database.BackgroundTask;
import app.database.MusicDatabase;
import app.menu.DialogData;
import dialog.ActivityDialog;
import popup.PopupItem;
import executor.BackgroundExecutor;
import util.ToastUtils;
import app.ui.util.HighlightUtils;
import app.ui.util.ShortcutUtil;
import util.DeviceUtils;
import dialog2.AddToPlaylistDialog;
import dialog2.ArtworkDialog;
import dialog2.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class MusicSetOptionsMenu extends ActivityDialog {

    private MusicSet musicSet;

    public MusicSetOptionsMenu(BaseActivity activity, MusicSet musicSet) {
        super(activity, false);
        this.musicSet = musicSet;
        init();
    }

    @Override
    protected List<PopupItem> createItems() {
        List<PopupItem> list = new ArrayList<>();
        list.add(PopupItem.of(R.string.select));
        list.add(PopupItem.of(R.string.shuffle_all));
        // The same flag also decides whether the home-screen shortcut is offered, so id -1 gets
        // neither.
        boolean playNext = musicSet.getId() != -1;
        if (playNext) {
            list.add(PopupItem.of(R.string.play_next));
        }
        // Sorting is offered only for ids below 1 that are not -2, -11, -3, -1 or -6; for example
        // 0 or -5 qualify. Choosing it opens SortMenu on the same anchor.
        if (musicSet.getId() != -2
                && musicSet.getId() != -11
                && musicSet.getId() != -3
                && musicSet.getId() != -1
                && musicSet.getId() != -6
                && musicSet.getId() < 1) {
            list.add(PopupItem.ofSubmenu(R.string.sort_by));
        }
        // Ids -5, -4 and -8 get rename and ids above 1 get list_rename, while 0 and 1 get neither.
        // Both open the same rename dialog.
        if (musicSet.getId() == -5
                || musicSet.getId() == -4
                || musicSet.getId() == -8) {
            list.add(PopupItem.of(R.string.rename));
        } else if (musicSet.getId() > 1) {
            list.add(PopupItem.of(R.string.list_rename));
        }

        if (musicSet.getId() == -5
                || musicSet.getId() == -4
                || musicSet.getId() == -8
                || musicSet.getId() == -6) {
            list.add(PopupItem.of(R.string.dlg_manage_artwork));
        }
        if (musicSet.getId() != -1) {
            list.add(PopupItem.of(R.string.add_to_queue));
        }
        if (musicSet.getId() != -1) {
            list.add(PopupItem.of(R.string.add_to_list));
        }
        if (playNext && DeviceUtils.supportsShortcuts(activity)) {
            list.add(PopupItem.of(R.string.add_to_home_screen));
        }
        // Id 1 gets list_delete even though it is not offered list_rename.
        if (musicSet.getId() >= 1) {
            list.add(PopupItem.of(R.string.list_delete));
        }

        // TextUtils.isEmpty also treats null as empty, so a set with no label gets no clear item.
        String description = HighlightUtils.getClearLabel(activity, musicSet);
        if (!TextUtils.isEmpty(description)) {
            list.add(PopupItem.of(R.string.clear).setDescription(description));
        }
        return list;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        // Set only by the actions that need the set's songs, and passed to BackgroundTask after
        // the branch chain.
        Runnable runnable = null;
        int id = item.getId();
        if (id == R.string.rename || id == R.string.list_rename) {
            AddToPlaylistDialog.newInstanceForSet(musicSet, 1).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.sort_by) {
            new SortMenu(activity, musicSet).show(anchorView);
        } else if (id == R.string.list_delete) {
            CommonDialog.newInstanceWithData(3, new DialogData().setMusicSet(musicSet)).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.clear) {
            // Uses the count stored in the MusicSet, so the check needs no query.
            if (musicSet.getMusicCount() == 0) {
                ToastUtils.showToast(activity, R.string.list_is_empty);
                return;
            }
            CommonDialog.newInstanceWithData(4, new DialogData().setMusicSet(musicSet)).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.add_to_list) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    // The query runs inside the BackgroundTask; the result is handed back to the
                    // main thread, where an empty list shows a toast instead of opening the
                    // playlist picker.
                    ArrayList<Music> musics = MusicDatabase.getInstance().queryMusics(musicSet);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (musics.size() == 0) {
                                ToastUtils.showToast(activity, R.string.list_is_empty);
                                return;
                            }
                            ActivityPlaylistSelect.startForResult(activity, musics, 0);
                        }
                    });
                }
            };
        } else if (id == R.string.add_songs) {
            ActivityMusicSelect.launch(activity, musicSet);
        } else if (id == R.string.select) {
            // This branch also checks for a null set, which the other branches do not.
            if (musicSet == null || musicSet.getMusicCount() == 0) {
                ToastUtils.showToast(activity, R.string.list_is_empty);
                return;
            }
            ActivityEdit.start(activity, musicSet, null, 0);
        } else if (id == R.string.add_to_home_screen) {
            ShortcutUtil.addToHomeScreen(activity, musicSet);
        } else if (id == R.string.play_next) {
            // The query runs in BackgroundTask and the playback call on BackgroundExecutor, so
            // neither runs on the main thread.
            runnable = new Runnable() {
                @Override
                public void run() {
                    ArrayList<Music> musics = MusicDatabase.getInstance().queryMusics(musicSet);
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            AudioController.getInstance().appendMusicsToNext(musics);
                        }
                    });
                }
            };
        } else if (id == R.string.shuffle_all) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    ArrayList<Music> musics = MusicDatabase.getInstance().queryMusics(musicSet);
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            AudioController.getInstance().playMusicSet(musicSet, musics);
                        }
                    });
                }
            };
        } else if (id == R.string.add_to_queue) {
            // For 12 songs, enqueue_msg_count is formatted with 12 before the songs are appended.
            runnable = new Runnable() {
                @Override
                public void run() {
                    ArrayList<Music> musics = MusicDatabase.getInstance().queryMusics(musicSet);
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (musics.size() == 0) {
                                ToastUtils.showToast(activity, R.string.list_is_empty);
                                return;
                            }
                            ToastUtils.showToast(activity, activity.getString(R.string.enqueue_msg_count, musics.size()));
                            AudioController.getInstance().appendMusics(musics);
                        }
                    });
                }
            };
        } else if (id == R.string.dlg_manage_artwork) {
            ArtworkDialog.newInstance(ArtworkRequest.fromMusicSet(musicSet)).show(activity.getSupportFragmentManager(), null);
        }
        if (runnable != null) {
            BackgroundTask.execute(runnable);
        }
    }
}
