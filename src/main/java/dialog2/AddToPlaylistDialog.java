/*
 * Shows one name field and, on confirm, either renames an existing music set or creates a new
 * playlist, then adds songs to it or opens a song picker for it. The three static factories store
 * the mode under "target" in the arguments. The rename mode also stores the set itself, and the
 * other modes stash a song list in PendingIntentFlags under "DialogNewPlayList". onCreateView
 * reads both back and prefills the field. onClick checks the name against MusicDatabase, does the
 * work, notifies AudioController and dismisses. The three private predicate classes rewrite
 * matching tag fields on songs held by AudioController after a rename.
 */
package dialog2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.MusicDatabase;
import app.dialog.MainUiHelper;
import app.playback.AudioController;
import app.playback.PlayQueue;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import dialog.ThemedBaseDialog;

import events.MusicSetPairEvent;

import theme.Theme;

import util.EditTextUtils;
import util.KeyboardUtil;
import util.PendingIntentFlags;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AddToPlaylistDialog extends ThemedBaseDialog implements View.OnClickListener {

    /**
     * 添加到播放列表
     */
    private static final int TARGET_APPEND_ARG = 0;
    /**
     * 编辑播放列表
     */
    private static final int TARGET_EDIT_ARG = 1;
    /**
     * 追加到播放列表
     */
    private static final int TARGET_ADD_ARG = 2;

    /**
     * Assigned in onCreateView and read by onClick and onDismiss, so those must not run before the
     * view exists.
     */
    private EditText nameEditText;

    /**
     * Songs for the new playlist in mode 2. They come from PendingIntentFlags, not the Bundle, so
     * this is null when nothing was stashed.
     */
    private List<Music> musics;
    /**
     * Holds one of the three TARGET_ constants. It stays 0 (append) when there are no arguments.
     */
    private int target;
    /**
     * The set being renamed. It is put in the arguments only by newInstanceForSet with the edit
     * target, and both onCreateView and onClick dereference it in that mode.
     */
    private MusicSet musicSet;

    /**
     * Carries only the mode, with no songs and no set. That suits append mode, which only creates
     * the playlist and then opens a picker.
     */
    public static AddToPlaylistDialog newInstance(int target) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", target);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * For every target except edit, resolves the set to its songs right away and delegates to
     * newInstanceForList. Only the edit target keeps the set itself in the arguments.
     */
    public static AddToPlaylistDialog newInstanceForSet(MusicSet musicSet, int target)
    {
        if (target != TARGET_EDIT_ARG) {
            List<Music> list = MusicDatabase.getInstance().queryMusics(musicSet);
            return newInstanceForList(list, target);
        }

        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("target", target);
        bundle.putParcelable("set", musicSet);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static AddToPlaylistDialog newInstanceForList(List<Music> list, int target) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        Bundle bundle = new Bundle();
        // The list goes into the static PendingIntentFlags store rather than the Bundle.
        // onCreateView fetches it with the same key, so the key strings must stay identical.
        PendingIntentFlags.put("DialogNewPlayList", list);
        bundle.putInt("target", target);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Gives the field tagged "dialogEditText" the theme's input text and hint colors. Other
        // tags fall through to the base class.
        if ("dialogEditText".equals(tag)) {
            EditTextUtils.setColors((EditText) view, theme.getInputTextColor(), theme.getInputHintColor());
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    protected int getDialogId() {
        return 37;
    }

    @Override
    public void onClick(View view) {
        // Cancel leaves the switch and reaches dismiss. Unknown ids return early, so the dialog
        // stays open.
        switch (view.getId()) {
            case R.id.dialog_button_cancel:
                break;
            case R.id.dialog_button_ok:
                String name = EditTextUtils.getInputText(nameEditText, false);
                // An empty or duplicate name shows a toast and returns before dismiss, so the user
                // can fix the text in place. The duplicate check also runs in rename mode.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(activity, R.string.equalizer_edit_input_error);
                    return;
                }
                if (MusicDatabase.getInstance().hasPlaylistName(name)) {
                    ToastUtils.show(activity, R.string.name_exist);
                    return;
                }
                if (TARGET_EDIT_ARG == target) {
                    // Snapshot the set before renaming it. The snapshot supplies the old name for
                    // tag matching and the "before" half of MusicSetPairEvent.
                    MusicSet oldSet = new MusicSet();
                    oldSet.copyFrom(this.musicSet);
                    MusicDatabase.getInstance().renameSet(this.musicSet, name);
                    this.musicSet.setName(name);
                    ToastUtils.show(this.activity, R.string.rename_success);

                    // Keep the tags of already loaded songs in step with the renamed set
                    if (oldSet.getId() == -5) {
                        // Set id -5 rewrites the genre of matching songs, -4 the artist and -8 the
                        // album, as the predicate classes below do. Any other id changes no song
                        // fields.
                        AudioController.getInstance().updateMusicsByFilter(
                                new MusicTagUpdater(oldSet.getName(), name), null
                        );
                    } else if (oldSet.getId() == -4) {
                        AudioController.getInstance().updateMusicsByFilter(
                                new PlaylistRenamer(oldSet.getName(), name), null
                        );
                    } else if (oldSet.getId() == -8) {
                        AudioController.getInstance().updateMusicsByFilter(
                                new AlbumRenamer(oldSet.getName(), name), null
                        );
                    }
                    AudioController.getInstance().notifyListeners(new MusicSetPairEvent(oldSet, this.musicSet));
                } else {
                    // Both non-edit modes create the playlist first. Mode 2 then fills it with the
                    // stashed songs, and mode 0 navigates to it.
                    MusicSet playlist = MusicDatabase.getInstance().createPlaylist(name);
                    if (TARGET_ADD_ARG == target) {
                        boolean added = MusicDatabase.getInstance().addMusicsToSet(this.musics, playlist);
                        // A false result from addMusicsToSet shows list_contains_music instead of
                        // succeed.
                        ToastUtils.show(this.activity, added ? R.string.succeed : R.string.list_contains_music);
                    } else if (target == TARGET_APPEND_ARG) {
                        KeyboardUtil.hideSoftInput(this.nameEditText, activity);
                        // Inside the playlist-select activity, the new playlist is handed back
                        // directly. Elsewhere the song picker opens 100 ms later, after the
                        // dismiss at the end of this method has already run.
                        if (this.activity instanceof ActivityPlaylistSelect) {
                            ((ActivityPlaylistSelect) this.activity).selectSet(playlist);
                        } else {
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MainUiHelper.openMusicSelect(AddToPlaylistDialog.this.activity, playlist);
                                }
                            }, 100);
                        }
                    }
                }
                // Runs for both the rename and the create paths, just before dismissal.
                AudioController.getInstance().notifyQueueChanged();
                break;
            default:
                return;
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        if (getArguments() != null) {
            this.target = getArguments().getInt("target", 0);
            this.musicSet = getArguments().getParcelable("set");
        }
        // The stashed list, or null if none exists. Only mode 2 uses it.
        this.musics = (List) PendingIntentFlags.get("DialogNewPlayList", true);
        View root = inflater.inflate(R.layout.dialog_new_playlist, null);
        root.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        root.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        this.nameEditText = root.findViewById(R.id.new_playlist_edittext);
        EditTextUtils.setMaxLength(this.nameEditText, 120);
        KeyboardUtil.showSoftInput(this.nameEditText, this.activity);

        if (TARGET_EDIT_ARG == this.target) {
            ((TextView) root.findViewById(R.id.new_playlist_title)).setText(R.string.list_rename);
            // Rename mode prefills the current name. This requires the set argument that
            // newInstanceForSet supplies.
            this.nameEditText.setText(this.musicSet.getName());
        } else {
            // Builds the first free default name. If "<new_list> 1" and "<new_list> 3" exist, the
            // loop tests 1 (taken) and stops at 2, so the field shows "<new_list> 2".
            List<MusicSet> playlists = MusicDatabase.getInstance().getPlaylists(true);
            List<String> names = new ArrayList(playlists.size());
            for (MusicSet set : playlists) {
                names.add(set.getName());
            }
            String name = this.activity.getString(R.string.new_list) + " ";
            int i = 1;
            while (names.contains(name + i)) {
                i++;
            }
            name = name + i;
            this.nameEditText.setText(name);
        }
        final ViewGroup viewGroup = (ViewGroup) this.activity.findViewById(android.R.id.content);
        // Posted to the main thread so it runs after this method returns. It clears focus in the
        // activity's content views beneath the dialog.
        viewGroup.post(new Runnable() {
            @Override
            public void run() {
                viewGroup.clearFocus();
            }
        });
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Hides the keyboard on every dismissal, including cancel and back.
        KeyboardUtil.hideSoftInput(nameEditText, activity);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stashes the song list again under the same key, so a recreated dialog's onCreateView can
        // read it.
        PendingIntentFlags.put("DialogNewPlayList", this.musics);
    }

    /**
     * Predicate used for set id -5. Each song whose genre equals matchKey gets newValue as its
     * genre, and test returns true only for songs it changed.
     */
    private static class MusicTagUpdater implements PlayQueue.IndexPredicate<Music> {

        private final String matchKey;
        private final String newValue;

        private MusicTagUpdater(String matchKey, String newValue) {
            this.matchKey = matchKey;
            this.newValue = newValue;
        }

        @Override
        public boolean test(Music item, int index) {
            if (matchKey.equals(item.getGenre())) {
                item.setGenre(newValue);
                return true;
            }
            return false;
        }
    }

    /**
     * Predicate used for set id -4. Each song whose artist equals matchKey gets newValue as its
     * artist, and test returns true only when it changed one.
     */
    private static class PlaylistRenamer implements PlayQueue.IndexPredicate<Music> {

        private final String matchKey;
        private final String newValue;

        private PlaylistRenamer(String matchKey, String newValue) {
            this.matchKey = matchKey;
            this.newValue = newValue;
        }

        @Override
        public boolean test(Music item, int index) {
            if (matchKey.equals(item.getArtist())) {
                item.setArtist(newValue);
                return true;
            }
            return false;
        }
    }

    /**
     * Predicate used for set id -8. Each song whose album equals matchKey gets newValue as its
     * album, and test returns true only when it changed one.
     */
    private static class AlbumRenamer implements PlayQueue.IndexPredicate<Music> {

        private final String matchKey;
        private final String newValue;

        private AlbumRenamer(String matchKey, String newValue) {
            this.matchKey = matchKey;
            this.newValue = newValue;
        }

        @Override
        public boolean test(Music item, int index) {
            if (matchKey.equals(item.getAlbum())) {
                item.setAlbum(newValue);
                return true;
            }
            return false;
        }
    }
}
