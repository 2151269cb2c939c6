/*
 * Keeps the app's song library, playlists, hidden folders, set pictures and saved audio-effect
 * presets in one SQLite file, reached through a single shared helper. Reads go through small
 * helpers that run a raw query, map each cursor row to an object and close the cursor; writes are
 * built from ContentValues, and multi-row changes are wrapped in transactions. Which songs a set
 * holds depends on its id: playlist-like ids join the membership table, some negative ids use
 * their own filter and order, and grouped sets match one song column against the set's name. Most
 * public methods are synchronized on the helper, so reads and writes through them never
 * interleave, and close takes the same lock.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import app.audio.effect.EqualizerController;
import app.audio.effect.TempoEffects;
import app.ui.util.MusicPreferences;

import com.prisario.music.entity.EffectGroup;
import com.prisario.music.entity.EqualizerEffect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.entity.TempoEffect;

import util.AppContext;
import util.IoUtils;
import util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own music library. Songs keep their MediaStore id as _id and their status in "show"
 * (1 shown, 2 deleted or filtered, 0 hidden by the user, 3 source file deleted). Set ids: positive
 * ids are playlists (1 favourite), -9 the saved queue, -1 all tracks, -2 recent play, -3 recent
 * add, -4 artist, -5 album, -6 folder, -8 genre, -11 most play, -14 hidden folders, -15 deleted,
 * -16 directory, -18 hidden tracks.
 */
public class MusicDatabase extends SQLiteOpenHelper {

    private static final String MUSIC = "musictbl";
    private static final String PLAYLIST = "playlisttbl";
    private static final String MEMBER = "playlistmusictbl";
    private static final String HIDDEN = "hiddenfoldertbl";
    private static final String SET_PIC = "setpictbl";
    private static final String EFFECT = "effecttbl";
    private static final String TEMPO = "tempotbl";
    private static final String GROUP = "effectgrouptbl";
    /**
     * Shared filter for songs the user should see: status 1 and a parent folder that is not in the
     * hidden list. Its columns are unqualified, so it only works in queries where the song table
     * is the one table that has show and parent.
     */
    private static final String VISIBLE = "show = 1 AND parent NOT IN (SELECT path FROM " + HIDDEN + ")";
    /**
     * The positions here are the indexes readMusic reads, from _id at 0 to album_pic at 21, with
     * the favourite subquery at 20 counting the song's rows in playlist 1. Adding or moving a
     * column means shifting every index after it, and every query using this list must alias the
     * song table as m.
     */
    private static final String COLUMNS = "m._id, m.title, m.artist, m.album, m.album_id, m.album_artist, m.data, m.size,"
            + " m.duration, m.track, m.year, m.genres, m.date, m.date_modified, m.ringtone, m.show, m.delete_time,"
            + " m.play_count, m.lrc, m.lrc_offset, "
            + "(SELECT count(*) FROM " + MEMBER + " f WHERE f.playlist_id = 1 AND f.music_id = m._id), m.album_pic";

    /**
     * volatile so the double-checked lock in getInstance never lets another thread see a helper
     * that is only partly built.
     */
    private static volatile MusicDatabase instance;
    private final Context context;

    private MusicDatabase(Context context) {
        // Schema version 1 in a file named music.db; the context is kept because onCreate passes
        // it to the preset factories and string lookups.
        super(context, "music.db", null, 1);
        this.context = context;
    }

    public static MusicDatabase getInstance() {
        // The first check skips locking once the helper exists; the second, inside the lock, stops
        // two threads that both saw null from each building a helper.
        if (instance == null) {
            synchronized (MusicDatabase.class) {
                if (instance == null) {
                    instance = new MusicDatabase(AppContext.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The song key has no AUTOINCREMENT: insertMusic sets _id from the MediaStore id when it
        // has one, otherwise SQLite picks the next rowid. The sort column holds the order
        // shuffleSort writes for sets that are not playlists.
        db.execSQL("CREATE TABLE " + MUSIC + " (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
                + " album_id INTEGER, album_artist TEXT, data TEXT, parent TEXT, size INTEGER, duration INTEGER,"
                + " track INTEGER, year INTEGER, genres TEXT, date INTEGER, date_modified INTEGER, ringtone INTEGER,"
                + " show INTEGER DEFAULT 1, delete_time INTEGER DEFAULT 0, play_count INTEGER DEFAULT 0,"
                + " last_play INTEGER DEFAULT 0, lrc TEXT, lrc_offset INTEGER DEFAULT 0, album_pic TEXT,"
                + " sort INTEGER DEFAULT 0)");
        // AUTOINCREMENT, together with the favourite row inserted below at _id 1, gives the first
        // user playlist id 2 or higher, so ids above 1 mark user playlists.
        db.execSQL("CREATE TABLE " + PLAYLIST + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date INTEGER,"
                + " sort INTEGER DEFAULT 0, album_pic TEXT)");
        // One row per song in a playlist, ordered by sort; the saved queue uses playlist_id -9 in
        // the same table.
        db.execSQL("CREATE TABLE " + MEMBER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                + " music_id INTEGER, sort INTEGER, date INTEGER)");
        // path is the primary key, so a folder is listed at most once; VISIBLE drops songs whose
        // parent equals one of these paths exactly.
        db.execSQL("CREATE TABLE " + HIDDEN + " (path TEXT PRIMARY KEY)");
        // One picture per set type and set name; type holds the set id, such as -5 for albums or a
        // playlist id.
        db.execSQL("CREATE TABLE " + SET_PIC + " (type INTEGER, name TEXT, path TEXT, PRIMARY KEY (type, name))");
        db.execSQL("CREATE TABLE " + EFFECT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, gains TEXT)");
        db.execSQL("CREATE TABLE " + TEMPO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, tempo REAL, pitch REAL)");
        // A group stores its own copy of the equalizer gains and tempo values, not just preset
        // ids, so readGroup can rebuild it without reading the preset tables.
        db.execSQL("CREATE TABLE " + GROUP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, category INTEGER,"
                + " position INTEGER, equalizer_enabled INTEGER, effect_id INTEGER, effect_name TEXT, gains TEXT,"
                + " reverb INTEGER, rotate_enabled INTEGER, rotate REAL, reverse_enabled INTEGER, reverse REAL,"
                + " balance_enabled INTEGER, balance REAL, sample_rate_enabled INTEGER, sample_rate REAL,"
                + " tempo_enabled INTEGER, tempo_id INTEGER, tempo_name TEXT, tempo REAL, pitch REAL,"
                + " sound_changer_enabled INTEGER, compressor INTEGER, auto_wah INTEGER, distortion INTEGER,"
                + " phaser INTEGER, chorus INTEGER)");
        // Playlist 1 is the favourites; the built-in equalizer and tempo presets keep ids 1 upward.
        ContentValues values = new ContentValues();
        values.put("_id", 1);
        values.put("name", "favourite");
        values.put("date", System.currentTimeMillis());
        db.insert(PLAYLIST, null, values);
        // These four presets are inserted with withId set, so each row takes the id the preset
        // reports rather than one SQLite picks.
        EqualizerEffect[] effects = {EqualizerController.createCustomPreset(context),
                EqualizerController.createNormalPreset(context), EqualizerController.createBassPreset(context),
                EqualizerController.createPureVoicePreset(context)};
        for (EqualizerEffect effect : effects) {
            db.insert(EFFECT, null, effectValues(effect, true));
        }
        // Tempo presets are numbered from 1 up to the preset count, and createEffect is asked for
        // each number in turn.
        for (int i = 1; i <= TempoEffects.PRESETS.length; i++) {
            db.insert(TEMPO, null, tempoValues(TempoEffects.createEffect(context, i), true));
        }
        // Group 1 is the custom group that EqualizerDataHelper saves every edit of the effects into.
        EffectGroup custom = app.equalizer.EffectGroupFactory.createPresetGroup(context, 1);
        // The custom group gets the same string resource as its name and as its category value.
        custom.setName(context.getString(audio.mediaplayer.ipod.musicplayer.R.string.custom));
        custom.setCategory(audio.mediaplayer.ipod.musicplayer.R.string.custom);
        values = groupValues(custom);
        // _id is forced to 1 after groupValues, which writes no id, so the custom group is always
        // row 1.
        values.put("_id", 1);
        db.insert(GROUP, null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every read and write uses the writable database; SQLiteOpenHelper opens it once, runs
     * onCreate on the first open and hands back the same object afterwards.
     */
    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        // The method is synchronized so closing waits for any synchronized read or write that
        // holds the helper's lock.
        super.close();
    }

    // ---- songs ----

    private static ContentValues musicValues(Music music) {
        // Builds the columns a scan knows about; _id, date, play data, lyrics, album_pic and sort
        // are left out, so insertMusic adds _id and date itself and updates through these values
        // leave the other columns alone.
        ContentValues values = new ContentValues();
        values.put("title", music.getTitle());
        values.put("artist", music.getArtist());
        values.put("album", music.getAlbum());
        values.put("album_id", music.getAlbumId());
        values.put("album_artist", music.getAlbumArtist());
        values.put("data", music.getPath());
        // parent is derived from the path here, not read from Music; folder sets and the
        // hidden-folder filter both match against it.
        values.put("parent", PathUtils.getParentPath(music.getPath()));
        values.put("size", music.getSize());
        values.put("duration", music.getDuration());
        values.put("track", music.getTrack());
        values.put("year", music.getYear());
        values.put("genres", music.getGenre());
        values.put("date_modified", music.getDateModified());
        values.put("ringtone", music.isRingtone() ? 1 : 0);
        values.put("show", music.getStatus());
        values.put("delete_time", music.getDeleteTime());
        return values;
    }

    private static Music readMusic(Cursor cursor) {
        // Reads by the fixed positions of COLUMNS, so it only suits cursors selected with that
        // column list.
        Music music = new Music(cursor.getInt(0));
        music.setTitle(cursor.getString(1));
        music.setArtist(cursor.getString(2));
        music.setAlbum(cursor.getString(3));
        music.setAlbumId(cursor.getLong(4));
        music.setAlbumArtist(cursor.getString(5));
        music.setPath(cursor.getString(6));
        music.setSize(cursor.getLong(7));
        music.setDuration(cursor.getInt(8));
        music.setTrack(cursor.getInt(9));
        music.setYear(cursor.getInt(10));
        music.setGenre(cursor.getString(11));
        // Index 12 is the date column, which insertMusic fills with the time the song was added.
        music.setDateAdded(cursor.getLong(12));
        music.setDateModified(cursor.getLong(13));
        music.setRingtone(cursor.getInt(14) == 1);
        music.setStatus(cursor.getInt(15));
        // Hidden comes from the same status column: only status 0 counts as hidden, while 2 and 3
        // are neither shown nor hidden.
        music.setHidden(cursor.getInt(15) == 0);
        music.setDeleteTime(cursor.getLong(16));
        music.setPlayCount(cursor.getInt(17));
        music.setLyrics(cursor.getString(18));
        music.setLyricOffset(cursor.getInt(19));
        // The favourite subquery counts rows, so a song listed twice in playlist 1 still gets
        // level 1.
        music.setFavoriteLevel(cursor.getInt(20) > 0 ? 1 : 0);
        music.setAlbumPic(cursor.getString(21));
        return music;
    }

    private synchronized ArrayList<Music> readMusics(String sql, String... args) {
        // The whole list is built before the cursor is closed, so callers never hold an open
        // cursor; no rows give an empty list, never null.
        ArrayList<Music> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                list.add(readMusic(cursor));
            }
        } finally {
            IoUtils.close(cursor);
        }
        return list;
    }

    private synchronized long readLong(String sql, String... args) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, args);
            // -1 stands both for no row and for a NULL value, so callers comparing with > 0 treat
            // either as absent; count(*) always yields a row, so it never gives -1.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : -1;
        } finally {
            IoUtils.close(cursor);
        }
    }

    private synchronized String readString(String sql, String... args) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, args);
            // null when the query returns no row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            IoUtils.close(cursor);
        }
    }

    /**
     * Turns a sort-style name from the preferences into an ORDER BY clause; any other style, null
     * included, orders by title without case. The trailing m._id fixes the order of rows with
     * equal keys, so style year with reverse gives " ORDER BY m.year DESC, m._id".
     */
    private static String orderOf(String style, boolean reverse) {
        String column;
        if ("artist".equals(style)) column = "m.artist COLLATE NOCASE";
        else if ("album".equals(style)) column = "m.album COLLATE NOCASE";
        else if ("date".equals(style)) column = "m.date";
        else if ("size".equals(style)) column = "m.size";
        else if ("year".equals(style)) column = "m.year";
        else if ("track".equals(style)) column = "m.track";
        else if ("folder_path".equals(style)) column = "m.data";
        else if ("sort".equals(style)) column = "m.sort";
        else column = "m.title COLLATE NOCASE";
        return " ORDER BY " + column + (reverse ? " DESC" : "") + ", m._id";
    }

    /** The songs of a set, in the order the set's sort preference asks (playlists: their stored order). */
    public ArrayList<Music> queryMusics(MusicSet set) {
        int id = set.getId();
        // Positive ids and the queue read from the membership table in their stored order, with
        // p._id keeping rows of equal sort in insertion order; sort preferences are not consulted.
        if (id > 0 || id == -9) {
            return readMusics("SELECT " + COLUMNS + " FROM " + MUSIC + " m JOIN " + MEMBER
                    + " p ON p.music_id = m._id WHERE p.playlist_id = ? AND " + VISIBLE + " ORDER BY p.sort, p._id",
                    String.valueOf(id));
        }
        if (id == -2) {
            // Only songs played at least once, latest play first.
            return readMusics("SELECT " + COLUMNS + " FROM " + MUSIC + " m WHERE last_play > 0 AND " + VISIBLE
                    + " ORDER BY last_play DESC");
        }
        if (id == -11) {
            // Only songs played at least once, most played first, with the latest play breaking
            // ties.
            return readMusics("SELECT " + COLUMNS + " FROM " + MUSIC + " m WHERE play_count > 0 AND " + VISIBLE
                    + " ORDER BY play_count DESC, last_play DESC");
        }
        if (id == -15) {
            // Deleted songs are chosen by status alone, so one in a hidden folder is still listed;
            // newest deletion first.
            return readMusics("SELECT " + COLUMNS + " FROM " + MUSIC + " m WHERE show = 2 ORDER BY delete_time DESC");
        }
        if (id == -18) {
            // Hidden songs are chosen by status 0 alone, whatever their folder, in title order
            // without case.
            return readMusics("SELECT " + COLUMNS + " FROM " + MUSIC + " m WHERE show = 0 ORDER BY title COLLATE NOCASE");
        }
        // Every other id takes its order from the sort style and direction stored for that id.
        String order = orderOf(MusicPreferences.getInstance().getSortStyle(id), MusicPreferences.getInstance().isSortReverse(id));
        String where = whereOf(id);
        // Ids with no grouping column, such as -1 or -3, list every visible song.
        if (where == null) {
            return readMusics("SELECT " + COLUMNS + " FROM " + MUSIC + " m WHERE " + VISIBLE + order);
        }
        // The set's name is the value matched in the grouping column. For -14 VISIBLE would drop
        // every song of the hidden folder being opened, since their parent is in the hidden list,
        // so only status 1 is checked.
        return readMusics("SELECT " + COLUMNS + " FROM " + MUSIC + " m WHERE " + where + " = ? AND "
                + (id == -14 ? "show = 1" : VISIBLE) + order, set.getName());
    }

    /** The column a grouped set (artist, album, folder, genre) is named after. */
    private static String whereOf(int type) {
        // Folders (-6) and hidden folders (-14) both match on parent, the song's folder path; any
        // other id gives null, which queryMusics, readSets and updateSet treat as not a grouped
        // set.
        switch (type) {
            case -4:
                return "artist";
            case -5:
                return "album";
            case -6:
            case -14:
                return "parent";
            case -8:
                return "genres";
            default:
                return null;
        }
    }

    public ArrayList<Music> getMusicList(MusicSet set) {
        return queryMusics(set);
    }

    /** A playlist's songs in the order of the set's sort preference, ready for resortPlaylist. */
    public ArrayList<Music> queryPlaylistMusics(MusicSet set) {
        int id = set.getId();
        String order = orderOf(MusicPreferences.getInstance().getSortStyle(id), MusicPreferences.getInstance().isSortReverse(id));
        // The replace turns the sort style into the playlist's member order instead of the songs'
        // shuffle column, so " ORDER BY m.sort DESC, m._id" becomes " ORDER BY p.sort DESC,
        // m._id"; other styles order by song columns as usual.
        return readMusics("SELECT " + COLUMNS + " FROM " + MUSIC + " m JOIN " + MEMBER
                + " p ON p.music_id = m._id WHERE p.playlist_id = ? AND " + VISIBLE + order.replace("m.sort", "p.sort"),
                String.valueOf(id));
    }

    /** -1: every shown song; -16: every shown song outside hidden folders; -18: hidden songs. */
    public ArrayList<Music> getMusicsBySet(int type) {
        if (type == -18) {
            return queryMusics(new MusicSet(-18));
        }
        if (type == -16) {
            // Visible songs ordered by file path, so the songs of one folder come together.
            return readMusics("SELECT " + COLUMNS + " FROM " + MUSIC + " m WHERE " + VISIBLE + " ORDER BY data");
        }
        // Any other type, -1 included, gives every status 1 song in id order, without the
        // hidden-folder filter.
        return readMusics("SELECT " + COLUMNS + " FROM " + MUSIC + " m WHERE show = 1 ORDER BY _id");
    }

    /** Every stored song, whatever its status, by path. */
    public Map<String, Music> getMusicMapByPath() {
        Map<String, Music> map = new HashMap<>();
        // There is no status or folder filter, so deleted, hidden and missing songs are in the map
        // too; if two rows share a path, the one read last wins.
        for (Music music : readMusics("SELECT " + COLUMNS + " FROM " + MUSIC + " m")) {
            map.put(music.getPath(), music);
        }
        return map;
    }

    public synchronized int countVisibleMusics(List<String> excludePaths) {
        int count = 0;
        // Each visible song is read in full and its path is tested against the excluded paths in
        // Java; a null list excludes nothing.
        for (Music music : readMusics("SELECT " + COLUMNS + " FROM " + MUSIC + " m WHERE " + VISIBLE)) {
            if (excludePaths == null || !PathUtils.matchesAny(music.getPath(), excludePaths)) count++;
        }
        return count;
    }

    public int getSetMusicCount(int type) {
        // Runs the full set query and counts the list, so it costs as much as loading the set.
        return queryMusics(new MusicSet(type)).size();
    }

    public int getMusicIdByPath(String path) {
        // -1 when no song has exactly that path.
        return (int) readLong("SELECT _id FROM " + MUSIC + " WHERE data = ?", path);
    }

    public synchronized long insertMusic(Music music) {
        ContentValues values = musicValues(music);
        // A positive id keeps the MediaStore id as the row key; otherwise SQLite picks one, and it
        // is copied back onto the song after the insert.
        if (music.getId() > 0) values.put("_id", music.getId());
        // An add date already on the song is kept; zero or less means the current time.
        values.put("date", music.getDateAdded() > 0 ? music.getDateAdded() : System.currentTimeMillis());
        // CONFLICT_REPLACE removes an existing row with the same _id before inserting, so columns
        // not in the values start again from their defaults, play_count 0 and lyrics null among
        // them.
        long id = getDatabase().insertWithOnConflict(MUSIC, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id > 0) music.setId((int) id);
        return id;
    }

    public synchronized boolean insertMusics(List<Music> musics) {
        // All inserts share one transaction, and insertMusic re-enters the lock already held since
        // Java monitors are reentrant. An exception that reaches here skips
        // setTransactionSuccessful, so endTransaction rolls back the whole batch and false is
        // returned.
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                insertMusic(music);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each key is a stored id; its song's fields (and a new MediaStore id) are written over that
     * row, and playlist members follow the new id.
     */
    public synchronized void updateMusicIds(SparseArray<Music> musics) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // Each key is the row's current id; for example key 57 holding a song with id 112
            // rewrites row 57 as row 112 and moves its playlist members from 57 to 112, while
            // equal ids only change the fields.
            for (int i = 0; i < musics.size(); i++) {
                String oldId = String.valueOf(musics.keyAt(i));
                Music music = musics.valueAt(i);
                ContentValues values = musicValues(music);
                values.put("_id", music.getId());
                // With CONFLICT_REPLACE, another row that already has the new id is removed so the
                // rewritten row can take it.
                db.updateWithOnConflict(MUSIC, values, "_id = ?", new String[]{oldId}, SQLiteDatabase.CONFLICT_REPLACE);
                // Playlist members are only rewritten when the id really changes.
                if (music.getId() != musics.keyAt(i)) {
                    ContentValues member = new ContentValues();
                    member.put("music_id", music.getId());
                    db.update(MEMBER, member, "music_id = ?", new String[]{oldId});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Writes the status; with tags, also the title, artist, album and genre. */
    public synchronized void updateMusic(Music music, boolean tags) {
        // With tags, album_pic is written as well; status and delete time are written in both
        // cases, so a status always travels with its delete time.
        ContentValues values = new ContentValues();
        if (tags) {
            values.put("title", music.getTitle());
            values.put("artist", music.getArtist());
            values.put("album", music.getAlbum());
            values.put("genres", music.getGenre());
            values.put("album_pic", music.getAlbumPic());
        }
        values.put("show", music.getStatus());
        values.put("delete_time", music.getDeleteTime());
        getDatabase().update(MUSIC, values, "_id = ?", new String[]{String.valueOf(music.getId())});
    }

    public synchronized void updateMusics(List<Music> musics) {
        for (Music music : musics) {
            updateMusic(music, false);
        }
    }

    /** Songs no longer stored leave every playlist. */
    public synchronized void cleanDatabase() {
        // Removes member rows pointing at any id the song table no longer has, across every
        // playlist and the queue.
        getDatabase().execSQL("DELETE FROM " + MEMBER + " WHERE music_id NOT IN (SELECT _id FROM " + MUSIC + ")");
    }

    public synchronized void increasePlayCount(int id) {
        // The count is raised inside the UPDATE, so no read of the old value is needed.
        getDatabase().execSQL("UPDATE " + MUSIC + " SET play_count = play_count + 1 WHERE _id = ?", new Object[]{id});
    }

    public synchronized void clearPlayCount(int id) {
        getDatabase().execSQL("UPDATE " + MUSIC + " SET play_count = 0 WHERE _id = ?", new Object[]{id});
    }

    public synchronized void updatePlayTime(int id, long time, int duration) {
        ContentValues values = new ContentValues();
        values.put("last_play", time);
        // A duration of zero or less leaves the stored one as it is.
        if (duration > 0) values.put("duration", duration);
        getDatabase().update(MUSIC, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public synchronized void setMusicHidden(Music music, boolean hidden) {
        // Unhiding always sets status 1, so a song in status 2 or 3 becomes shown too.
        music.setStatus(hidden ? 0 : 1);
        music.setHidden(hidden);
        updateMusic(music, false);
    }

    public synchronized void setMusicsHidden(List<Music> musics, boolean hidden) {
        for (Music music : musics) {
            setMusicHidden(music, hidden);
        }
    }

    public String getLrc(int id) {
        return readString("SELECT lrc FROM " + MUSIC + " WHERE _id = ?", String.valueOf(id));
    }

    public synchronized void updateLrc(int id, String path) {
        ContentValues values = new ContentValues();
        values.put("lrc", path);
        getDatabase().update(MUSIC, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public synchronized void updateLrcOffset(int id, int offset) {
        ContentValues values = new ContentValues();
        values.put("lrc_offset", offset);
        getDatabase().update(MUSIC, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /** Marks each song's favourite state from playlist 1. */
    public List<Music> attachPlaylistIds(List<Music> musics) {
        // Runs one count query per song; the songs are changed in place and the same list is
        // returned.
        for (Music music : musics) {
            long count = readLong("SELECT count(*) FROM " + MEMBER + " WHERE playlist_id = 1 AND music_id = ?",
                    String.valueOf(music.getId()));
            music.setFavoriteLevel(count > 0 ? 1 : 0);
        }
        return musics;
    }

    // ---- grouped sets ----

    private synchronized ArrayList<MusicSet> readSets(int type, String where, String... args) {
        // Types without a grouping column give an empty list before any query runs.
        String column = whereOf(type);
        ArrayList<MusicSet> sets = new ArrayList<>();
        if (column == null) return sets;
        Cursor cursor = null;
        try {
            // Hidden folders join the hidden list so only songs inside one are grouped, checked by
            // status alone; every other type groups visible songs. The where text follows this
            // WHERE, so it must be empty or begin with " AND ".
            String from = type == -14 ? MUSIC + " m JOIN " + HIDDEN + " h ON h.path = m.parent WHERE show = 1"
                    : MUSIC + " m WHERE " + VISIBLE;
            // One row per distinct value of the column; max() picks one artist, album id, date,
            // year and genre for each group, and count(DISTINCT album) gives its album count.
            // Groups are ordered by name without case.
            cursor = getDatabase().rawQuery("SELECT " + column + ", count(*), count(DISTINCT album), max(artist),"
                    + " max(album_id), max(date_modified), sum(duration), max(year), max(genres) FROM " + from + where
                    + " GROUP BY " + column + " ORDER BY " + column + " COLLATE NOCASE", args);
            while (cursor.moveToNext()) {
                // The set is made from its type, the grouped value as its name, and the group's
                // song count.
                MusicSet set = new MusicSet(type, cursor.getString(0), cursor.getInt(1));
                set.setAlbumCount(cursor.getInt(2));
                set.setArtist(cursor.getString(3));
                set.setAlbumId(cursor.getLong(4));
                set.setDate(cursor.getLong(5));
                if (type == -6 || type == -14) {
                    // Folders show the last part of their path as the description.
                    set.setDescription(PathUtils.getFileName(set.getName()));
                } else if (type == -5) {
                    // An album carries its year in duration and its genre in albumArtist, as updateSet writes them.
                    set.setDuration(cursor.getInt(7));
                    set.setAlbumArtist(cursor.getString(8));
                }
                sets.add(set);
            }
        } finally {
            IoUtils.close(cursor);
        }
        // Pictures are looked up only after the cursor is closed, one query per set.
        for (MusicSet set : sets) {
            set.setAlbumNetPath(getAlbumPic(type, set.getName()));
        }
        return sets;
    }

    /** The artists (-4), albums (-5), folders (-6), genres (-8) or hidden folders (-14). */
    public ArrayList<MusicSet> getSetsByType(int type) {
        ArrayList<MusicSet> sets = readSets(type, "");
        if (type == -14) {
            // A hidden folder stays listed even when none of its songs is stored any more.
            for (String path : getHiddenFolders()) {
                // A stored hidden path is added with a song count of 0 unless an equal set is
                // already in the list.
                if (!sets.contains(new MusicSet(-14, path, 0, PathUtils.getFileName(path)))) {
                    sets.add(new MusicSet(-14, path, 0, PathUtils.getFileName(path)));
                }
            }
        }
        return sets;
    }

    public MusicSet getSetInfo(int type, String name) {
        // The name is matched exactly in the grouping column; a type without one gives null
        // because readSets returns before running the query.
        ArrayList<MusicSet> sets = readSets(type, " AND " + whereOf(type) + " = ?", name);
        return sets.isEmpty() ? null : sets.get(0);
    }

    public ArrayList<MusicSet> queryAlbumsByArtist(String artist) {
        // Albums are grouped as usual but only over visible songs whose artist equals the given
        // name exactly.
        return readSets(-5, " AND artist = ?", artist);
    }

    /** Fills in a set's song count (and a playlist's name). */
    public void loadSet(MusicSet set) {
        // The count comes from running the full song query for the set.
        set.setMusicCount(queryMusics(set).size());
        // Only user playlists, with ids above 1, take their stored name; the favourite and
        // negative ids keep the name they already have.
        if (set.getId() > 1) {
            String name = readString("SELECT name FROM " + PLAYLIST + " WHERE _id = ?", String.valueOf(set.getId()));
            if (name != null) set.setName(name);
        }
    }

    /** Writes an edited artist, album or genre over every song of the original set. */
    public synchronized void updateSet(MusicSet original, MusicSet edited) {
        String column = whereOf(original.getId());
        if (column == null) return;
        ContentValues values = new ContentValues();
        values.put(column, edited.getName());
        // An album also writes artist, genre and year, taken from the edited set's artist,
        // albumArtist and duration fields, the same fields readSets fills.
        if (original.getId() == -5) {
            values.put("artist", edited.getArtist());
            values.put("genres", edited.getAlbumArtist());
            values.put("year", edited.getDuration());
        }
        // Every song whose column holds the original name changes, whatever its status or folder.
        getDatabase().update(MUSIC, values, column + " = ?", new String[]{original.getName()});
        // The picture is stored under the edited set's type and name, so it follows the renamed
        // set.
        if (edited.getAlbumNetPath() != null) {
            updateSetPic(edited, edited.getAlbumNetPath(), false);
        }
    }

    public String getAlbumPic(int type, String name) {
        // null when the set has no stored picture.
        return readString("SELECT path FROM " + SET_PIC + " WHERE type = ? AND name = ?", String.valueOf(type), name);
    }

    public synchronized void updateAlbumPic(Music music, String path) {
        ContentValues values = new ContentValues();
        values.put("album_pic", path);
        getDatabase().update(MUSIC, values, "_id = ?", new String[]{String.valueOf(music.getId())});
    }

    /** Stores a set's picture; with applyAll, every song of the set takes it too. */
    public synchronized void updateSetPic(MusicSet set, String path, boolean applyAll) {
        set.setAlbumNetPath(path);
        ContentValues values = new ContentValues();
        values.put("type", set.getId());
        values.put("name", set.getName());
        values.put("path", path);
        // REPLACE on the type and name key keeps one picture per set, replacing any earlier one.
        getDatabase().insertWithOnConflict(SET_PIC, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (applyAll) {
            // With applyAll, the set's songs are queried and each gets its own update.
            for (Music music : queryMusics(set)) {
                updateAlbumPic(music, path);
            }
        }
    }

    public boolean hasAlbumPic(String path) {
        // True when any song or any set picture uses the path; both counts are added in one query.
        return readLong("SELECT (SELECT count(*) FROM " + MUSIC + " WHERE album_pic = ?) + (SELECT count(*) FROM "
                + SET_PIC + " WHERE path = ?)", path, path) > 0;
    }

    // ---- hidden folders ----

    public synchronized List<String> getHiddenFolders() {
        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery("SELECT path FROM " + HIDDEN, null);
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            IoUtils.close(cursor);
        }
        return list;
    }

    public synchronized void setFolderHidden(MusicSet folder, boolean hidden) {
        if (hidden) {
            ContentValues values = new ContentValues();
            values.put("path", folder.getName());
            // CONFLICT_IGNORE turns hiding an already hidden folder into a no-op.
            getDatabase().insertWithOnConflict(HIDDEN, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            getDatabase().delete(HIDDEN, "path = ?", new String[]{folder.getName()});
        }
    }

    public synchronized void setFoldersHidden(List<MusicSet> folders, boolean hidden) {
        for (MusicSet folder : folders) {
            setFolderHidden(folder, hidden);
        }
    }

    // ---- playlists ----

    /** The user's playlists in their saved order; with favourite, playlist 1 comes first. */
    public synchronized ArrayList<MusicSet> getPlaylists(boolean withFavourite) {
        ArrayList<MusicSet> sets = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The argument "0" keeps id 1 and "1" leaves it out. The expression _id = 1 is 1 only
            // for the favourite, so DESC puts it first; the rest follow by saved sort, then id.
            cursor = getDatabase().rawQuery("SELECT _id, name, date, album_pic, sort FROM " + PLAYLIST + " WHERE _id > ?"
                    + " ORDER BY _id = 1 DESC, sort, _id", new String[]{withFavourite ? "0" : "1"});
            while (cursor.moveToNext()) {
                MusicSet set = new MusicSet(cursor.getInt(0), cursor.getString(1), 0);
                set.setDate(cursor.getLong(2));
                set.setAlbumNetPath(cursor.getString(3));
                set.setSort(cursor.getInt(4));
                sets.add(set);
            }
        } finally {
            IoUtils.close(cursor);
        }
        // Song counts are filled after the cursor is closed, each by a full song query.
        for (MusicSet set : sets) {
            set.setMusicCount(queryMusics(set).size());
        }
        return sets;
    }

    public boolean hasPlaylistName(String name) {
        return readLong("SELECT count(*) FROM " + PLAYLIST + " WHERE name = ?", name) > 0;
    }

    public synchronized MusicSet createPlaylist(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("date", System.currentTimeMillis());
        // The new sort is the current playlist count, favourite included, so with 3 rows stored
        // the new playlist gets sort 3.
        values.put("sort", readLong("SELECT count(*) FROM " + PLAYLIST));
        long id = getDatabase().insert(PLAYLIST, null, values);
        return new MusicSet((int) id, name, 0);
    }

    public synchronized void renameSet(MusicSet set, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Only the playlist table is changed, whatever the set's id; the set object takes the new
        // name too.
        getDatabase().update(PLAYLIST, values, "_id = ?", new String[]{String.valueOf(set.getId())});
        set.setName(name);
    }

    public synchronized void deletePlaylist(MusicSet set) {
        String[] args = {String.valueOf(set.getId())};
        // Members are removed first; the favourite row itself is never deleted, so deleting
        // playlist 1 only empties it.
        getDatabase().delete(MEMBER, "playlist_id = ?", args);
        if (set.getId() != 1) getDatabase().delete(PLAYLIST, "_id = ?", args);
    }

    public synchronized void deletePlaylists(List<MusicSet> sets) {
        for (MusicSet set : sets) {
            deletePlaylist(set);
        }
    }

    /** Saves the order of the playlists as listed. */
    public synchronized void saveSortOrder(List<MusicSet> sets) {
        // Each list position becomes that playlist's sort, one update per playlist.
        for (int i = 0; i < sets.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("sort", i);
            getDatabase().update(PLAYLIST, values, "_id = ?", new String[]{String.valueOf(sets.get(i).getId())});
        }
    }

    /**
     * Adds the songs not yet in the playlist, in their order, at the top or the end as the "add
     * position" setting says (0 top, else end); false when none was added.
     */
    public synchronized boolean addMusicsToPlaylist(List<Music> musics, int playlistId) {
        String id = String.valueOf(playlistId);
        List<Music> added = new ArrayList<>();
        for (Music music : musics) {
            // A song is skipped when an earlier entry of the list was already taken for it or the
            // playlist already holds its id.
            if (!added.contains(music) && readLong("SELECT count(*) FROM " + MEMBER
                    + " WHERE playlist_id = ? AND music_id = ?", id, String.valueOf(music.getId())) <= 0) {
                added.add(music);
            }
        }
        if (added.isEmpty()) return false;
        long sort;
        if (MusicPreferences.getInstance().getPlaylistAddPosition() == 0) {
            // At the top: with stored sorts 0 to 4 and 3 new songs the start is 0 - 3 = -3, so
            // they get -3, -2, -1 and sit above the old songs in their list order; an empty
            // playlist also starts at 0 - 3.
            sort = readLong("SELECT ifnull(min(sort), 0) FROM " + MEMBER + " WHERE playlist_id = ?", id) - added.size();
        } else {
            // At the end: with stored sorts 0 to 4 the start is 4 + 1 = 5, and an empty playlist
            // starts at -1 + 1 = 0.
            sort = readLong("SELECT ifnull(max(sort), -1) FROM " + MEMBER + " WHERE playlist_id = ?", id) + 1;
        }
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // All new members are written in one transaction, each with the current time as its
            // date.
            for (Music music : added) {
                ContentValues values = new ContentValues();
                values.put("playlist_id", playlistId);
                values.put("music_id", music.getId());
                values.put("sort", sort++);
                values.put("date", System.currentTimeMillis());
                db.insert(MEMBER, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    public boolean addToPlaylist(List<Music> musics, int playlistId) {
        return addMusicsToPlaylist(musics, playlistId);
    }

    public boolean addMusicsToSet(List<Music> musics, MusicSet set) {
        return addMusicsToPlaylist(musics, set.getId());
    }

    public void addMusicToPlaylist(int musicId, int playlistId) {
        addMusicsToPlaylist(Collections.singletonList(new Music(musicId)), playlistId);
    }

    public synchronized void removeMusicFromPlaylist(int musicId, int playlistId) {
        // Removes every row that pairs the song with the playlist.
        getDatabase().delete(MEMBER, "playlist_id = ? AND music_id = ?",
                new String[]{String.valueOf(playlistId), String.valueOf(musicId)});
    }

    /** Stores the playlist in the order of the list. */
    public synchronized void resortPlaylist(List<Music> musics, int playlistId) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // Each song's sort becomes its index in the list; members not in the list keep their
            // old sort, and a song listed twice ends with its last index.
            for (int i = 0; i < musics.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("sort", i);
                db.update(MEMBER, values, "playlist_id = ? AND music_id = ?",
                        new String[]{String.valueOf(playlistId), String.valueOf(musics.get(i).getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Replaces the playlist's songs (-9 keeps the play queue) with the list, in its order. */
    public synchronized void replacePlaylistMusics(List<Music> musics, int playlistId) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // The delete and the re-adds share this transaction; addMusicsToPlaylist's own
            // transaction nests inside it, so both commit or roll back together, and its duplicate
            // check sees the emptied playlist.
            db.delete(MEMBER, "playlist_id = ?", new String[]{String.valueOf(playlistId)});
            // The map keeps the first position of each id, so ids 5, 8, 5 become 5, 8.
            Map<Integer, Music> unique = new LinkedHashMap<>();
            for (Music music : musics) {
                unique.put(music.getId(), music);
            }
            // The playlist is empty at this point, so either add-position setting gives sorts in
            // list order.
            addMusicsToPlaylist(new ArrayList<>(unique.values()), playlistId);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores a random order for the set; false when it has no songs. */
    public synchronized boolean shuffleSort(int setId) {
        MusicSet set = new MusicSet(setId);
        ArrayList<Music> musics = queryMusics(set);
        // An empty set stores nothing and returns false.
        if (musics.isEmpty()) return false;
        Collections.shuffle(musics);
        // Playlists store the shuffle as their member order.
        if (setId > 0) {
            resortPlaylist(musics, setId);
            return true;
        }
        // Other ids write positions 0 to n - 1 into the songs' own sort column, the one orderOf
        // uses for the sort style; three songs shuffled into ids 9, 2, 5 get sorts 0, 1, 2.
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < musics.size(); i++) {
                db.execSQL("UPDATE " + MUSIC + " SET sort = ? WHERE _id = ?", new Object[]{i, musics.get(i).getId()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    // ---- equalizer and tempo presets ----

    private static ContentValues effectValues(EqualizerEffect effect, boolean withId) {
        ContentValues values = new ContentValues();
        // Only the built-in presets in onCreate pass withId; insertEffect and updateEffect pass
        // false.
        if (withId) values.put("_id", effect.getPresetId());
        values.put("name", effect.getName());
        values.put("gains", joinGains(effect.getGains()));
        return values;
    }

    /**
     * Joins the gains with commas in Java's float text, so 3.0 and -1.5 become "3.0,-1.5".
     */
    private static String joinGains(float[] gains) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < gains.length; i++) {
            if (i > 0) builder.append(',');
            builder.append(gains[i]);
        }
        return builder.toString();
    }

    private static float[] splitGains(String text) {
        // Always ten bands: null or empty text gives ten zeros, a shorter list leaves the rest at
        // 0 and extra values are dropped, so "3.0,-1.5" gives 3.0, -1.5, then eight zeros. A part
        // that is not a number makes parseFloat throw.
        float[] gains = new float[10];
        if (text == null || text.isEmpty()) return gains;
        String[] parts = text.split(",");
        for (int i = 0; i < parts.length && i < gains.length; i++) {
            gains[i] = Float.parseFloat(parts[i]);
        }
        return gains;
    }

    private synchronized ArrayList<EqualizerEffect> readEffects(String where, String... args) {
        ArrayList<EqualizerEffect> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The where text is placed straight after the table name, so it must be empty or start
            // with a space and WHERE.
            cursor = getDatabase().rawQuery("SELECT _id, name, gains FROM " + EFFECT + where + " ORDER BY _id", args);
            while (cursor.moveToNext()) {
                EqualizerEffect effect = new EqualizerEffect();
                effect.setPresetId(cursor.getInt(0));
                effect.setName(cursor.getString(1));
                effect.setGains(splitGains(cursor.getString(2)));
                list.add(effect);
            }
        } finally {
            IoUtils.close(cursor);
        }
        return list;
    }

    public ArrayList<EqualizerEffect> getAllEffects() {
        return readEffects("");
    }

    public EqualizerEffect getEffect(int id) {
        ArrayList<EqualizerEffect> list = readEffects(" WHERE _id = ?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean hasEffect(String name) {
        return readLong("SELECT count(*) FROM " + EFFECT + " WHERE name = ?", name) > 0;
    }

    public synchronized void insertEffect(EqualizerEffect effect) {
        // The row id returned by the insert becomes the preset's id.
        effect.setPresetId((int) getDatabase().insert(EFFECT, null, effectValues(effect, false)));
    }

    public synchronized void updateEffect(EqualizerEffect effect) {
        // The row is found by preset id; the id column itself is not rewritten.
        getDatabase().update(EFFECT, effectValues(effect, false), "_id = ?", new String[]{String.valueOf(effect.getPresetId())});
    }

    public synchronized void deleteEffect(EqualizerEffect effect) {
        getDatabase().delete(EFFECT, "_id = ?", new String[]{String.valueOf(effect.getPresetId())});
    }

    private static ContentValues tempoValues(TempoEffect tempo, boolean withId) {
        ContentValues values = new ContentValues();
        if (withId) values.put("_id", tempo.getId());
        values.put("name", tempo.getName());
        values.put("tempo", tempo.getTempo());
        values.put("pitch", tempo.getPitch());
        return values;
    }

    private synchronized ArrayList<TempoEffect> readTempos(String where, String... args) {
        ArrayList<TempoEffect> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Same where rule as for equalizer presets: empty, or a space followed by WHERE.
            cursor = getDatabase().rawQuery("SELECT _id, name, tempo, pitch FROM " + TEMPO + where + " ORDER BY _id", args);
            while (cursor.moveToNext()) {
                TempoEffect tempo = new TempoEffect();
                tempo.setId(cursor.getInt(0));
                tempo.setName(cursor.getString(1));
                tempo.setTempo(cursor.getFloat(2));
                tempo.setPitch(cursor.getFloat(3));
                list.add(tempo);
            }
        } finally {
            IoUtils.close(cursor);
        }
        return list;
    }

    public ArrayList<TempoEffect> getAllTempos() {
        return readTempos("");
    }

    public TempoEffect getTempo(int id) {
        ArrayList<TempoEffect> list = readTempos(" WHERE _id = ?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean hasTempo(String name) {
        return readLong("SELECT count(*) FROM " + TEMPO + " WHERE name = ?", name) > 0;
    }

    public synchronized void insertTempo(TempoEffect tempo) {
        // The row id returned by the insert becomes the tempo's id.
        tempo.setId((int) getDatabase().insert(TEMPO, null, tempoValues(tempo, false)));
    }

    public synchronized void updateTempo(TempoEffect tempo) {
        getDatabase().update(TEMPO, tempoValues(tempo, false), "_id = ?", new String[]{String.valueOf(tempo.getId())});
    }

    public synchronized void deleteTempo(TempoEffect tempo) {
        getDatabase().delete(TEMPO, "_id = ?", new String[]{String.valueOf(tempo.getId())});
    }

    // ---- effect groups ----

    private static ContentValues groupValues(EffectGroup group) {
        ContentValues values = new ContentValues();
        // The equalizer and tempo are stored by value, their preset ids and names included, so
        // later changes to a preset do not reach the group.
        values.put("name", group.getName());
        values.put("category", group.getCategory());
        values.put("position", group.getPosition());
        values.put("equalizer_enabled", group.isEqualizerEnabled() ? 1 : 0);
        values.put("effect_id", group.getEqualizer().getPresetId());
        values.put("effect_name", group.getEqualizer().getName());
        values.put("gains", joinGains(group.getEqualizer().getGains()));
        values.put("reverb", group.getReverbIndex());
        values.put("rotate_enabled", group.isRotateEnabled() ? 1 : 0);
        values.put("rotate", group.getRotate());
        values.put("reverse_enabled", group.isReverseEnabled() ? 1 : 0);
        values.put("reverse", group.getReverse());
        values.put("balance_enabled", group.isBalanceEnabled() ? 1 : 0);
        values.put("balance", group.getBalance());
        values.put("sample_rate_enabled", group.isSampleRateEnabled() ? 1 : 0);
        values.put("sample_rate", group.getSampleRate());
        values.put("tempo_enabled", group.isTempoEnabled() ? 1 : 0);
        values.put("tempo_id", group.getTempo().getId());
        values.put("tempo_name", group.getTempo().getName());
        values.put("tempo", group.getTempo().getTempo());
        values.put("pitch", group.getTempo().getPitch());
        values.put("sound_changer_enabled", group.isSoundChangerEnabled() ? 1 : 0);
        values.put("compressor", group.getCompressorIndex());
        values.put("auto_wah", group.getAutoWahIndex());
        values.put("distortion", group.getDistortionIndex());
        values.put("phaser", group.getPhaserIndex());
        values.put("chorus", group.getChorusIndex());
        return values;
    }

    private static EffectGroup readGroup(Cursor c) {
        // Columns are looked up by name, so the column order of SELECT * does not matter, and a
        // missing column throws.
        EffectGroup group = new EffectGroup(c.getInt(c.getColumnIndexOrThrow("_id")));
        group.setName(c.getString(c.getColumnIndexOrThrow("name")));
        group.setCategory(c.getInt(c.getColumnIndexOrThrow("category")));
        group.setPosition(c.getInt(c.getColumnIndexOrThrow("position")));
        group.setEqualizerEnabled(c.getInt(c.getColumnIndexOrThrow("equalizer_enabled")) == 1);
        EqualizerEffect effect = new EqualizerEffect();
        effect.setPresetId(c.getInt(c.getColumnIndexOrThrow("effect_id")));
        effect.setName(c.getString(c.getColumnIndexOrThrow("effect_name")));
        effect.setGains(splitGains(c.getString(c.getColumnIndexOrThrow("gains"))));
        group.setEqualizer(effect);
        group.setReverbIndex(c.getInt(c.getColumnIndexOrThrow("reverb")));
        group.setRotateEnabled(c.getInt(c.getColumnIndexOrThrow("rotate_enabled")) == 1);
        group.setRotate(c.getFloat(c.getColumnIndexOrThrow("rotate")));
        group.setReverseEnabled(c.getInt(c.getColumnIndexOrThrow("reverse_enabled")) == 1);
        group.setReverse(c.getFloat(c.getColumnIndexOrThrow("reverse")));
        group.setBalanceEnabled(c.getInt(c.getColumnIndexOrThrow("balance_enabled")) == 1);
        group.setBalance(c.getFloat(c.getColumnIndexOrThrow("balance")));
        group.setSampleRateEnabled(c.getInt(c.getColumnIndexOrThrow("sample_rate_enabled")) == 1);
        group.setSampleRate(c.getFloat(c.getColumnIndexOrThrow("sample_rate")));
        group.setTempoEnabled(c.getInt(c.getColumnIndexOrThrow("tempo_enabled")) == 1);
        TempoEffect tempo = new TempoEffect();
        tempo.setId(c.getInt(c.getColumnIndexOrThrow("tempo_id")));
        tempo.setName(c.getString(c.getColumnIndexOrThrow("tempo_name")));
        tempo.setTempo(c.getFloat(c.getColumnIndexOrThrow("tempo")));
        tempo.setPitch(c.getFloat(c.getColumnIndexOrThrow("pitch")));
        group.setTempo(tempo);
        group.setSoundChangerEnabled(c.getInt(c.getColumnIndexOrThrow("sound_changer_enabled")) == 1);
        group.setCompressorIndex(c.getInt(c.getColumnIndexOrThrow("compressor")));
        group.setAutoWahIndex(c.getInt(c.getColumnIndexOrThrow("auto_wah")));
        group.setDistortionIndex(c.getInt(c.getColumnIndexOrThrow("distortion")));
        group.setPhaserIndex(c.getInt(c.getColumnIndexOrThrow("phaser")));
        group.setChorusIndex(c.getInt(c.getColumnIndexOrThrow("chorus")));
        return group;
    }

    private synchronized List<EffectGroup> readGroups(String where, String... args) {
        List<EffectGroup> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Groups come back in id order, so the custom group at id 1 comes first when it
            // exists.
            cursor = getDatabase().rawQuery("SELECT * FROM " + GROUP + where + " ORDER BY _id", args);
            while (cursor.moveToNext()) {
                list.add(readGroup(cursor));
            }
        } finally {
            IoUtils.close(cursor);
        }
        return list;
    }

    /** The saved groups; nameOnly leaves their settings at the defaults. */
    public List<EffectGroup> getEffectGroups(boolean nameOnly) {
        // The full read goes through readGroups; the name-only path reads just two columns.
        if (!nameOnly) return readGroups("");
        List<EffectGroup> list = new ArrayList<>();
        Cursor cursor = null;
        // This block takes the same lock as the synchronized methods, since the method itself is
        // not synchronized.
        synchronized (this) {
            try {
                cursor = getDatabase().rawQuery("SELECT _id, name FROM " + GROUP + " ORDER BY _id", null);
                while (cursor.moveToNext()) {
                    EffectGroup group = new EffectGroup(cursor.getInt(0));
                    group.setName(cursor.getString(1));
                    list.add(group);
                }
            } finally {
                IoUtils.close(cursor);
            }
        }
        return list;
    }

    public EffectGroup getEffectGroup(int id) {
        List<EffectGroup> list = readGroups(" WHERE _id = ?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean hasEffectGroup(String name) {
        return readLong("SELECT count(*) FROM " + GROUP + " WHERE name = ?", name) > 0;
    }

    public synchronized boolean insertEffectGroup(EffectGroup group) {
        // insert returns -1 on failure, so success means a positive row id, which becomes the
        // group's id.
        long id = getDatabase().insert(GROUP, null, groupValues(group));
        if (id > 0) group.setId((int) id);
        return id > 0;
    }

    public synchronized boolean updateEffectGroup(EffectGroup group) {
        // false when no group has that id.
        return getDatabase().update(GROUP, groupValues(group), "_id = ?", new String[]{String.valueOf(group.getId())}) > 0;
    }

    public synchronized boolean renameEffectGroup(int id, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Only the name changes; the group's settings stay as stored.
        return getDatabase().update(GROUP, values, "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public synchronized boolean deleteEffectGroup(EffectGroup group) {
        return getDatabase().delete(GROUP, "_id = ?", new String[]{String.valueOf(group.getId())}) > 0;
    }
}
