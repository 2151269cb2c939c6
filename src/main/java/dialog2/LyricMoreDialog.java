/*
 * Offers lyric actions for one Music passed in the arguments bundle: search online, pick a local
 * lyric, type one in, or reset the current lyric. Each tap first dismisses the dialog and then
 * starts the chosen action with the same Music.
 */
package dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.ActivityLyricEdit;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import dialog.ColorThemedDialog;

import lyric.LyricPlayer;

import app.dialog.LrcSearchHelper;

public class LyricMoreDialog extends ColorThemedDialog implements View.OnClickListener {

    private Music music;

    /**
     * The Music is stored as a Parcelable under the key "music", and loadArguments reads it back
     * with that same key.
     */
    public static LyricMoreDialog newInstance(Music music) {
        LyricMoreDialog dialog = new LyricMoreDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            loadArguments(bundle);
        }
        View view = inflater.inflate(R.layout.dialog_lryic_more, null);
        view.findViewById(R.id.search_online).setOnClickListener(this);
        view.findViewById(R.id.add_local_lyric).setOnClickListener(this);
        view.findViewById(R.id.enter_lyric).setOnClickListener(this);
        View resetView = view.findViewById(R.id.lrc_search_reset);
        // The reset row is shown only when the track has a lyric value that does not start with
        // "NONE"; otherwise it is hidden and gets no click listener.
        if (music.getLyrics() != null && !music.getLyrics().startsWith("NONE")) {
            resetView.setOnClickListener(this);
        } else {
            resetView.setVisibility(View.GONE);
        }
        return view;
    }

    public void loadArguments(Bundle arguments) {
        music = arguments.getParcelable("music");
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.search_online) {
            // Online search needs the host to be a BaseActivity, and it uses the track title as
            // the search text.
            LrcSearchHelper.openLrcSearch((BaseActivity) context, music, music.getTitle());
        } else if (v.getId() == R.id.add_local_lyric) {
            ActivityLyricList.start(context, music);
        } else if (v.getId() == R.id.enter_lyric) {
            ActivityLyricEdit.start(context, music);
        } else if (v.getId() == R.id.lrc_search_reset) {
            LyricPlayer.reset(music, null);
        }
    }
}
