/*
 * Handles OK in the lyric rename card. It checks the typed name, builds the new .lrc path next to
 * the current file, and passes the rename to LyricLoader with a RenameResultCallback that can
 * reach these fields.
 */
package dialog2;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.entity.LyricFile;

import app.filebrowser.LyricLoader;

import util.EditTextUtils;
import util.ToastUtils;

import java.io.File;

class RenameClickListener implements DialogInterface.OnClickListener {

    /**
     * These fields are read later by RenameResultCallback and RenameRefreshTask through this
     * instance.
     */
    final LyricEditDialog dialog;
    final EditText editText;
    final LyricFile lyricFile;

    RenameClickListener(LyricEditDialog dialog, EditText editText, LyricFile file) {
        this.dialog = dialog;
        this.editText = editText;
        this.lyricFile = file;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        String name = EditTextUtils.getInputText(this.editText, false);
        // An empty name shows a toast and returns before dismiss, so the card stays open.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(this.editText.getContext(), R.string.equalizer_edit_input_error);
            return;
        }
        // Dismisses before the existence check, so a name clash is reported with the card already
        // closed.
        dialogInterface.dismiss();
        // With parent "/lrc" and input "song", the target becomes "/lrc/song.lrc".
        File file = new File(this.lyricFile.getParentPath(), name + ".lrc");
        if (file.exists()) {
            ToastUtils.show(this.editText.getContext(), R.string.name_exist);
            return;
        }
        LyricLoader.loadLyricFileWithTitle(
                this.lyricFile,
                file.getAbsolutePath(),
                new RenameResultCallback(this, file)
        );
    }
}
