package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Environment;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.mediaplayer.service.VideoPlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.player.AudioController;
import data.MediaRepository;
import data.MediaRepositoryTest;
import playback.SurfaceSink;
import util.AppContext;

/** A video clicked in the list plays in VideoPlayActivity; pause, play, next; playing on as audio keeps a notification. */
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

    private static void idle() {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    @Test
    public void playsPausesAndSkipsWithItsNotification() throws Exception {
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
        Activity main = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        List<MediaItem> items = MediaRepository.query(1, new MediaSet(-1), true);

        VideoPlayOpener.doVideoItemClicked(main, items, items.get(0));
        idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        Robolectric.buildActivity(VideoPlayActivity.class, open).setup();
        idle();
        AudioController controller = AudioController.getInstance();
        assertTrue(controller.isPlaying());
        assertEquals(items.get(0).getPath(), controller.getCurrentItem().getPath());
        controller.pause();
        assertFalse(controller.isPlaying());
        controller.play();
        assertTrue(controller.isPlaying());
        controller.playNextTrack();
        idle();
        assertEquals(items.get(1).getPath(), controller.getCurrentItem().getPath());

        controller.setPlayMode(SurfaceSink.createNullDisplay());
        Application app = RuntimeEnvironment.getApplication();
        Intent start = shadowOf(app).getNextStartedService();
        VideoPlayService service = Robolectric.buildService(VideoPlayService.class, start).create().startCommand(0, 1).get();
        idle();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(controller.isPlaying());
    }
}
