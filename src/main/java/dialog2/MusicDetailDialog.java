/*
 * Builds the detail dialog as a single TextView, with each field on its own line as a localised
 * label followed by its value. Duration and size are formatted by FormatUtil, and a tap anywhere
 * on the text closes the dialog.
 */
package dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.entity.Music;

import dialog.ThemedBaseDialog;
import media.FormatUtil;

/**
 * The plain detail dialog for one track: title, artist, album, duration, size and path, one per
 * line. The track travels in the arguments under "music".
 */
public class MusicDetailDialog extends ThemedBaseDialog {

    public static MusicDetailDialog newInstance(Music music) {
        MusicDetailDialog dialog = new MusicDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setTag("dialogMessage");
        view.setLineSpacing(0, 1.3f);
        // Missing arguments or a missing track leave the text empty instead of throwing.
        Music music = getArguments() == null ? null : getArguments().<Music>getParcelable("music");
        if (music != null) {
            view.setText(getString(R.string.detail_title) + ": " + music.getTitle()
                    + "\n" + getString(R.string.artist) + ": " + music.getArtist()
                    + "\n" + getString(R.string.sort_album) + ": " + music.getAlbum()
                    + "\n" + getString(R.string.detail_duration) + ": " + FormatUtil.formatDuration(music.getDuration())
                    + "\n" + getString(R.string.sort_size) + ": " + FormatUtil.formatSize(music.getSize())
                    + "\n" + getString(R.string.detail_path) + ": " + music.getPath());
        }
        // The text view is the whole content, so this tap is the only close action added here.
        view.setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    protected int getContentPadding() {
        // A fixed value of 20 replaces the base class's content padding for this dialog.
        return 20;
    }
}
