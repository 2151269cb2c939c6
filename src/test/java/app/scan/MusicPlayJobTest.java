/*
 * Tests the player end to end under Robolectric, with FakeMediaStore serving three songs backed by
 * real silent WAV files. scanned resets the database, controller and screen-on singletons and
 * scans the songs in. Each test then drives AudioController while run and until advance the main
 * looper and give background threads real time. The tests cover completion moving to the next
 * song, removals before the current song, an exit start of MusicPlayService, widget buttons, and a
 * lock screen opened on screen-on only while its preference is on.
 */
package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import app.database.MusicDatabase;
import app.playback.AudioController;
import app.playback.ScreenOnManager;
import app.ui.util.MusicPreferences;
import app.ui.util.MusicSetUtil;
import app.widget.WidgetStyle;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.LockActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.widget.Widget4x1;
import com.prisario.music.widget.Widget4x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayJobTest {

    /** The host's MediaStore: three songs over silent WAV files, 4, 5 and 6 seconds long. */
    public static class FakeMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the audio media path returns songs. Any other URI gets an empty cursor with the
            // requested columns, or with just _id when none are given.
            if (!uri.getPath().startsWith("/external/audio/media")) {
                return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
            }
            // Each row's size is the real WAV length and its duration is (4 + i) * 1000. So Alpha,
            // Beta and Gamma last 4000, 5000 and 6000 ms and are tracks 1 to 3.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "_data", "_size", "duration",
                    "album", "album_id", "artist", "date_modified", "year", "is_ringtone", "is_music", "track",
                    "genre"});
            String[] titles = {"Alpha", "Beta", "Gamma"};
            for (int i = 0; i < 3; i++) {
                // The files are written afresh on every query, so each scan finds them in the
                // provider's files directory.
                File file = wav(titles[i], 4 + i);
                cursor.addRow(new Object[]{i + 1, titles[i], file.getPath(), file.length(), (4 + i) * 1000,
                        "Album", 9, "Artist", 1000, 2020, 0, 1, i + 1, "Pop"});
            }
            return cursor;
        }

        private File wav(String title, int seconds) {
            // 16-bit mono at 8000 Hz takes 16000 bytes a second; Beta's 5 seconds give 80000 data
            // bytes.
            int data = 8000 * 2 * seconds;
            // This is a 44-byte little-endian RIFF/WAVE header: PCM format 1, one channel, 8000
            // Hz, byte rate 16000, block align 2 and 16 bits, then the data size. The RIFF size is
            // 36 + data, which is the file length less 8, and the zeroed body is silence.
            ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes()).putInt(36 + data).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                    .putShort((short) 16).put("data".getBytes()).putInt(data);
            File file = new File(getContext().getFilesDir(), title + ".wav");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(b.array());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return file;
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

    /** Lets the player thread and the main looper catch up, the clock moving by the given ms. */
    private static void run(long millis) throws InterruptedException {
        // The loop runs millis / 200 + 1 times, so run(0) still does one round and run(6000)
        // advances 31 * 200 = 6200 ms of looper time. Each round sleeps 20 ms of real time so the
        // player thread can act.
        for (long t = 0; t <= millis; t += 200) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets a static field to null so the next getInstance builds a fresh object; the field must be
     * static, since set is given a null target.
     */
    public static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Scans the three songs into a fresh database; returns them in track order. */
    private static List<Music> scanned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        // The singletons are dropped before the scan so state left by an earlier test does not
        // carry into this one.
        reset(MusicDatabase.class, "instance");
        reset(AudioController.class, "sInstance");
        reset(ScreenOnManager.class, "instance");
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        assertEquals(3, MusicScanManager.getInstance().scan(false, false).addCount);
        return MusicDatabase.getInstance().queryMusics(MusicSetUtil.createTracksSet(app));
    }

    @Test
    public void scannedSongsPlayAndMoveOn() throws Exception {
        List<Music> tracks = scanned();
        Application app = RuntimeEnvironment.getApplication();
        AudioController controller = AudioController.getInstance();
        run(0);

        // Starting at index 0 plays Alpha and asks the application to start MusicPlayService.
        // Robolectric only records that intent, so the test builds and starts the service from it
        // by hand.
        controller.setMusicList(tracks, 0);
        run(0);
        assertEquals("Alpha", controller.getCurrentMusic().getTitle());
        assertTrue(controller.isPlaying());
        Intent start = Shadows.shadowOf(app).getNextStartedService();
        MusicPlayService service = Robolectric.buildService(MusicPlayService.class, start).create()
                .startCommand(0, 1).get();
        assertNotNull(Shadows.shadowOf(service).getLastForegroundNotification());

        controller.next();
        run(0);
        assertEquals("Beta", controller.getCurrentMusic().getTitle());
        controller.pause();
        run(0);
        assertFalse(controller.isPlaying());
        controller.play();
        // 6200 ms of looper time passes Beta's five seconds. "3 / 3" is Gamma's one-based position
        // out of three songs.
        run(6000);
        // Beta's five seconds are over: the list goes on to Gamma.
        assertEquals("Gamma", controller.getCurrentMusic().getTitle());
        assertEquals("3 / 3", WidgetStyle.trackIndexText());
        assertTrue(controller.isPlaying());
    }

    @Test
    public void removingTheTwoSongsBeforeTheCurrentOneKeepsItCurrent() throws Exception {
        // Delta reuses Alpha's file, so the list holds four songs and Gamma, at index 2, is not
        // the last one.
        List<Music> tracks = new ArrayList<>(scanned());
        Music delta = new Music(4);
        delta.setTitle("Delta");
        delta.setPath(tracks.get(0).getPath());
        tracks.add(delta);
        AudioController controller = AudioController.getInstance();
        controller.setMusicList(tracks, 2);
        run(0);
        assertEquals("Gamma", controller.getCurrentMusic().getTitle());

        // Removing Alpha and Beta shifts Gamma from index 2 to index 0. It stays current, and the
        // widget shows 1 / 2 for the two songs left.
        controller.removeMusics(tracks.subList(0, 2));
        run(0);
        assertEquals("Gamma", controller.getCurrentMusic().getTitle());
        assertEquals("1 / 2", WidgetStyle.trackIndexText());
    }

    /** An exit that starts the service through startForegroundService goes to the foreground before it stops. */
    @Test
    public void exitStartKeepsTheForegroundPromiseBeforeStopping() throws Exception {
        scanned();
        Intent exit = new Intent(RuntimeEnvironment.getApplication(), MusicPlayService.class).setAction("opraton_action_exit");
        MusicPlayService service = Robolectric.buildService(MusicPlayService.class, exit).create().startCommand(0, 1).get();
        // Even for an exit, the service must post its foreground notification, expected under id
        // 123321469, before stopping itself. A service started through startForegroundService has
        // to call startForeground in time.
        assertEquals(123321469, Shadows.shadowOf(service).getLastForegroundNotificationId());
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
    }

    /** Lets the loopers run until the condition holds, for about five seconds at most. */
    private static boolean until(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of run(0), each sleeping 20 ms, make about five seconds. The
        // condition is checked once more after the loop, so the result reflects the last round.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            run(0);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void widgetButtonsMoveThePlayer() throws Exception {
        List<Music> tracks = scanned();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(app));
        // Two widget sizes are bound. Play is clicked on the large one and next on the small one,
        // so both layouts must route their buttons to the player.
        int small = widgets.createWidget(Widget4x1.class, R.layout.widget_4x1);
        int large = widgets.createWidget(Widget4x2.class, R.layout.widget_4x2);
        AudioController controller = AudioController.getInstance();
        controller.setMusicList(tracks, 0);
        assertTrue(until(controller::isPlaying));

        widgets.getViewFor(large).findViewById(R.id.btnPlay).performClick();
        assertTrue(until(() -> !controller.isPlaying()));
        widgets.getViewFor(small).findViewById(R.id.btnNext).performClick();
        // The widgets are drawn again once the song's art has loaded on Glide's threads.
        assertTrue(until(() -> "Beta".contentEquals(((TextView) widgets.getViewFor(large)
                .findViewById(R.id.widget_tv_small_music_title)).getText())));
        assertEquals("Beta", controller.getCurrentMusic().getTitle());
    }

    @Test
    public void screenOnOpensTheLockScreenWhileTheSettingIsOn() throws Exception {
        List<Music> tracks = scanned();
        Application app = RuntimeEnvironment.getApplication();
        // The lock-screen preference starts off, so a screen-on broadcast must start no activity.
        MusicPreferences.getInstance().setLockScreen(false);
        AudioController.getInstance().setMusicList(tracks, 0);
        assertTrue(until(AudioController.getInstance()::isPlaying));
        Intent start = Shadows.shadowOf(app).getNextStartedService();
        ServiceController<MusicPlayService> service = Robolectric.buildService(MusicPlayService.class, start).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        run(0);
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        // The first service is destroyed before the preference is switched on. A second service is
        // then created from the same start intent, and its screen-on handling is expected to open
        // LockActivity.
        service.destroy();
        MusicPreferences.getInstance().setLockScreen(true);
        Robolectric.buildService(MusicPlayService.class, start).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        run(0);
        Intent lock = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        LockActivity screen = Robolectric.buildActivity(LockActivity.class, lock).setup().get();
        // The lock screen shows Alpha, which is still current from index 0.
        assertEquals("Alpha", ((TextView) screen.findViewById(R.id.lock_title)).getText().toString());
    }
}
