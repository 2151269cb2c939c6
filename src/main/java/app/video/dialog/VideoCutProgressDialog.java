/*
 * Shows the progress of a video cut as a percentage text and a bar, and closes itself at 100. The
 * owner must call updateProgress only after onCreateView has run, since both views are looked up
 * there.
 */
package app.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.view.SeekBar;

import com.prisario.base.activity.BaseDialogFragment;
import app.theme.ThemeManager;

public class VideoCutProgressDialog extends BaseDialogFragment {
    private TextView percentText;
    private SeekBar seekBar;

    public static VideoCutProgressDialog newInstance() {
        return new VideoCutProgressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_dialog_cut_progress, parent, false);
        this.seekBar = view.findViewById(R.id.progressBar);
        this.percentText = view.findViewById(com.youth.banner.R.id.text);
        ThemeManager.getInstance().applyTheme(view);
        return view;
    }

    /**
     * The value drives both the text and the bar; for example 42 shows "42%". Exactly 100 also
     * dismisses, while a jump past 100 does not.
     */
    public void updateProgress(int percentage) {
        this.percentText.setText(percentage + "%");
        this.seekBar.setProgress(percentage);
        if (percentage == 100) {
            dismiss();
        }
    }
}
