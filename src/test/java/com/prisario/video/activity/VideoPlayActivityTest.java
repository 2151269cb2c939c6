package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.service.VideoPlayService;
import com.prisario.music.view.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import app.player.AudioController;
import app.player.PlaybackSession;
import app.playback.AudioHelper;
import app.scan.MusicPlayJobTest;
import app.ui.util.AudioFileUtil;
import audio.mediaplayer.ipod.musicplayer.R;
import bus.EventBus;
import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;
import event.SubtitleDownloadEvent;
import data.MediaRepository;
import data.MediaRepositoryTest;
import playback.SurfaceSink;
import settings.AppSettings;
import util.AppContext;

/** A video clicked in its folder's list plays in VideoPlayActivity; a headset key pauses, the session skips, playing on as audio keeps a notification, an unplug pauses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoPlayActivityTest.HostMediaPlayer.class)
public class VideoPlayActivityTest {

    /** Android's MediaPlayer always has playback params; Robolectric's shadow leaves them null. */
    @Implements(MediaPlayer.class)
    public static class HostMediaPlayer extends ShadowMediaPlayer {
        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return new PlaybackParams().setSpeed(1f);
        }
    }

    /** Clicks the given row of the first list that the screen shows, and returns what it starts. */
    private static Intent clickRow(Activity activity, int row) {
        idle();
        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
        list.getChildAt(row).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T list = find(((ViewGroup) view).getChildAt(i), type);
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Lists load on a worker thread: lets it run, then the main thread. */
    private static void idle() {
        for (int i = 0; i < 5; i++) {
            LockSupport.parkNanos(20_000_000L);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Plays the first of two videos, opened by clicking its folder and its row. */
    private static VideoPlayActivity openFirst() throws Exception {
        AppContext.getAppState().setReady(true);
        MediaRepositoryTest.FakeMediaStore.videos.clear();
        for (String name : new String[]{"a", "b"}) {
            File file = new File(Environment.getExternalStorageDirectory(), "Movies/" + name + ".mp4");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[1024]);
            }
            MediaRepositoryTest.FakeMediaStore.videos.add(new Object[]{file.getPath(), name, 10000, 1024L, 1280, 720, 1000L, 1000L});
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        Robolectric.buildContentProvider(MediaRepositoryTest.FakeMediaStore.class).create("media");
        Activity main = Robolectric.buildActivity(VideoMainActivity.class).setup().visible().get();
        Intent folder = clickRow(main, 0);
        // Row 0 of a folder's list is its header; the videos follow.
        Intent open = clickRow(Robolectric.buildActivity(FolderVideoActivity.class, folder).setup().visible().get(), 1);
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, open).setup().get();
        idle();
        return play;
    }

    @Test
    public void playsPausesAndSkipsWithItsNotification() throws Exception {
        VideoPlayActivity play = openFirst();
        List<MediaItem> items = MediaRepository.query(1, new MediaSet(-1), true);
        AudioController controller = AudioController.getInstance();
        assertTrue(controller.isPlaying());
        assertEquals(items.get(0).getPath(), controller.getCurrentItem().getPath());
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        assertFalse(controller.isPlaying());
        controller.play();
        assertTrue(controller.isPlaying());
        sessionCallback().onSkipToNext();
        idle();
        assertEquals(items.get(1).getPath(), controller.getCurrentItem().getPath());

        controller.setVideoSink(SurfaceSink.createNullDisplay());
        Application app = RuntimeEnvironment.getApplication();
        Intent start = shadowOf(app).getNextStartedService();
        VideoPlayService service = Robolectric.buildService(VideoPlayService.class, start).create().startCommand(0, 1).get();
        idle();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(controller.isPlaying());
        // The plug state redelivered on registering is ignored for a second of the wall clock.
        Thread.sleep(1000);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        assertFalse(controller.isPlaying());
    }

    /** A subtitle chosen in the list, then one downloaded, shows its line at 2 s on the play screen. */
    @Test
    public void aChosenOrDownloadedSubtitleShowsAtItsTime() throws Exception {
        VideoPlayActivity play = openFirst();
        MediaItem item = AudioController.getInstance().getCurrentItem();
        File dir = new File(AudioFileUtil.getDirectory(play, "Subtitles"));
        srt(new File(dir, "a.srt"), "Chosen");
        VideoActivityLyricList.start(play, item, false);
        clickRow(Robolectric.buildActivity(VideoActivityLyricList.class, shadowOf(play).getNextStartedActivity()).setup().visible().get(), 0);
        assertEquals("Chosen", shownAt(play, 2500));

        File downloaded = srt(new File(dir, "a.en.srt"), "Downloaded");
        EventBus.getInstance().post(new SubtitleDownloadEvent(new SubtitleRequest().setMediaItem(item), new SubtitleInfo(), downloaded.getPath()));
        idle();
        assertEquals("Downloaded", shownAt(play, 2500));
    }

    /** Landscape chosen in the settings turns the player to landscape; with double tap off, a double tap does not seek. */
    @Test
    public void thePlayerFollowsTheOrientationAndDoubleTapSettings() throws Exception {
        AppContext.getAppState().setReady(true);
        Activity settings = Robolectric.buildActivity(VideoSettingsActivity.class).setup().get();
        settings.findViewById(R.id.layout_settings_screen).performClick();
        shadowOf(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(2);
        settings.findViewById(R.id.double_tap_switch).performClick();
        VideoPlayActivity play = openFirst();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, play.getRequestedOrientation());

        // With double tap off, a double tap on the left third pauses instead of seeking back.
        View surface = play.findViewById(R.id.surface_overlay_view);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 60, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 1f, 10f, 0));
        }
        assertFalse(AudioController.getInstance().isPlaying());
        AppSettings.getInstance().setScreenOrientation(0);
        AppSettings.getInstance().setDoubleTap(true);
    }

    /** Volume keys that take the volume to 0 and back to 1 turn the overlay's volume button to muted and back. */
    @Test
    public void theVolumeButtonFollowsTheVolumeKeys() throws Exception {
        // An earlier test's AudioHelper holds that test's application and its receiver.
        MusicPlayJobTest.reset(AudioHelper.class, "instance");
        Application app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Application.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        VideoPlayActivity play = openFirst();
        View button = play.findViewById(R.id.video_overlay_volume);
        assertFalse(button.isSelected());
        int[] keys = {KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP};
        boolean[] muted = {false, true, false};
        for (int i = 0; i < keys.length; i++) {
            play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keys[i]));
            // Android sends this broadcast after each change of a stream's volume; Robolectric doesn't.
            app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
            idle();
            assertEquals(muted[i], button.isSelected());
        }
    }

    /** A drag up the whole of an equalizer band's bar takes it to the top; the screen's scroll view does not take the drag over. */
    @Test
    public void anEqualizerBandFollowsAWholeDrag() {
        AppContext.getAppState().setReady(true);
        Activity screen = Robolectric.buildActivity(VideoActivityEqualizer.class).setup().visible().get();
        // The bands show while the equalizer is switched on.
        View toggle = screen.findViewById(R.id.equalizer_toggle);
        if (!toggle.isSelected()) {
            toggle.performClick();
        }
        idle();
        SeekBar band = screen.findViewById(R.id.equalizer_seek_parent).findViewById(R.id.equalizer_item_seek);
        int[] at = new int[2];
        band.getLocationInWindow(at);
        float x = at[0] + band.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, at[1] + band.getHeight() - 1, 0));
        for (int i = 1; i <= 10; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, at[1] + band.getHeight() * (1 - i / 10f), 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, at[1], 0));
        assertEquals(band.getMax(), band.getProgress());
    }

    /** The callback that the system calls on the session's transport controls; Robolectric's controls only record them. */
    private static MediaSessionCompat.Callback sessionCallback() throws Exception {
        Field impl = MediaSessionCompat.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        Method get = impl.getType().getMethod("getCallback");
        get.setAccessible(true);
        return (MediaSessionCompat.Callback) get.invoke(impl.get(PlaybackSession.getInstance().getSession()));
    }

    private static File srt(File file, String line) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("1\n00:00:02,000 --> 00:00:04,000\n" + line + "\n").getBytes());
        }
        return file;
    }

    private static String shownAt(VideoPlayActivity play, long time) {
        SubtitleView view = play.findViewById(R.id.player_subtitle_view);
        view.setCurrentTime(time);
        return String.valueOf(view.getText());
    }
}
