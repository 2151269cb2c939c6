/*
 * Looks up an .lrc file indexed by MediaStore whose title column equals the given string, and
 * loads the first match through LyricResults.fromPath. LocalLyricTask passes the audio file name
 * without extension as that string.
 */
package app.lyric;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import util.Logger;
import util.IoUtils;
import util.AppContext;

import playback.LyricResults;
import lyrics.LyricText;

public class MediaStoreLyricTask extends LyricTask {
    private final String title;

    public MediaStoreLyricTask(String title) {
        this.title = title;
    }

    @Override
    public LyricText load() {
        final String[] projects = {MediaStore.MediaColumns.DATA};
        final String[] whereArgs = {title};
        String path = null;
        Cursor cursor = null;
        try {
            final Context context = AppContext.getInstance().getContext();
            // Without a context the query is skipped, and path is still null at this point.
            if (context == null) return LyricResults.fromPath(path);

            // Matching rows must have a positive size and a data path ending in .lrc, and the
            // title is bound as a query argument.
            cursor = context.getContentResolver()
                    .query(LyricLoader.filesUri, projects,
                            "title = ? and " +
                                    MediaStore.MediaColumns.SIZE + " > 0 and " +
                                    MediaStore.MediaColumns.DATA + " like '%.lrc'",
                            whereArgs, null);

            path = null;
            if (cursor != null && cursor.moveToNext()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            // A failed query is logged and path stays null; the cursor is closed in finally on
            // every exit.
            Logger.error("BaseLyricTask", e);
        } finally {
            IoUtils.close(cursor);
        }
        return LyricResults.fromPath(path);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MediaStoreLyricTask that = (MediaStoreLyricTask) o;
        return title.equals(that.title);
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }
}
