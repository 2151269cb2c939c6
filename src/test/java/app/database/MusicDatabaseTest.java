/*
 * Robolectric tests that drive the music library through its public calls and check what its
 * queries return. Each test gets a newly opened database from setUp, most fill it with the three
 * songs from storeThreeSongs, then act through the database, a scanner, a status judge or the
 * supplement pass. A content provider registered under the media authority answers the playlist
 * scan with one fixed playlist, so the import order can be checked.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.SparseArray;

import app.audio.effect.TempoEffects;
import app.equalizer.EffectGroupFactory;
import app.scan.MusicPlayJobTest;
import app.scan.MusicStatusJudge;
import app.scan.PlaylistScanner;
import app.ui.util.MusicPreferences;
import app.ui.util.MusicSetUtil;

import com.prisario.music.entity.EffectGroup;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.AppContext;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicDatabaseTest {

    private Application app;
    private MusicDatabase db;

    /** MediaStore's playlists as the host would hold them: playlist 50 "Road" with songs 3, 1. */
    public static class FakeMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Member queries are told apart from the playlist query only by this path suffix;
            // projection, selection and sort are ignored, so rows come back in exactly the order
            // added.
            if (uri.getPath().endsWith("/members")) {
                MatrixCursor members = new MatrixCursor(new String[]{"audio_id"});
                members.addRow(new Object[]{3});
                members.addRow(new Object[]{1});
                return members;
            }
            MatrixCursor playlists = new MatrixCursor(new String[]{"_id", "name", "date_added"});
            playlists.addRow(new Object[]{50, "Road", 1000L});
            return playlists;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: a null URI and counts of 0 report that nothing was stored.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        // Each test runs in a fresh application, so the library opens its own database.
        Field field = MusicDatabase.class.getDeclaredField("instance");
        // setAccessible lets the write pass Java's access check; the null first argument to set
        // addresses the static field.
        field.setAccessible(true);
        field.set(null, null);
        // With the field cleared, getInstance opens a database for this test's application.
        db = MusicDatabase.getInstance();
    }

    /**
     * The album name takes the path's second character, its top folder letter: "/a/b.mp3" gives
     * "Album a", "/c/g.mp3" gives "Album c"; paths need at least two characters.
     */
    private static Music song(int id, String title, String path) {
        Music music = new Music(id);
        music.setTitle(title);
        music.setArtist("Artist");
        music.setAlbum("Album " + path.charAt(1));
        music.setPath(path);
        music.setDuration(200000);
        return music;
    }

    /**
     * Keeps list order, so assertions check order as well as content.
     */
    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    private List<Music> storeThreeSongs() {
        // The insert order beta, Alpha, gamma differs from title order, and two songs share folder
        // /a, so sorting and grouping both show.
        List<Music> songs = Arrays.asList(song(1, "beta", "/a/b.mp3"), song(2, "Alpha", "/a/a.mp3"),
                song(3, "gamma", "/c/g.mp3"));
        assertTrue(db.insertMusics(songs));
        return songs;
    }

    @Test
    public void scannedSongsAreListedByTitleAndGroupedByAlbumAndFolder() {
        storeThreeSongs();

        // Title order puts Alpha, song 2, first, so get(0) checks the duration and path song()
        // gave it.
        List<Music> tracks = db.queryMusics(MusicSetUtil.createTracksSet(app));
        assertEquals(Arrays.asList("Alpha", "beta", "gamma"), titles(tracks));
        assertEquals(200000, tracks.get(0).getDuration());
        assertEquals("/a/a.mp3", tracks.get(0).getPath());

        // Two folders: /a holds beta and Alpha and comes first with a count of 2, /c holds gamma.
        List<MusicSet> folders = db.getSetsByType(-6);
        assertEquals(2, folders.size());
        assertEquals("/a", folders.get(0).getName());
        assertEquals(2, folders.get(0).getMusicCount());
        // The album set is looked up by name; only gamma's path gives "Album c".
        assertEquals(Arrays.asList("gamma"), titles(db.queryMusics(db.getSetInfo(-5, "Album c"))));
    }

    @Test
    public void mediaStorePlaylistIsStoredWithItsMembersInOrder() {
        storeThreeSongs();
        // Registering under the media authority routes MediaStore content URIs to FakeMediaStore
        // for this test.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");

        new PlaylistScanner().scan(app, false);

        List<MusicSet> playlists = db.getPlaylists(false);
        assertEquals(1, playlists.size());
        MusicSet road = playlists.get(0);
        assertEquals("Road", road.getName());
        assertEquals(2, road.getMusicCount());
        // Members come back in MediaStore order, ids 3 then 1, that is gamma then beta, not by
        // title.
        assertEquals(Arrays.asList("gamma", "beta"), titles(db.queryMusics(road)));

        // The user's new order is kept, and a song already listed is not added twice.
        List<Music> reordered = db.queryMusics(road);
        // The swapped list, beta then gamma, becomes the playlist's stored order.
        db.resortPlaylist(Arrays.asList(reordered.get(1), reordered.get(0)), road.getId());
        // Every song passed is already a member, so nothing is added and the call returns false.
        assertFalse(db.addMusicsToSet(reordered, road));
        assertEquals(Arrays.asList("beta", "gamma"), titles(db.queryMusics(road)));
    }

    @Test
    public void favouriteMarksTheSongAndFillsTheFavouriteList() {
        storeThreeSongs();
        MusicSet favourite = MusicSetUtil.createFavoriteSet(app);

        // Song 2 is Alpha; playlist 1 is the one the favourite set lists here.
        db.addMusicToPlaylist(2, 1);

        assertEquals(Arrays.asList("Alpha"), titles(db.queryMusics(favourite)));
        for (Music music : db.queryMusics(MusicSetUtil.createTracksSet(app))) {
            // Only song 2 carries the favourite flag in the full track list.
            assertEquals(music.getId() == 2, music.isFavorite());
        }
        // New favourites go on top unless the add-position setting says the end.
        db.addMusicToPlaylist(3, 1);
        assertEquals(Arrays.asList("gamma", "Alpha"), titles(db.queryMusics(favourite)));
        // Position 1 switches adding to the end, so beta lands after gamma and Alpha.
        MusicPreferences.getInstance().setPlaylistAddPosition(1);
        db.addMusicToPlaylist(1, 1);
        assertEquals(Arrays.asList("gamma", "Alpha", "beta"), titles(db.queryMusics(favourite)));
        // Removing song 3 drops gamma; the other two keep their order.
        db.removeMusicFromPlaylist(3, 1);
        assertEquals(Arrays.asList("Alpha", "beta"), titles(db.queryMusics(favourite)));
    }

    @Test
    public void missingFileMovesTheSongToTheDeletedList() {
        storeThreeSongs();
        SparseArray<Music> changed = new SparseArray<>();
        // The map is keyed by path, so the stored row for gamma is found by "/c/g.mp3".
        Music stored = db.getMusicMapByPath().get("/c/g.mp3");

        // The file does not exist, so the scan's judge marks the song deleted.
        new MusicStatusJudge(changed).accept(new AbstractMap.SimpleEntry<>(stored.getPath(), stored));
        // The judge only collected its changes into the SparseArray; this call writes them to the
        // database.
        db.updateMusicIds(changed);

        assertEquals(Arrays.asList("Alpha", "beta"), titles(db.queryMusics(MusicSetUtil.createTracksSet(app))));
        // A set of type -15 is built by hand and queried directly as the deleted list.
        assertEquals(Arrays.asList("gamma"), titles(db.queryMusics(new MusicSet(-15))));
    }

    @Test
    public void supplementPassSavesTheGenreOfAnUnknownGenreSong() throws Exception {
        Music song = song(1, "beta", "/a/b.mp3");
        song.setGenre("Unknown");
        assertTrue(db.insertMusics(Arrays.asList(song)));
        // Called with the same field name setUp clears by reflection, this time for
        // DatabaseSupplement, so the pass runs against this test's database.
        MusicPlayJobTest.reset(DatabaseSupplement.class, "instance");

        // MediaStore knows no genre for the song here, so the pass stores "unknown".
        DatabaseSupplement.getInstance().run();

        // Lowercase "unknown" replaces the inserted "Unknown", which shows the pass rewrote the
        // genre.
        assertEquals("unknown", db.queryMusics(MusicSetUtil.createTracksSet(app)).get(0).getGenre());
    }

    @Test
    public void hiddenFolderLeavesTheTrackListUntilShownAgain() {
        storeThreeSongs();
        // Built by hand to match the /a entry of getSetsByType(-6): name "/a", count 2.
        MusicSet folder = new MusicSet(-6, "/a", 2);

        // Hiding /a leaves only gamma among the tracks, while the -14 sets still count both of
        // /a's songs.
        db.setFolderHidden(folder, true);
        assertEquals(Arrays.asList("gamma"), titles(db.queryMusics(MusicSetUtil.createTracksSet(app))));
        assertEquals(Arrays.asList("/a"), db.getHiddenFolders());
        assertEquals(2, db.getSetsByType(-14).get(0).getMusicCount());

        // Showing the folder again brings back all three tracks and empties the hidden list.
        db.setFolderHidden(folder, false);
        assertEquals(3, db.queryMusics(MusicSetUtil.createTracksSet(app)).size());
        assertTrue(db.getHiddenFolders().isEmpty());
    }

    @Test
    public void hiddenFolderOpensWithItsSongs() {
        storeThreeSongs();
        db.setFolderHidden(new MusicSet(-6, "/a", 2), true);

        MusicSet hidden = db.getSetsByType(-14).get(0);
        // The hidden set, read back from the database, lists its songs in title order.
        assertEquals(Arrays.asList("Alpha", "beta"), titles(db.queryMusics(hidden)));
    }

    @Test
    public void savedLyricOffsetIsTheOneTheAdjustDialogAndTheLyricViewsRead() {
        storeThreeSongs();

        // Song 2 is Alpha, the first track by title, so get(0) reads the offset back.
        db.updateLrcOffset(2, -300);

        Music loaded = db.queryMusics(MusicSetUtil.createTracksSet(app)).get(0);
        assertEquals(-300, loaded.getLyricOffset());
    }

    @Test
    public void savedEffectGroupComesBackWithEverySettingAndPresetsAreThere() {
        EffectGroup group = EffectGroupFactory.createPresetGroup(app, -2);
        group.setName("Mine");

        // The group is then fetched by its id, so every setting must survive a round trip.
        assertTrue(db.insertEffectGroup(group));
        EffectGroup loaded = db.getEffectGroup(group.getId());

        // toString covers whatever settings it prints; the tempo is checked by id as well.
        assertEquals(group.toString(), loaded.toString());
        assertEquals(group.getTempo().getId(), loaded.getTempo().getId());
        // The equalizer's fallback effect 1 and the tempo presets are stored from the start.
        assertEquals(1, db.getEffect(1).getPresetId());
        // One tempo row per entry of TempoEffects.PRESETS is expected in a database nothing else
        // has written to.
        assertEquals(TempoEffects.PRESETS.length, db.getAllTempos().size());
    }
}
