/*
 * Dialog for a folder track: it reads the Music from its arguments and labels the message and OK
 * button by whether the track is hidden. On OK it opens the hidden folders screen for a hidden
 * track and starts a scan otherwise.
 */
package dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;

import audio.mediaplayer.ipod.musicplayer.R;
import dialog.ThemedBaseDialog;

/**
 * Shown for a folder track that can't be played from the library: a hidden track leads to the
 * hidden folders, a track the library lacks to a scan.
 */
public class DirectoryActionDialog extends ThemedBaseDialog implements View.OnClickListener {

    private Music music;

    public static DirectoryActionDialog newInstance(Music music) {
        DirectoryActionDialog dialog = new DirectoryActionDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onClick needs isHidden again. The arguments must hold a Music
        // under "music", as newInstance stores it.
        music = getArguments().getParcelable("music");
        View view = inflater.inflate(R.layout.dialog_common, container, false);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(music.getTitle());
        ((TextView) view.findViewById(R.id.dialog_message)).setText(music.isHidden() ? R.string.hidden_folders : R.string.music_not_scanned);
        TextView ok = view.findViewById(R.id.dialog_button_ok);
        // For a hidden track, the hidden folders string serves as both the message and the button
        // text.
        ok.setText(music.isHidden() ? R.string.hidden_folders : R.string.rescan_library);
        ok.setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog; only OK goes on to open a screen.
        dismiss();
        if (v.getId() == R.id.dialog_button_ok) {
            if (music.isHidden()) {
                ActivityHiddenFolders.start(getActivity());
            } else {
                ScanMusicActivity.start(getActivity(), true);
            }
        }
    }
}
