/*
 * Keeps a local SQLite table in step with MediaStore and answers the app's list queries from it.
 * Every call to query first runs sync for the type, which copies MediaStore's rows in by path, so
 * the app-only columns survive each rescan. The other static methods update, hide, rename or
 * delete rows of that table by path or _id. Rows are keyed by the unique path column, and the
 * database is opened lazily and shared through one static helper.
 */
package data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import settings.AppSettings;
import sorter.MediaSorter;
import util.AppContext;
import util.Logger;
import util.PathUtils;

/**
 * The videos (type 1) and songs (type 0) of the video side. They are read from MediaStore into the
 * app's own table "mediatbl", which adds what MediaStore doesn't keep: the hidden flag, favourites,
 * the last play time, the resume position, the play count, lyric and subtitle settings.
 */
public class MediaRepository {
    private static final String TABLE = "mediatbl";
    /**
     * Read from each MediaStore row by name. DATA, SIZE, DATE_ADDED and DATE_MODIFIED resolve to
     * _data, _size, date_added and date_modified, which, along with the literal names, match the
     * table's own columns, so a row can be written as read once _data is moved to path.
     */
    private static final String[] STORE_COLUMNS = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE,
            "duration", MediaStore.MediaColumns.SIZE, "width", "height", MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED};
    /**
     * Read only for songs (type 0).
     */
    private static final String[] STORE_AUDIO_COLUMNS = {"artist", "album", "album_id"};
    /** The sizes in MB under which the "hide short videos" setting leaves videos out. */
    private static final int[] SIZE_LIMIT_MB = {0, 5, 10, 20, 30};
    /**
     * Created on first use by getDatabase and then shared by every call.
     */
    private static Helper helper;

    private static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new Helper(AppContext.getInstance().getContext());
        }
        return helper.getWritableDatabase();
    }

    public static <T> T execute(DatabaseTask<T> task) {
        SQLiteDatabase db = getDatabase();
        // Read-only tasks run outside a transaction.
        if (task.isReadOnly()) {
            return task.execute(db);
        }
        db.beginTransaction();
        try {
            T result = task.execute(db);
            // Reached only when the task returns; if it throws, endTransaction in the finally
            // block rolls its writes back.
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The items of a set: -1 all, -2 played ones by last play time, -14 hidden ones, -3 favourites,
     * -6 the folder named by the set. Videos under the size limit of the settings are left out,
     * but for hidden ones. With sorted, they follow the video sort settings.
     */
    public static List<MediaItem> query(int type, MediaSet set, boolean sorted) {
        // Rescans MediaStore for the type before every read, so each list reflects the store at
        // that moment.
        sync(type);
        // A null set is read as -1, meaning all items.
        int id = set == null ? -1 : set.getId();
        String where = "media_type = ? AND hidden = ?";
        String order = null;
        if (id == -2) {
            where += " AND play_time > 0";
            order = "play_time DESC";
        } else if (id == -3) {
            where += " AND favorite = 1";
        }
        // The setting's value indexes SIZE_LIMIT_MB. Songs and the hidden list use 0, which with
        // the _size >= ? test keeps every row with a non-negative size. Example: setting 2 gives
        // 10 MB, passed as 10485760 bytes.
        int sizeLimit = type == 1 && id != -14 ? SIZE_LIMIT_MB[AppSettings.getInstance().getVideoSizeLimit()] : 0;
        List<MediaItem> items = read(where + " AND _size >= ?", new String[]{String.valueOf(type),
                id == -14 ? "1" : "0", String.valueOf(sizeLimit * 1024L * 1024L)}, order);
        // The folder view filters in memory on the exact parent path, so items in subfolders are
        // left out; a folder set with no path gets every item.
        if (id == -6 && set.getPath() != null) {
            List<MediaItem> inFolder = new ArrayList<>();
            for (MediaItem item : items) {
                if (set.getPath().equals(PathUtils.getParentPath(item.getPath()))) {
                    inFolder.add(item);
                }
            }
            items = inFolder;
        }
        // The played list keeps its play_time DESC order from SQL.
        if (sorted && id != -2) {
            MediaSorter.create(type, id).sort(items);
        }
        return items;
    }

    public static List<MediaItem> queryItems(int type, MediaSet set, boolean sorted) {
        return query(type, set, sorted);
    }

    public static List<MediaItem> queryMediaItems(int type, MediaSet set, boolean sorted) {
        return query(type, set, sorted);
    }

    public static List<MediaItem> getMediaItems(int type, MediaSet set, boolean sorted) {
        return query(type, set, sorted);
    }

    /** The folders that hold items of the type, as sets of the given id named by their path. */
    public static List<MediaSet> getMediaSets(int type, int setId, boolean sorted) {
        // Insertion order keeps the folders, when unsorted, in the order their first items came
        // from the table.
        Map<String, MediaSet> folders = new LinkedHashMap<>();
        // Reads through query with set -1, so the sync and the size limit apply and hidden items
        // stay out.
        for (MediaItem item : query(type, new MediaSet(-1), false)) {
            String folder = PathUtils.getParentPath(item.getPath());
            MediaSet set = folders.get(folder);
            if (set == null) {
                set = new MediaSet(setId, PathUtils.getFileName(folder), 0);
                set.setPath(folder);
                set.setMediaType(type);
                folders.put(folder, set);
            }
            // Each item adds one to its folder's count, and the set keeps the largest item date.
            // For example, three items in one folder and one in another give two sets counting 3
            // and 1.
            set.setCount(set.getCount() + 1);
            set.setDate(Math.max(set.getDate(), item.getDate()));
        }
        List<MediaSet> sets = new ArrayList<>(folders.values());
        if (sorted) {
            MediaSorter.sortSets(sets);
        }
        return sets;
    }

    public static MediaItem getMediaItemByPath(String path) {
        // path is UNIQUE, so at most one row matches; no sync runs first.
        List<MediaItem> items = read("path = ?", new String[]{path}, null);
        return items.isEmpty() ? null : items.get(0);
    }

    /** The items of the type whose path holds the pattern. */
    public static List<MediaItem> queryMediaByPattern(int type, String pattern) {
        // instr gives the 1-based position of the pattern in path, or 0 when it is absent, so this
        // is a plain substring test with no wildcards; hidden rows are included.
        return read("media_type = ? AND instr(path, ?) > 0", new String[]{String.valueOf(type), pattern}, null);
    }

    public static List<MediaItem> findByPath(String path) {
        return read("path = ?", new String[]{path}, null);
    }

    /** Items that went to the hidden folder are marked hidden; otherwise their rows go. */
    public static void updateRecords(List<MediaItem> items, boolean hidden) {
        if (!hidden) {
            removeRecords(items);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("hidden", 1);
        for (MediaItem item : items) {
            // Each row is updated on its own, outside a transaction.
            getDatabase().update(TABLE, values, "path = ?", new String[]{item.getPath()});
        }
    }

    /** Items back from the hidden folder are shown again, at their restored path. */
    public static void restoreRecords(List<MediaItem> items) {
        for (MediaItem item : items) {
            ContentValues values = new ContentValues();
            values.put("hidden", 0);
            values.put("path", item.getPath());
            // Matched by _id because the path changed. When no row is left, the item is inserted
            // from its own fields, and its app-only columns start from their defaults.
            if (getDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(item.getId())}) == 0) {
                insert(item);
            }
        }
    }

    public static void removeRecords(List<MediaItem> items) {
        for (MediaItem item : items) {
            getDatabase().delete(TABLE, "path = ?", new String[]{item.getPath()});
        }
    }

    public static void renameRecord(MediaItem item, String newPath) {
        ContentValues values = new ContentValues();
        values.put("path", newPath);
        // The title follows the new file name, without its extension.
        values.put("title", PathUtils.getNameWithoutExtension(newPath));
        getDatabase().update(TABLE, values, "path = ?", new String[]{item.getPath()});
    }

    /** Deletes the items' rows and, unless recordsOnly, their files and MediaStore entries. */
    public static void deleteMedia(List<MediaItem> items, boolean recordsOnly) {
        if (!recordsOnly) {
            ContentResolver resolver = AppContext.getInstance().getContext().getContentResolver();
            for (MediaItem item : items) {
                // The file's delete result is not checked; a failing MediaStore delete is logged
                // and the loop goes on.
                new File(item.getPath()).delete();
                try {
                    resolver.delete(storeUri(item.getMediaType()), MediaStore.MediaColumns.DATA + " = ?",
                            new String[]{item.getPath()});
                } catch (Exception e) {
                    Logger.error("MediaRepository", e);
                }
            }
        }
        // Rows are removed whether or not the files went.
        removeRecords(items);
    }

    /** Empties a list set: the played list forgets its play times, favourites are unmarked. */
    public static void clearSet(MediaSet set) {
        ContentValues values = new ContentValues();
        if (set.getId() == -2) {
            values.put("play_time", 0);
        } else if (set.getId() == -3) {
            values.put("favorite", 0);
        } else {
            // Any other set id leaves the table untouched.
            return;
        }
        // Applies to every row of the set's media type, hidden rows included.
        getDatabase().update(TABLE, values, "media_type = ?", new String[]{String.valueOf(set.getMediaType())});
    }

    /** Drops the rows of the folder sets from the lists. */
    public static void deleteSets(List<MediaSet> sets) {
        for (MediaSet set : sets) {
            // Each set's items are those query returns for it, so the sync and the size limit
            // apply.
            removeRecords(query(set.getMediaType(), set, false));
        }
    }

    public static void addToRecent(List<MediaItem> items) {
        // One timestamp serves the whole batch; the items in memory take it too, so callers see
        // the new play time without reading the table again.
        long now = System.currentTimeMillis();
        for (MediaItem item : items) {
            item.setPlayTime(now);
            ContentValues values = new ContentValues();
            values.put("play_time", now);
            getDatabase().update(TABLE, values, "path = ?", new String[]{item.getPath()});
        }
    }

    public static void addFavorite(int type, MediaItem item) {
        setFavorite(type, item, true);
    }

    public static void removeFavorite(int type, MediaItem item, boolean notify) {
        setFavorite(type, item, false);
    }

    private static void setFavorite(int type, MediaItem item, boolean favorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", favorite ? 1 : 0);
        // Matches both path and the given type, so the type passed must agree with the row's
        // media_type.
        getDatabase().update(TABLE, values, "path = ? AND media_type = ?",
                new String[]{item.getPath(), String.valueOf(type)});
    }

    public static void updateLyricPath(int id, String lyricPath) {
        ContentValues values = new ContentValues();
        values.put("lyric_path", lyricPath);
        getDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public static void updateSubtitle(String path, int offset, int source) {
        ContentValues values = new ContentValues();
        values.put("subtitle_offset", offset);
        values.put("subtitle_source", source);
        // Writes the same columns as updateSubtitleOffset, keyed by path rather than _id.
        getDatabase().update(TABLE, values, "path = ?", new String[]{path});
    }

    public static void updateSubtitleOffset(int id, int offset, int source) {
        ContentValues values = new ContentValues();
        values.put("subtitle_offset", offset);
        values.put("subtitle_source", source);
        getDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /** Items of the type added since the given time (ms), in the folder when it isn't null. */
    public static int countAddedSince(int type, String folder, long since) {
        int count = 0;
        // date_added is compared in ms because sync stores it multiplied by 1000; no sync runs
        // first.
        for (MediaItem item : read("media_type = ? AND hidden = 0 AND date_added > ?",
                new String[]{String.valueOf(type), String.valueOf(since)}, null)) {
            // A null folder counts every match; otherwise only items directly in that folder
            // count.
            if (folder == null || folder.equals(PathUtils.getParentPath(item.getPath()))) {
                count++;
            }
        }
        return count;
    }

    private static Uri storeUri(int type) {
        // Any type other than 0 maps to the video store.
        return type == 0 ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Brings the table up to MediaStore's items of the type: new ones are added, known ones take
     * the store's fields, and those that left the store go unless they are hidden.
     */
    private static synchronized void sync(int type) {
        List<ContentValues> rows = new ArrayList<>();
        ContentResolver resolver = AppContext.getInstance().getContext().getContentResolver();
        // A null projection reads every store column; putColumn then keeps only the named ones.
        try (Cursor cursor = resolver.query(storeUri(type), null, null, null, null)) {
            if (cursor == null) {
                // With no cursor, the table is left as it is.
                return;
            }
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                for (String column : STORE_COLUMNS) {
                    putColumn(cursor, column, values);
                }
                if (type == 0) {
                    for (String column : STORE_AUDIO_COLUMNS) {
                        putColumn(cursor, column, values);
                    }
                }
                // Rows without a file path can't be matched to the table and are skipped.
                if (values.getAsString("_data") != null) {
                    rows.add(values);
                }
            }
        } catch (Exception e) {
            // A failing store query is logged and the table is left unchanged.
            Logger.error("MediaRepository", e);
            return;
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            Set<String> storePaths = new HashSet<>();
            for (ContentValues row : rows) {
                String path = row.getAsString("_data");
                storePaths.add(path);
                // _data is not a table column; the path goes into the update's where clause
                // instead.
                row.remove("_data");
                if (row.getAsLong("date_added") != null) {
                    // MediaStore keeps these times in seconds and the table keeps ms; for example,
                    // 1000 becomes 1000000.
                    row.put("date_added", row.getAsLong("date_added") * 1000);
                }
                if (row.getAsLong("date_modified") != null) {
                    row.put("date_modified", row.getAsLong("date_modified") * 1000);
                }
                // Updating first keeps the app-only columns of known rows. The insert runs only
                // when no row has this path, and it adds path and type, which the update leaves
                // alone.
                if (db.update(TABLE, row, "path = ?", new String[]{path}) == 0) {
                    row.put("path", path);
                    row.put("media_type", type);
                    db.insert(TABLE, null, row);
                }
            }
            // Hidden rows are kept even though their files are gone from the store.
            try (Cursor cursor = db.query(TABLE, new String[]{"path"}, "media_type = ? AND hidden = 0",
                    new String[]{String.valueOf(type)}, null, null, null)) {
                while (cursor.moveToNext()) {
                    if (!storePaths.contains(cursor.getString(0))) {
                        db.delete(TABLE, "path = ?", new String[]{cursor.getString(0)});
                    }
                }
            }
            // Updates, inserts and removals commit together, so a failure midway leaves the table
            // as it was.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void putColumn(Cursor cursor, String column, ContentValues values) {
        int index = cursor.getColumnIndex(column);
        // Absent or null columns are left out, so an update doesn't blank a stored value.
        if (index < 0 || cursor.isNull(index)) {
            return;
        }
        // Integer columns go in as long values, all others as strings.
        if (cursor.getType(index) == Cursor.FIELD_TYPE_INTEGER) {
            values.put(column, cursor.getLong(index));
        } else {
            values.put(column, cursor.getString(index));
        }
    }

    private static void insert(MediaItem item) {
        ContentValues values = new ContentValues();
        values.put("path", item.getPath());
        values.put("title", item.getTitle());
        values.put("duration", item.getDuration());
        values.put("_size", item.getSize());
        values.put("width", item.getWidth());
        values.put("height", item.getHeight());
        values.put("media_type", item.getMediaType());
        // Columns this item doesn't carry, such as artist and the dates, take their column
        // defaults.
        getDatabase().insert(TABLE, null, values);
    }

    private static List<MediaItem> read(String where, String[] args, String order) {
        List<MediaItem> items = new ArrayList<>();
        try (Cursor c = getDatabase().query(TABLE, null, where, args, null, null, order)) {
            while (c.moveToNext()) {
                MediaItem item = new MediaItem();
                item.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
                item.setPath(c.getString(c.getColumnIndexOrThrow("path")));
                String title = c.getString(c.getColumnIndexOrThrow("title"));
                // A null title falls back to the file name without its extension.
                item.setTitle(title != null ? title : PathUtils.getNameWithoutExtension(item.getPath()));
                item.setArtist(c.getString(c.getColumnIndexOrThrow("artist")));
                item.setAlbum(c.getString(c.getColumnIndexOrThrow("album")));
                item.setAlbumId(c.getLong(c.getColumnIndexOrThrow("album_id")));
                item.setDuration(c.getInt(c.getColumnIndexOrThrow("duration")));
                item.setSize(c.getLong(c.getColumnIndexOrThrow("_size")));
                item.setWidth(c.getInt(c.getColumnIndexOrThrow("width")));
                item.setHeight(c.getInt(c.getColumnIndexOrThrow("height")));
                item.setDateAdded(c.getLong(c.getColumnIndexOrThrow("date_added")));
                item.setDateModified(c.getLong(c.getColumnIndexOrThrow("date_modified")));
                item.setMediaType(c.getInt(c.getColumnIndexOrThrow("media_type")));
                item.setHidden(c.getInt(c.getColumnIndexOrThrow("hidden")) == 1);
                item.setFavorite(c.getInt(c.getColumnIndexOrThrow("favorite")) == 1);
                item.setPlayTime(c.getLong(c.getColumnIndexOrThrow("play_time")));
                item.setRememberTime(c.getInt(c.getColumnIndexOrThrow("start_time")));
                item.setLyricPath(c.getString(c.getColumnIndexOrThrow("lyric_path")));
                item.setSubtitleOffset(c.getInt(c.getColumnIndexOrThrow("subtitle_offset")));
                item.setTextSource(c.getInt(c.getColumnIndexOrThrow("subtitle_source")));
                items.add(item);
            }
        }
        return items;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // The database file is video_media.db at version 1, and onUpgrade does nothing.
            super(context, "video_media.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // path is UNIQUE, which lets every update and delete here key on it.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT UNIQUE,"
                    + " title TEXT, artist TEXT, album TEXT, album_id INTEGER DEFAULT 0, duration INTEGER DEFAULT 0,"
                    + " _size INTEGER DEFAULT 0, width INTEGER DEFAULT 0, height INTEGER DEFAULT 0,"
                    + " date_added INTEGER DEFAULT 0, date_modified INTEGER DEFAULT 0, media_type INTEGER DEFAULT 1,"
                    + " hidden INTEGER DEFAULT 0, favorite INTEGER DEFAULT 0, play_time INTEGER DEFAULT 0,"
                    + " start_time INTEGER DEFAULT 0, count INTEGER DEFAULT 0, lyric_path TEXT,"
                    + " subtitle_offset INTEGER DEFAULT 0, subtitle_source INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
