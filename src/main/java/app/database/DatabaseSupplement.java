/*
 * Runs a background pass over the music table. When asked, the pass first marks entries whose
 * files are gone and refreshes modification times. It then replaces genre values stored as
 * "Unknow" or "Unknown" with names looked up through the media store and saves them in one
 * transaction. start() and run() share a small state machine under the instance lock: a start()
 * during a pass only sets a flag that makes the running worker loop once more, so a second task is
 * never submitted. getAudioInfo() is a separate helper that reads bit rate and sample rate,
 * falling back to metadata when the track format gives no bit rate.
 */
package app.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import app.playback.AudioController;

import app.ui.util.MusicDataSource;

import com.prisario.music.entity.Music;

import util.AppContext;
import util.IoUtils;
import util.Logger;
import util.StringUtils;

import executor.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DatabaseSupplement implements Runnable {
    /**
     * Idle; the next start() stores needCheck and submits a new pass.
     */
    private static final int STATE_DONE = 0;
    /**
     * A pass is running; a further start() changes this to STATE_CANCEL instead of submitting.
     */
    private static final int STATE_WORKING = 1;
    // Another run was requested while working; the worker loops once more
    private static final int STATE_CANCEL = 2;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DatabaseSupplement instance;
    private int state;
    /**
     * Written by start() only when idle and cleared by run() after the file check, so a repeated
     * loop skips checkFileChanges even if the extra start() asked for it.
     */
    private boolean needCheck;

    /**
     * One music row: its id, file path and genre text, which supplementGenres overwrites with the
     * looked-up name before saveGenres writes it back.
     */
    private static final class TrackGenre {
        int id;
        String path;
        String genres;
    }

    private DatabaseSupplement() {
    }

    /**
     * Only entries of type 1 are examined. A missing file sets the type to 2; an existing file is
     * updated only when lastModified differs from the stored time by more than 60000 ms. For
     * example, a stored 1000000 and a file time of 1050000 differ by 50000 and are skipped, while
     * 1070000 is saved. Changed entries are keyed by id and written in a single updateMusicIds
     * call.
     */
    private void checkFileChanges() {
        if (Logger.debug) Log.e("DatabaseSupplement", "checkDataOfDatabase :");
        List<Music> musics = MusicDatabase.getInstance().getMusicsBySet(-1);
        SparseArray<Music> updateList = new SparseArray<>();
        for (Music music : musics) {
            if (music.getType() == 1) {
                File file = new File(music.getPath());
                if (!file.exists()) {
                    music.setType(2);
                } else {
                    long lastModify = file.lastModified();
                    if (Math.abs(lastModify - music.getDateModified()) <= 60000) {
                        continue;
                    }
                    music.setDateModified(lastModify);
                }
                updateList.put(music.getId(), music);
            }
        }
        if (updateList.size() > 0) {
            MusicDatabase.getInstance().updateMusicIds(updateList);
        }
    }

    /**
     * Uses track 0 when the file has one track, otherwise the first track whose mime starts with
     * "audio", or the last track if none does. Bit rate goes to audioInfo[0] and sample rate to
     * audioInfo[1], clamped at 0. Any exception leaves the array unchanged, and the extractor is
     * released in every case.
     */
    private void readFormatInfo(Music music, int[] audioInfo) {
        MediaFormat format = null;
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            MusicDataSource.setExtractorSource(extractor, music);
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                format = extractor.getTrackFormat(i);
                if (trackCount <= 1) {
                    break;
                }
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio")) {
                    break;
                }
            }
            if (format != null) {
                if (format.containsKey(MediaFormat.KEY_BIT_RATE))
                    audioInfo[0] = Math.max(0, format.getInteger(MediaFormat.KEY_BIT_RATE));
                if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE))
                    audioInfo[1] = Math.max(0, format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
            }
        } catch (Exception e) {
            // the info keeps its defaults
        } finally {
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Exception e) {
                    Logger.error(getClass().getSimpleName(), e);
                }
            }
        }
    }

    /**
     * Fallback for bit rate only: the retriever's bitrate string is parsed into audioInfo[0] with
     * 0 passed as the parse fallback, and the sample rate is left alone.
     */
    private void readMetadataInfo(Music music, int[] audioInfo) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            MusicDataSource.setRetrieverSource(retriever, music);
            String s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (s != null) audioInfo[0] = StringUtils.parseInt(s, 0);
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    Logger.error(getClass().getSimpleName(), e);
                }
            }
        }
    }

    public static DatabaseSupplement getInstance() {
        if (instance == null) {
            synchronized (DatabaseSupplement.class) {
                if (instance == null) {
                    instance = new DatabaseSupplement();
                }
            }
        }
        return instance;
    }

    /**
     * Receives the track's _id and asks the "external" volume for its genres, taking the first
     * row's name. An empty result, no row, or the literal text "null" yields the lowercase
     * "unknown".
     */
    private String queryGenreName(ContentResolver resolver, int genreId) {
        Uri contentUri = MediaStore.Audio.Genres.getContentUriForAudioId("external", genreId);
        String genreName = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(contentUri, new String[]{MediaStore.Audio.GenresColumns.NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                genreName = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
        } finally {
            IoUtils.close(cursor);
        }
        return TextUtils.isEmpty(genreName) || "null".equals(genreName) ? "unknown" : genreName;
    }

    /**
     * Selects rows whose show is not 2 and whose genre is one of the two bound spellings. The
     * cursor and the database are both closed afterwards, so saveGenres must ask getDatabase
     * again.
     */
    private List<TrackGenre> queryUnknownGenreTracks() {
        List<TrackGenre> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "SELECT _id, data, genres FROM musictbl WHERE show != 2 and (genres IN (?,?))";
            cursor = MusicDatabase.getInstance().getDatabase().rawQuery(sql, new String[]{"Unknow", "Unknown"});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TrackGenre trackGenre = new TrackGenre();
                    trackGenre.id = cursor.getInt(0);
                    trackGenre.path = cursor.getString(1);
                    trackGenre.genres = cursor.getString(2);
                    list.add(trackGenre);
                }
            }
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
        } finally {
            IoUtils.close(cursor);
            MusicDatabase.getInstance().close();
        }
        return list;
    }

    /**
     * Returns early when there is no context, no resolver or no matching row. Otherwise it runs
     * one genre query per track, saves the whole list, and then calls notifyQueueChanged.
     */
    private void supplementGenres() {
        Context context = AppContext.getInstance().getContext();
        if (context == null) return;
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) return;
        List<TrackGenre> list = queryUnknownGenreTracks();
        if (Logger.debug) Log.e("DatabaseSupplement", "supplementDataToDatabase :" + list.size());
        if (list.isEmpty()) return;
        for (TrackGenre trackGenre : list) {
            trackGenre.genres = queryGenreName(resolver, trackGenre.id);
        }
        saveGenres(list);
        AudioController.getInstance().notifyQueueChanged();
    }

    /**
     * The state is checked and set inside one lock and set to WORKING before execute. Two quick
     * calls therefore submit at most one task: the second call only flags STATE_CANCEL, and any
     * later calls are dropped until run() clears the flag.
     */
    public void start(boolean needCheck) {
        synchronized (this) {
            int state = getState();
            if (state == STATE_WORKING) {
                setState(STATE_CANCEL);
                return;
            }
            if (state == STATE_CANCEL) {
                return;
            }
            this.needCheck = needCheck;
            setState(STATE_WORKING);
        }
        BackgroundExecutor.getInstance().execute(this);
    }

    /**
     * Returns {bitRate, sampleRate}, with 0 for anything unknown. The retriever is tried only when
     * the format gave no positive bit rate; for example, {0, 44100} from the format can become
     * {320000, 44100}.
     */
    public int[] getAudioInfo(Music music) {
        int[] audioInfo = new int[2];
        readFormatInfo(music, audioInfo);
        if (audioInfo[0] == 0) readMetadataInfo(music, audioInfo);
        return audioInfo;
    }

    /**
     * Synchronized on the same monitor as the blocks in start and run, so the state is read
     * consistently across threads.
     */
    public synchronized int getState() {
        return state;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    /**
     * All updates run in one transaction, and setTransactionSuccessful is reached only after every
     * row, so an exception ends the transaction without committing. Each row is matched by its _id
     * written into the where clause. The database is closed through both IoUtils and MusicDatabase
     * afterwards.
     */
    public void saveGenres(List<DatabaseSupplement.TrackGenre> list) {
        SQLiteDatabase db = null;
        try {
            db = MusicDatabase.getInstance().getDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (DatabaseSupplement.TrackGenre trackGenre : list) {
                values.clear();
                values.put("genres", trackGenre.genres);
                db.update("musictbl", values, "_id = " + trackGenre.id, null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            IoUtils.close(db);
            MusicDatabase.getInstance().close();
        }
    }

    @Override
    public void run() {
        boolean again;
        do {
            // Turns a pending STATE_CANCEL back into WORKING, so a start() during the repeated
            // pass is flagged again rather than lost.
            setState(STATE_WORKING);
            if (needCheck) {
                checkFileChanges();
                needCheck = false;
            }
            supplementGenres();
            // The check and the transition share one lock, so a start() cannot slip in between
            // deciding DONE and reading STATE_CANCEL.
            synchronized (this) {
                if (getState() == STATE_WORKING) {
                    setState(STATE_DONE);
                }
                again = getState() == STATE_CANCEL;
            }
        } while (again);
    }
}
