/*
 * Persists playback history for local media items: recent-play time, resume position and play
 * count. Each is written to the mediatbl table by a DatabaseTask run on the background executor,
 * with a RepeatState event posted afterwards. The pendingItem field links the calls:
 * recordRecentPlay and recordResumePosition set it, and onPlayProgress clears it after counting a
 * play, so an item is counted at most once each time it is set. Resume positions are also copied
 * into a JSON file listing hidden videos.
 */
package app.player;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;

import util.Logger;
import util.IoUtils;
import util.PathUtils;

import executor.BackgroundExecutor;

import data.DatabaseTask;
import data.MediaRepository;

import app.event.RepeatState;

import bus.EventBus;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayRecordHelper {
    /**
     * The hidden-video list is the .hide_video JSON file inside this directory.
     */
    public static final String hideDirectory = Environment.getExternalStorageDirectory() + "/VideoPlayer/Hide_File/";
    private MediaItem pendingItem;

    /**
     * Finds the first entry whose path equals the item's path (entries without a path compare as
     * "unknown"), sets its rememberTime, then deletes and rewrites the whole file. With no match
     * the file is left untouched. Content that does not parse as a JSON array ends in the catch
     * and is only logged.
     */
    public static void updateHiddenRememberTime(MediaItem mediaItem) {
        String hiddenVideoJson = IoUtils.read(new File(hideDirectory, ".hide_video"));
        JSONObject entry = null;
        try {
            JSONArray entries = new JSONArray(hiddenVideoJson);
            int index = -1;
            int i = 0;
            while (true) {
                if (i >= entries.length()) {
                    break;
                } else if (TextUtils.equals(entries.getJSONObject(i).optString("path", "unknown"), mediaItem.getPath())) {
                    entry = entries.getJSONObject(i);
                    entry.put("rememberTime", mediaItem.getRememberTime());
                    index = i;
                    break;
                } else {
                    i++;
                }
            }
            if (entry != null) {
                entries.put(index, entry);
                File file = new File(hideDirectory, ".hide_video");
                PathUtils.delete(file.getAbsolutePath(), true);
                IoUtils.write(entries.toString(), file, false);
                return;
            }
            return;
        } catch (Exception e) {
            Logger.error("MediaSafe", e);
        }
    }

    // Counts a play once three quarters of the pending item have been played.
    public void onPlayProgress(int pos) {
        // For example, a 200000 ms item is counted once pos reaches 150000. pendingItem is cleared
        // before the task is queued, so later ticks do nothing, and items with an id of 0 or less
        // are dropped without counting.
        final MediaItem item = pendingItem;
        if (item != null && item.isLocal() && item.getDuration() > 0 && pos >= (item.getDuration() * 3) / 4) {
            pendingItem = null;
            if (item.getId() > 0) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        MediaRepository.execute(new PlayCountTask(item.getId()));
                        EventBus.getDefault().post(RepeatState.of(-1, -11));
                    }
                });
            }
        }
    }

    /**
     * The database write runs later on the executor and reads the item's play time there, while
     * the item becomes pending for play counting at once.
     */
    public void recordRecentPlay(MediaItem mediaItem) {
        if (mediaItem != null && mediaItem.isLocal()) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (Logger.enabled) {
                        Log.e("MostPlayHelper", "updateRecentPlay:" + mediaItem.getTitle() + " " + mediaItem.getPlayTime());
                    }
                    MediaRepository.execute(new RecentPlayTask(mediaItem));
                    EventBus.getDefault().post(RepeatState.of(mediaItem.getSourceId(), -2));
                }
            });
            pendingItem = mediaItem;
        }
    }

    /**
     * rememberTime is set on the item before the task is queued, so both the database task and the
     * hidden-file update read the new value.
     */
    public void recordResumePosition(MediaItem mediaItem, int position) {
        if (mediaItem != null && mediaItem.isLocal()) {
            mediaItem.setRememberTime(position);
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MediaRepository.execute(new ResumePositionTask(mediaItem));
                    updateHiddenRememberTime(mediaItem);
                    EventBus.getDefault().post(RepeatState.of(1, -2));
                }
            });
            pendingItem = mediaItem;
        }
    }

    private static class RecentPlayTask implements DatabaseTask<Boolean> {
        private MediaItem item;

        public RecentPlayTask(MediaItem item) {
            this.item = item;
        }

        @Override 
        public boolean isReadOnly() {
            return false;
        }

        /**
         * Only positive duration, width and height are written, so a zero value never replaces
         * what the row already holds. The title column is reset to the file name whenever the
         * current title differs from it.
         */
        @Override
        public Boolean execute(SQLiteDatabase db) {
            ContentValues values = new ContentValues();
            values.put("play_time", Long.valueOf(this.item.getPlayTime()));
            if (this.item.getDuration() > 0) {
                values.put("duration", Integer.valueOf(this.item.getDuration()));
            }
            if (this.item.getWidth() > 0) {
                values.put("width", Integer.valueOf(this.item.getWidth()));
            }
            if (this.item.getHeight() > 0) {
                values.put("height", Integer.valueOf(this.item.getHeight()));
            }

            if (!this.item.getTitle().equals(PathUtils.getFileName(this.item.getPath()))) {
                values.put("title", PathUtils.getFileName(this.item.getPath()));
            }

            db.update("mediatbl", values, "_id = ?", new String[]{String.valueOf(this.item.getId())});
            return Boolean.TRUE;
        }
    }

    private static class ResumePositionTask implements DatabaseTask<Boolean> {
        private MediaItem item;

        private ResumePositionTask(MediaItem item) {
            this.item = item;
        }

        @Override 
        public boolean isReadOnly() {
            return false;
        }

        @Override 
        public Boolean execute(SQLiteDatabase db) {
            // Stores the item's rememberTime as start_time in the row with the same _id.
            db.execSQL("update mediatbl set start_time = ? where _id = ?", new String[]{String.valueOf(this.item.getRememberTime()), String.valueOf(this.item.getId())});
            return Boolean.TRUE;
        }
    }

    private static class PlayCountTask implements DatabaseTask<Boolean> {
        private int mediaId;

        public PlayCountTask(int mediaId) {
            this.mediaId = mediaId;
        }

        @Override 
        public boolean isReadOnly() {
            return false;
        }

        @Override 
        public Boolean execute(SQLiteDatabase db) {
            // Increments the stored count in place, so concurrent counts do not read a stale value
            // first.
            db.execSQL("update mediatbl set count = count + 1 where _id = " + this.mediaId);
            return Boolean.TRUE;
        }
    }
}
