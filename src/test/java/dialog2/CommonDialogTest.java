/*
 * Robolectric tests that open the confirm dialog the way its callers do, with a job type and
 * DialogData, then press OK. Each test then checks the database, the file system or the play queue
 * for the result. One further test opens the sleep timer sheet and checks the frame it sits in.
 * setUp clears the database singleton by reflection, so every test starts with a new instance, and
 * marks the app state ready before the activity is built. Some jobs finish later than the click,
 * so their results are polled with await, which sleeps and drains the main looper between checks.
 */
package dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import app.database.MusicDatabase;
import app.playback.AudioController;
import app.menu.DialogData;

import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.MyCornerFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import audio.mediaplayer.ipod.musicplayer.R;
import util.AppContext;

/** The confirm dialog's song jobs, opened as their callers open them, and the bottom sheet frame. */
@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    private MainTestActivity activity;
    private MusicDatabase db;

    @Before
    public void setUp() throws Exception {
        // Nulls the private singleton field so getInstance builds a fresh database instead of
        // reusing the one an earlier test filled.
        Field field = MusicDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        db = MusicDatabase.getInstance();
        // Set before the activity is built, so the activity's lifecycle already sees a ready app
        // state.
        AppContext.getAppState().setReady(true);
        activity = Robolectric.buildActivity(MainTestActivity.class).setup().get();
    }

    /**
     * Inserts a song with the given id and path, the title "song"+id and a duration of 200000, and
     * returns it for use in DialogData.
     */
    private Music store(int id, String path) {
        Music music = new Music(id);
        music.setTitle("song" + id);
        music.setPath(path);
        music.setDuration(200000);
        db.insertMusic(music);
        return music;
    }

    /**
     * Shows the dialog as a fragment and idles the main looper so the transaction commits and the
     * dialog exists, then presses OK. It does not wait for the job to finish; callers poll with
     * await.
     */
    private void confirm(int type, DialogData data) {
        CommonDialog dialog = CommonDialog.newInstanceWithData(type, data);
        dialog.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
    }

    /**
     * Checks done up to 200 times, 10 ms apart, idling the main looper each round so posted
     * results land, which is about two seconds in all. The last assert fails the test if done
     * never became true.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void deleteRemovesTheFileAndStoresTheSongAsDeleted() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        File file = File.createTempFile("song", ".mp3");
        Music music = store(7, file.getPath());
        confirm(1, new DialogData().setMusics(Arrays.asList(music)));
        // Waits until the song is listed in set -15, then checks that the file is gone and that
        // set -1 no longer lists it.
        await(() -> db.queryMusics(new MusicSet(-15)).size() == 1);
        assertFalse(file.exists());
        assertTrue(db.getMusicsBySet(-1).isEmpty());
    }

    @Test
    public void removeTakesOnlyTheSongOutOfThePlaylistAndClearEmptiesIt() throws Exception {
        Music a = store(1, "/a/1.mp3");
        Music b = store(2, "/a/2.mp3");
        MusicSet set = db.createPlaylist("Road");
        db.addMusicsToPlaylist(Arrays.asList(a, b), set.getId());
        // Type 2 with one song and a set must remove only song a: b (id 2) stays in the playlist,
        // and both songs stay in set -1.
        confirm(2, new DialogData().setMusic(a).setMusicSet(set));
        await(() -> db.queryMusics(set).size() == 1);
        assertEquals(2, db.queryMusics(set).get(0).getId());
        assertEquals(2, db.getMusicsBySet(-1).size());
        // Type 4 with the same playlist empties it.
        confirm(4, new DialogData().setMusicSet(set));
        await(() -> db.queryMusics(set).isEmpty());
    }

    @Test
    public void clearEmptiesThePlayQueue() {
        // Queues two songs, starting at index 0; the idle lets the controller apply the list
        // before its size is read.
        AudioController.getInstance().setMusicList(Arrays.asList(store(1, "/a/1.mp3"), store(2, "/a/2.mp3")), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AudioController.getInstance().getPlayList(false).size());
        // Type 4 with set -9 empties the play queue rather than a playlist; here a single idle is
        // enough before checking.
        confirm(4, new DialogData().setMusicSet(new MusicSet(-9)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AudioController.getInstance().getPlayList(false).size());
    }

    @Test
    public void bottomSheetDialogOpensWithItsCornerFrame() {
        DialogFragment dialog = SleepTimerDialog.newInstance();
        dialog.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());
        // The sheet's design_bottom_sheet container must be the corner frame view.
        assertTrue(dialog.getDialog().findViewById(R.id.design_bottom_sheet) instanceof MyCornerFrameLayout);
    }
}
