/*
 * Callback given to LyricPlayer.updateLyricFilePath after a successful rename. It shows a toast,
 * updates the shared LyricFile to the new name and path, and makes open lyric list and lyric
 * browser screens refresh.
 */
package dialog2;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;

import dialog.MusicListener;

import util.ToastUtils;

class RenameRefreshTask implements Runnable {

    final RenameResultCallback resultCallback;

    RenameRefreshTask(RenameResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        ToastUtils.show(resultCallback.clickListener.editText.getContext(), R.string.rename_success);
        // The old path is captured before setPath overwrites it, because ActivityLyricList needs
        // both paths.
        String oldPath = resultCallback.clickListener.lyricFile.getPath();
        // Updates the LyricFile object shared with RenameClickListener and LyricEditDialog in
        // place.
        resultCallback.clickListener.lyricFile.setName(resultCallback.file.getName());
        resultCallback.clickListener.lyricFile.setPath(resultCallback.file.getPath());
        for (MusicListener listener : AudioController.getInstance().getListeners()) {
            if (listener != null) {
                if (listener instanceof ActivityLyricList) {
                    ((ActivityLyricList) listener).replaceLyricPath(oldPath, resultCallback.clickListener.lyricFile.getPath());
                } else if (listener instanceof ActivityLrcBrowser) {
                    ((ActivityLrcBrowser) listener).reload();
                }
            }
        }
    }
}
