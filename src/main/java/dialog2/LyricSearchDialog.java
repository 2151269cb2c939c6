/*
 * Lets the user act on one song's lyrics: search online with an editable query, open the local
 * lyric list, clear the lyric path, or edit or add lyrics. The dialog is also the PlaybackListener
 * for a LyricLoader request started in onCreateView. onLyricLoaded picks the edit button's label
 * and keeps the loaded text for LrcEditDialog. Every button dismisses the dialog before acting.
 */
package dialog2;

import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import audio.mediaplayer.ipod.musicplayer.R;

import app.dialog.LrcSearchHelper;
import app.lyric.LyricLoader;

import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.Music;

import dialog.ThemedBaseDialog;

import lyric.LyricPlayer;
import playback.PlaybackItem;
import playback.PlaybackListener;

import lyrics.LyricText;

import util.EditTextUtils;
import util.ToastUtils;

public class LyricSearchDialog extends ThemedBaseDialog
        implements View.OnClickListener, PlaybackListener {

    private Music music;
    /**
     * Holds the loaded text, set only when onLyricLoaded sees mode 0 or 5. Otherwise it stays null
     * and LrcEditDialog receives null.
     */
    private LyricText lyricInfo;
    private TextView editButton;
    private EditText searchEdit;

    public static LyricSearchDialog newInstance(Music music) {
        LyricSearchDialog dialog = new LyricSearchDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        if (getArguments() != null) {
            // music must be present, because the lines below dereference it without a check.
            music = getArguments().getParcelable("music");
        }
        View view = inflater.inflate(R.layout.dialog_music_play_search_lrc, null);
        view.findViewById(R.id.dialog_button_search_online).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);

        View resetView = view.findViewById(R.id.lrc_search_reset);
        // Reset is offered only when the song has a lyrics value that does not start with "NONE".
        if (music.getLyrics() != null && !music.getLyrics().startsWith("NONE")) {
            resetView.setOnClickListener(this);
        } else {
            resetView.setVisibility(View.GONE);
        }

        editButton = view.findViewById(R.id.dialog_button_search_edit);
        // Stays hidden until onLyricLoaded reports what was found.
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(this);

        searchEdit = view.findViewById(R.id.edittext);
        searchEdit.setText(music.getTitle());
        // The title is selected so typing replaces it as the search query.
        Selection.selectAll(searchEdit.getText());

        // This dialog is the listener for the load; onLyricLoaded sets the edit button's label.
        LyricLoader.getInstance().load(new PlaybackItem(music), 3, this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested again on every resume, not only the first.
        searchEdit.requestFocus();
    }

    @Override
    public boolean isBoundTo(Context context) {
        // Accepts loads only when they are bound to the activity hosting this dialog.
        return this.activity == context;
    }

    @Override
    public boolean shouldLoad(PlaybackItem item) {
        return true;
    }

    @Override
    public void onLyricLoading(PlaybackItem item) {
    }

    @Override
    public void onClick(View view) {
        // Dismisses before handling the button. An empty query therefore shows its toast with the
        // dialog already closed.
        dismiss();
        switch (view.getId()) {
            case R.id.dialog_button_ok:
                ActivityLyricList.start(activity, music);
                break;
            case R.id.dialog_button_search_edit:
                dismiss();
                LrcEditDialog.newInstance(music, lyricInfo).show(activity.getSupportFragmentManager(), null);
                break;
            case R.id.dialog_button_search_online:
                String query = EditTextUtils.getInputText(searchEdit, false);
                if (TextUtils.isEmpty(query)) {
                    ToastUtils.show(activity, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
                    return;
                } else {
                    LrcSearchHelper.openLrcSearch(activity, music, query);
                }
                break;
            case R.id.lrc_search_reset:
                // Passes null as the song's lyric path.
                LyricPlayer.setMusicLyricPath(music, null);
                break;
        }
    }

    @Override
    public void onLyricLoaded(PlaybackItem item, LyricText text) {
        // editButton is null until onCreateView has run, so early results are ignored.
        if (editButton != null) {
            // Modes 0 and 5 label the button as edit and keep the text. Any other mode labels it
            // add.
            if (text.getMode() == 0
                    || text.getMode() == 5) {
                editButton.setText(R.string.equalizer_edit);
                this.lyricInfo = text;
            } else {
                editButton.setText(R.string.add);
            }
            editButton.setVisibility(View.VISIBLE);
        }
    }
}
