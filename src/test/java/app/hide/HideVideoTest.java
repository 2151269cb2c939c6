/*
 * Runs one video through hide and unhide under Robolectric. It writes a 1 KB file under external
 * storage and lists it through MediaRepositoryTest's FakeMediaStore. It then hides the file with
 * HiddenMediaManager and checks that the file now sits at the path
 * MediaPathResolver.resolveHidePath gives. Next it opens HideVideoActivity, answers its
 * LockVerifyActivity request with RESULT_OK and expects one list row. Finally it unhides the item
 * and checks that the file, the media query and the hidden list all return to their first state.
 * Each stage waits on settle.
 */
package app.hide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.video.activity.HideVideoActivity;
import com.prisario.video.activity.LockVerifyActivity;
import com.prisario.video.activity.VideoMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import audio.mediaplayer.ipod.musicplayer.R;
import data.MediaRepository;
import data.MediaRepositoryTest;
import resolver.MediaPathResolver;
import util.AppContext;

/** A video hidden from the list moves under an encrypted name into the locked store, and comes back. */
@RunWith(RobolectricTestRunner.class)
public class HideVideoTest {

    /**
     * Twenty rounds each sleep 25 ms of real time and then run 50 ms of main-looper time, about
     * half a second of wall clock. This lets work on other threads post its results and have them
     * run.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void hiddenVideoLeavesTheListAndIsRestored() throws Exception {
        AppContext.getAppState().setReady(true);
        ShadowEnvironment.addExternalDir("sdcard");
        VideoPreferences.getInstance().setSafeNumberPassword("1234");
        VideoPreferences.getInstance().setSecurityQuestion("q");
        VideoPreferences.getInstance().setSecurityAnswer("a");
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        MediaRepositoryTest.FakeMediaStore.videos.clear();
        // The row follows the column order FakeMediaStore expects. Its path must be the file
        // written above, because the hidden path is resolved from that same path.
        MediaRepositoryTest.FakeMediaStore.videos.add(new Object[]{video.getPath(), "clip", 10000, 1024L, 1280, 720, 1000L, 1000L});
        Robolectric.buildContentProvider(MediaRepositoryTest.FakeMediaStore.class).create("media");
        Activity main = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        // The same query, type 1 over MediaSet(-1), later proves the video left the list and came
        // back.
        List<MediaItem> items = MediaRepository.query(1, new MediaSet(-1), true);

        HiddenMediaManager.hideMedia(main, items, 1, false);
        settle();
        assertTrue(MediaRepository.query(1, new MediaSet(-1), true).isEmpty());
        File hidden = new File(MediaPathResolver.resolveHidePath(video.getPath()));
        assertTrue(hidden.exists() && !video.exists());
        assertEquals(hidden.getPath(), HiddenMediaManager.loadHiddenVideos().get(0).getPath());

        HideVideoActivity hide = Robolectric.buildActivity(HideVideoActivity.class).setup().get();
        Intent lock = shadowOf(hide).getNextStartedActivity();
        assertEquals(LockVerifyActivity.class.getName(), lock.getComponent().getClassName());
        // Feeding RESULT_OK back for the lock request answers the verification. settle then lets
        // the hidden list load before the adapter count is read.
        shadowOf(hide).receiveResult(lock, Activity.RESULT_OK, null);
        settle();
        RecyclerView list = hide.findViewById(R.id.recyclerview);
        assertEquals(1, list.getAdapter().getItemCount());

        // The items are loaded again from the hidden store instead of reusing the first query,
        // because their paths now point at the hidden file.
        HiddenMediaManager.unhideMedia(hide, HiddenMediaManager.loadHiddenVideos(), 1);
        settle();
        assertTrue(video.exists() && !hidden.exists());
        assertEquals("clip", MediaRepository.query(1, new MediaSet(-1), true).get(0).getTitle());
        assertTrue(HiddenMediaManager.loadHiddenVideos().isEmpty());
    }
}
