/*
 * Exercises the scan screen against a fake media store provider. The database singleton is cleared
 * first, so each scan fills a freshly built library. scan taps start, waits while the result text
 * shows the loading string, then lists the titles in the tracks set. The tests check that the
 * short-song limit drops one song and that unticking it brings the song back, and that the
 * removed-songs entry starts ActivityDeletedMusic.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.prisario.music.entity.Music;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

import app.database.MusicDatabase;
import app.scan.MusicPlayJobTest;
import app.ui.util.MusicSetUtil;
import audio.mediaplayer.ipod.musicplayer.R;
import util.AppContext;

/** The scan screen's short-song filter and its entry to the removed songs. */
@RunWith(RobolectricTestRunner.class)
public class ScanFiltersTest {

    private ScanMusicActivity screen;

    @Before
    public void openScanScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        AppContext.getAppState().setReady(true);
        Field db = MusicDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        // "media" is MediaStore's authority, so the scan's MediaStore queries reach
        // FakeMediaStore.
        Robolectric.setupContentProvider(MusicPlayJobTest.FakeMediaStore.class, "media");
        // Reports external storage as mounted for the scan.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
    }

    /** Scans from the screen and gives the titles in the library. */
    private String scan() throws InterruptedException {
        TextView result = screen.findViewById(R.id.scan_result);
        screen.findViewById(R.id.scan_start).performClick();
        // Polls at most 500 times at 20 ms, about ten seconds. Titles are read either way, so a
        // scan that never finishes shows up as a title mismatch.
        for (int i = 0; i < 500 && result.getText().equals(screen.getString(R.string.common_loading)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StringBuilder titles = new StringBuilder();
        // Titles are joined in query order with one space each, and trim drops the trailing space,
        // so "Alpha Beta Gamma" requires that order.
        for (Music music : MusicDatabase.getInstance().queryMusics(MusicSetUtil.createTracksSet(screen))) {
            titles.append(music.getTitle()).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void shortSongFilterLeavesOutAndBringsBackAShortSong() throws Exception {
        assertEquals("Alpha Beta Gamma", scan());
        ((TextView) screen.findViewById(R.id.scan_short_limit)).setText("5");
        // With 5 typed as the limit, ticking the box makes the next scan leave out Alpha, the one
        // song the fake store gives under that limit.
        screen.findViewById(R.id.scan_ignore_short).performClick();
        assertEquals("Beta Gamma", scan());
        // A second click unticks the box, and the next scan must bring Alpha back, so the filter
        // removes nothing for good.
        screen.findViewById(R.id.scan_ignore_short).performClick();
        assertEquals("Alpha Beta Gamma", scan());
    }

    @Test
    public void entryOpensTheRemovedSongs() {
        // The entry only starts the removed-songs screen, which the test reads from the recorded
        // intent.
        screen.findViewById(R.id.scan_deleted_music).performClick();
        assertEquals(ActivityDeletedMusic.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
