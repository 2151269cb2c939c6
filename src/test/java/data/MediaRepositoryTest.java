/*
 * Robolectric tests check how MediaRepository reads videos from a content provider registered
 * under authority "media". FakeMediaStore answers any uri under /external/video with rows built
 * from its static list at the time of each query, so tests change the store by editing the list.
 * setUp fills it with three videos, two in Movies and one in DCIM, with distinct durations and
 * sizes. The tests read items and folders, order lists by the saved sort settings and size filter,
 * list recently played videos, and read back a recorded resume position.
 */
package data;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.player.PlayRecordHelper;
import settings.AppSettings;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class MediaRepositoryTest {

    /** The host's MediaStore: the videos it holds, under its own authority. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Shared across test classes. Each entry needs eight values in the column order of query,
         * because MatrixCursor.addRow throws IllegalArgumentException for a row of the wrong
         * length.
         */
        public static final List<Object[]> videos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "title", "duration", "_size", "width",
                    "height", "date_added", "date_modified"});
            // Any other uri gets an empty cursor with the same columns.
            if (uri.getPath().startsWith("/external/video")) {
                for (Object[] row : videos) {
                    cursor.addRow(row);
                }
            }
            // The cursor is rebuilt from the list on every call, so a row removed from videos is
            // gone from the next query.
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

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
    public void setUp() {
        // MediaRepository and AppSettings are used after this line, so the app context gets
        // Robolectric's application first.
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        FakeMediaStore.videos.clear();
        // The sizes are 3 << 20, 9 << 20 and 1 << 20, that is 3, 9 and 1 MiB. Durations are 30, 10
        // and 20 seconds.
        addVideo("/sdcard/Movies/b.mp4", "b", 30000, 3 << 20);
        addVideo("/sdcard/Movies/a.mp4", "a", 10000, 9 << 20);
        addVideo("/sdcard/DCIM/c.mp4", "c", 20000, 1 << 20);
        Robolectric.buildContentProvider(FakeMediaStore.class).create("media");
    }

    private static void addVideo(String path, String title, int duration, long size) {
        FakeMediaStore.videos.add(new Object[]{path, title, duration, size, 1280, 720, 1000L, 1000L});
    }

    private static List<String> titles(List<MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void readsTheVideosThatMediaStoreHoldsAndForgetsThoseThatLeftIt() {
        AppSettings.getInstance().setVideoFolderSortOrder("video_folder_name");
        AppSettings.getInstance().setVideoFolderReverse(false);
        // A MediaSet of -1 takes all three videos from both folders.
        assertEquals(3, MediaRepository.query(1, new MediaSet(-1), false).size());
        MediaItem b = MediaRepository.getMediaItemByPath("/sdcard/Movies/b.mp4");
        assertEquals("b", b.getTitle());
        assertEquals(30000, b.getDuration());
        assertEquals(1280, b.getWidth());

        List<MediaSet> folders = MediaRepository.getMediaSets(1, -6, true);
        assertEquals(2, folders.size());
        // Sorted by name without reversal, Movies follows DCIM at index 1.
        MediaSet movies = folders.get(1);
        assertEquals("Movies", movies.getName());
        assertEquals("/sdcard/Movies", movies.getPath());
        assertEquals(2, movies.getCount());
        assertEquals(2, MediaRepository.query(1, movies, false).size());

        // Removes b, the first video added; the query below must no longer return it.
        FakeMediaStore.videos.remove(0);
        List<String> left = titles(MediaRepository.query(1, new MediaSet(-1), false));
        // Sorted because only membership is checked here, not order.
        Collections.sort(left);
        assertEquals("[a, c]", left.toString());
    }

    @Test
    public void listsFollowTheSavedVideoOrderAndSizeLimit() {
        AppSettings.getInstance().setVideoSortOrder("video_size");
        AppSettings.getInstance().setVideoReverse(false);
        // Ascending by size: c (1 MiB), b (3 MiB), a (9 MiB).
        assertEquals("[c, b, a]", titles(MediaRepository.query(1, new MediaSet(-1), true)).toString());
        AppSettings.getInstance().setVideoSortOrder("video_duration");
        AppSettings.getInstance().setVideoReverse(true);
        // Descending by duration: b (30000), c (20000), a (10000).
        assertEquals("[b, c, a]", titles(MediaRepository.query(1, new MediaSet(-1), true)).toString());
        AppSettings.getInstance().setVideoSizeFilter(1);
        try {
            // With the size filter at 1, only a, the 9 MiB video, is left.
            assertEquals("[a]", titles(MediaRepository.query(1, new MediaSet(-1), true)).toString());
        } finally {
            // The setting persists beyond this test, so it is reset even when the assert fails.
            AppSettings.getInstance().setVideoSizeFilter(0);
        }
    }

    @Test
    public void playedVideosComeBackLatestFirstWithTheirResumePosition() throws Exception {
        // A query runs first so the store has been read before items are looked up by path.
        MediaRepository.query(1, new MediaSet(-1), false);
        MediaItem a = MediaRepository.getMediaItemByPath("/sdcard/Movies/a.mp4");
        List<MediaItem> played = new ArrayList<>();
        played.add(MediaRepository.getMediaItemByPath("/sdcard/DCIM/c.mp4"));
        MediaRepository.addToRecent(played);
        // The 5 ms gap puts the second addition, a, after c.
        Thread.sleep(5);
        played.set(0, a);
        MediaRepository.addToRecent(played);
        // A MediaSet of -2 gives the recent list with the latest first: a, then c.
        assertEquals("[a, c]", titles(MediaRepository.query(1, new MediaSet(-2), true)).toString());

        new PlayRecordHelper().recordResumePosition(a, 5000);
        int position = 0;
        // The recorded position may appear later, so this polls up to 100 times at 20 ms, about 2
        // s, until it reads 5000.
        for (int i = 0; i < 100 && position != 5000; i++) {
            Thread.sleep(20);
            position = MediaRepository.getMediaItemByPath("/sdcard/Movies/a.mp4").getRememberTime();
        }
        assertEquals(5000, position);
    }
}
