/*
 * A grid menu of actions for a music set, whose items and title button depend on the set's id.
 * newInstance packs the set into arguments and readArguments restores it. createItems builds the
 * item list, and onItemSelected dismisses the dialog and dispatches on the item's title resource.
 * The play, play-next, enqueue and share actions run loadMusicAndRun, which queries the set's
 * songs on a background task and posts the list to a callback; an empty set only shows a toast.
 * onTitleViewCreated turns the title's button into a share button for id -6 or a tag-edit button
 * for sets MusicSetUtil treats as special.
 */
package dialog2;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import app.database.BackgroundTask;
import app.database.MusicDatabase;

import app.menu.DialogData;

import app.ui.util.HighlightUtils;
import app.ui.util.MusicSetUtil;
import app.ui.util.ShortcutUtil;

import dialog.BottomRecyclerDialog;
import dialog.GridDialog;

import shortcut.ShortcutHelper;

import executor.BackgroundExecutor;
import util.Callback;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicSetMenuDialog extends GridDialog {
    /**
     * Restored from the "set" argument, and every menu decision reads its id.
     */
    private MusicSet musicSet;
    private boolean fromHome;
    /**
     * The title button for id -6. createItems hides it only if it was already assigned when the
     * items are built.
     */
    private View shareView;

    /**
     * When musicSet is null no Bundle is attached at all, so fromHome is not stored either.
     */
    public static MusicSetMenuDialog newInstance(MusicSet musicSet, boolean fromHome) {
        MusicSetMenuDialog dialog = new MusicSetMenuDialog();
        if (musicSet != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("set", musicSet);
            bundle.putBoolean("fromHome", fromHome);
            dialog.setArguments(bundle);
        }
        return dialog;
    }

    // Loads the set's music in the background and hands a non-empty list to the callback.
    private void loadMusicAndRun(Callback<ArrayList<Music>> callback) {
        BackgroundTask.execute(() -> MusicSetMenuDialog.this.queryMusicList(callback));
    }

    /**
     * Static bridge so the posted lambda captures only the callback and the list.
     */
    private static void dispatchResult(Callback callback, ArrayList musics) {
        callback.apply(musics);
    }

    /**
     * Runs inside the BackgroundTask. For an empty result it shows a toast and never calls the
     * callback, so the chosen action does nothing.
     */
    private void queryMusicList(Callback callback) {
        ArrayList<Music> musics = MusicDatabase.getInstance().queryMusics(this.musicSet);
        if (musics.isEmpty()) {
            ToastUtils.show(this.activity, R.string.list_is_empty);
        } else {
            BackgroundExecutor.getInstance().post(() -> dispatchResult(callback, musics));
        }
    }

    private void onTagEditClick(View view) {
        dismiss();
        ActivityEditTags.start(activity, musicSet);
    }

    /**
     * Does the same as onTagEditClick, so the title text and the button behave the same way.
     */
    private void onTagEditItemClick(View view) {
        dismiss();
        ActivityEditTags.start(activity, musicSet);
    }

    /**
     * Replaces the queue with the loaded list through setMusicListWithFlag, passing 0 and 5 as
     * given. It returns true as the callback's result.
     */
    private static boolean playAll(ArrayList musics) {
        AudioController.getInstance().setMusicListWithFlag(musics, 0, 5);
        return true;
    }

    private static boolean playNext(ArrayList musics) {
        AudioController.getInstance().appendMusicsToNext(musics);
        return true;
    }

    /**
     * Appends a fresh database query of the set rather than the list it receives, so this path
     * queries the set twice.
     */
    private boolean enqueue(ArrayList musics) {
        AudioController.getInstance().appendMusics(MusicDatabase.getInstance().queryMusics(musicSet));
        return true;
    }

    private boolean shareMusic(ArrayList musics) {
        HighlightUtils.shareMusics(this.activity, musics);
        return true;
    }

    private void shareSet() {
        loadMusicAndRun(musics -> shareMusic(musics));
    }

    @Override
    protected List<BottomRecyclerDialog.MenuItem2> createItems() {
        List<BottomRecyclerDialog.MenuItem2> items = new ArrayList<>();
        items.add(BottomRecyclerDialog.MenuItem2.create(R.string.operation_play, R.drawable.ic_more_play));
        items.add(BottomRecyclerDialog.MenuItem2.create(R.string.play_next_2, R.drawable.ic_menu_next_play));
        items.add(BottomRecyclerDialog.MenuItem2.create(R.string.operation_enqueue, R.drawable.ic_more_queue));

        // Only ids above 1 get list_rename here and list_delete below.
        if (this.musicSet.getId() > 1) {
            items.add(BottomRecyclerDialog.MenuItem2.create(R.string.list_rename, R.drawable.ic_more_rename));
        }

        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -6 || this.musicSet.getId() == -4
                || this.musicSet.getId() == -8 || this.musicSet.getId() == -3 || this.musicSet.getId() == -2
                || this.musicSet.getId() == -11 || this.musicSet.getId() == 1) {
            items.add(BottomRecyclerDialog.MenuItem2.create(R.string.add_to, R.drawable.ic_more_add));
        }

        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -6 || this.musicSet.getId() == -4
                || this.musicSet.getId() == -8 || this.musicSet.getId() > 1) {
            items.add(BottomRecyclerDialog.MenuItem2.create(R.string.dlg_manage_artwork, R.drawable.ic_more_artwork));
        }

        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -3 || this.musicSet.getId() == -2
                || this.musicSet.getId() == -11 || this.musicSet.getId() == -6 || this.musicSet.getId() == -4
                || this.musicSet.getId() == -8 || this.musicSet.getId() >= 1) {
            if (ShortcutHelper.isPinSupported(this.activity)) {
                items.add(BottomRecyclerDialog.MenuItem2.create(R.string.home_screen, R.drawable.ic_menu_home));
            } else if (this.musicSet.getId() == -5 || this.musicSet.getId() == -4 || this.musicSet.getId() == -8) {
                items.add(BottomRecyclerDialog.MenuItem2.create(R.string.rename, R.drawable.ic_more_rename));
            } else if (this.musicSet.getId() == -6) {
                items.add(BottomRecyclerDialog.MenuItem2.create(R.string.share, R.drawable.ic_more_share));
                if (this.shareView != null) {
                    this.shareView.setVisibility(View.GONE);
                }
            } else if (this.musicSet.getId() > 1) {
                items.add(BottomRecyclerDialog.MenuItem2.create(R.string.add_to, R.drawable.ic_more_add));
            }
        }

        if (this.musicSet.getId() == -6) {
            items.add(BottomRecyclerDialog.MenuItem2.create(R.string.dlg_hide_folder, R.drawable.ic_menu_hide_folder));
        }

        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -4 || this.musicSet.getId() == -8
                || this.musicSet.getId() == -3 || this.musicSet.getId() == -2 || this.musicSet.getId() == -11
                || this.musicSet.getId() > 0) {
            items.add(BottomRecyclerDialog.MenuItem2.create(R.string.share, R.drawable.ic_more_share));
        }

        if (this.musicSet.getId() > 1) {
            items.add(BottomRecyclerDialog.MenuItem2.create(R.string.list_delete, R.drawable.ic_more_delete));
        }

        if (this.musicSet.getId() == -5 || this.musicSet.getId() == -6 || this.musicSet.getId() == -4
                || this.musicSet.getId() == -8) {
            items.add(BottomRecyclerDialog.MenuItem2.create(R.string.delete, R.drawable.ic_more_delete));
        }
        return items;
    }

    @Override
    protected void onItemSelected(BottomRecyclerDialog.MenuItem2 menuItem) {
        // Every item dismisses the menu before its action runs.
        dismiss();
        // Items are identified by title resource. list_rename and rename share one handler, and
        // delete and list_delete open the same type-3 confirmation dialog.
        switch (menuItem.getTitle()) {
            case R.string.add_to:
                ActivityPlaylistSelect.startWithSet(activity, musicSet);
                break;
            case R.string.delete:
            case R.string.list_delete:
                CommonDialog.newInstanceWithData(3, new DialogData().setMusicSet(musicSet))
                        .show(getHostFragmentManager(), null);
                break;
            case R.string.dlg_hide_folder:
                // Marks the folder hidden in the database and removes queue entries found by the
                // set's name, both inside the background task.
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDatabase.getInstance().setFolderHidden(MusicSetMenuDialog.this.musicSet, true);
                        AudioController.getInstance().removeMusicInFolder(MusicSetMenuDialog.this.musicSet.getName());
                    }
                });
                break;
            case R.string.dlg_manage_artwork:
                // Unlike the other dialogs here, this one is shown on the activity's own fragment
                // manager.
                ArtworkDialog.newInstance(ArtworkRequest.create(musicSet))
                        .show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.home_screen:
                ShortcutUtil.addToHomeScreen(activity, musicSet);
                break;
            case R.string.list_rename:
            case R.string.rename:
                AddToPlaylistDialog.newInstanceForSet(musicSet, 1).show(getHostFragmentManager(), null);
                break;
            case R.string.operation_enqueue:
                // The three queue actions run asynchronously through loadMusicAndRun and are
                // skipped when the set has no songs.
                loadMusicAndRun(list -> enqueue(list));
                break;
            case R.string.operation_play:
                loadMusicAndRun(list -> playAll(list));
                break;
            case R.string.play_next_2:
                loadMusicAndRun(list -> playNext(list));
                break;
            case R.string.share:
                shareSet();
                break;
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        musicSet = bundle.getParcelable("set");
        fromHome = bundle.getBoolean("fromHome");
    }

    @Override
    protected void onTitleViewCreated(View view, TextView titleText, ImageView button) {
        // For id -6 the title text and button both dismiss the menu and share the set. Special
        // sets open the tag editor instead, and any other set leaves the button as it is.
        titleText.setText(MusicSetUtil.getDisplayPath(musicSet));
        if (musicSet.getId() == -6) {
            shareView = button;
            button.setImageResource(R.drawable.ic_menu_share_2);
            button.setVisibility(View.VISIBLE);
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MusicSetMenuDialog.this.dismiss();
                    MusicSetMenuDialog.this.shareSet();
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MusicSetMenuDialog.this.dismiss();
                    MusicSetMenuDialog.this.shareSet();
                }
            });
        } else if (MusicSetUtil.isSpecialSet(musicSet)) {
            button.setImageResource(R.drawable.ic_menu_edit_tags);
            button.setVisibility(View.VISIBLE);
            titleText.setOnClickListener(clickedView -> MusicSetMenuDialog.this.onTagEditClick(clickedView));
            button.setOnClickListener(clickedView -> MusicSetMenuDialog.this.onTagEditItemClick(clickedView));
        }
    }
}
