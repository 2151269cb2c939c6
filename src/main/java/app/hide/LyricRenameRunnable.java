/*
 * Completion step of a lyric rename. It updates the shared VideoLyricFile to the new path and
 * posts the old and new paths on the EventBus.
 */
package app.hide;

import android.content.Context;

import audio.mediaplayer.ipod.musicplayer.R;

import util.PathUtils;
import util.ToastUtils;

import bus.EventBus;

import app.video.dialog.LyricFileDialog;

class LyricRenameRunnable implements Runnable {


    final LyricRenameListener  listener;
    final  Context context;

    LyricRenameRunnable(LyricRenameListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void run() {
        // Read before setPath below; otherwise the posted event would carry the new path twice.
        String oldName = listener.lyricFile.getPath();
        ToastUtils.showToast(context, R.string.video_equize_edit_rename_success);
        listener.lyricFile.setName(PathUtils.getFileName(listener.newName));
        listener.lyricFile.setPath(listener.newName);
        EventBus.getInstance().post(new LyricFileDialog.KeyValue(oldName, listener.lyricFile.getPath()));

    }
}
