/*
 * Reacts to a finished lyric-file rename. On success it renames matching entries through
 * MediaItemRenamer, passing a LyricRenameRunnable that reads this listener's lyricFile and
 * newName, and shows a toast. A failure shows nothing.
 */
package app.hide;

import android.content.Context;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.lyric.entity.VideoLyricFile;

import listener.ItemListener;

import task.OperationData;

import file.operation.FileOperation;

import lyric.MediaItemRenamer;

import util.ToastUtils;

class LyricRenameListener implements ItemListener {

  final   VideoLyricFile  lyricFile;
    final String  newName;
    LyricRenameListener(VideoLyricFile lyricFile, String newName) {
        this.lyricFile = lyricFile;
        this.newName = newName;
    }

    @Override
    public void onItemStart(Context context, FileOperation<? extends OperationData> operation) {

    }

    @Override
    public void onItemFinished(Context context, FileOperation<? extends OperationData> operation, boolean success) {

        if (success) {

            MediaItemRenamer.renameAll(lyricFile.getPath(), newName,new LyricRenameRunnable(this,context));

            // This toast is shown once renameAll returns, apart from the callback, which shows its
            // own toast.
            ToastUtils.showToast(context, R.string.rename_success);

        }
    }
}
