/*
 * Writes small files to the external storage directory and registers each as a row of the fake
 * MediaStore provider. It then opens VideoActivityFilterDuplicate and inspects the groups the
 * screen finds. Two files with equal bytes form a group. A third file of the same 4096-byte size
 * but different bytes stays out. The second test runs the delete action through its confirmation
 * dialog twice.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import audio.mediaplayer.ipod.musicplayer.R;
import data.MediaRepositoryTest;
import util.AppContext;

/** The duplicate finder groups a video with its exact copy, not with another of the same size. */
@RunWith(RobolectricTestRunner.class)
public class DuplicateVideoTest {

    /**
     * Each file holds 4096 bytes of one repeated value, so every file has the same size and only
     * files with the same fill have the same content.
     */
    private static void addVideo(String path, int fill) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        byte[] content = new byte[4096];
        Arrays.fill(content, (byte) fill);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        // The row lists the path and name, then fixed numbers that are the same for every video,
        // including the 4096 size.
        MediaRepositoryTest.FakeMediaStore.videos.add(new Object[]{file.getPath(), file.getName(), 10000, 4096L, 1280, 720, 1000L, 1000L});
    }

    /** Opens the duplicate screen on the stored videos and lets its search finish. */
    private static VideoActivityFilterDuplicate showScreen() throws Exception {
        // Registers the fake provider under the media authority, so the activity's queries reach
        // the rows added above.
        Robolectric.buildContentProvider(MediaRepositoryTest.FakeMediaStore.class).create("media");
        VideoActivityFilterDuplicate activity = Robolectric.buildActivity(VideoActivityFilterDuplicate.class).setup().visible().get();
        // Ten rounds of a short sleep followed by a main-looper idle give the search time to work
        // and then run whatever it posted.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return activity;
    }

    @Before
    public void emptyStore() {
        // The fake store's rows are static and outlive a test, so they are cleared before each
        // one.
        AppContext.getAppState().setReady(true);
        MediaRepositoryTest.FakeMediaStore.videos.clear();
    }

    @Test
    public void groupsTheExactCopyOnly() throws Exception {
        addVideo("Movies/Trip.mp4", 1);
        addVideo("DCIM/Trip.mp4", 1);
        addVideo("Movies/Other.mp4", 2);
        Activity activity = showScreen();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Only the two Trip copies make a group; Other.mp4 has the same size but different bytes.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Group 2", ((TextView) list.getChildAt(0).findViewById(R.id.text_file_number)).getText().toString());
    }

    /** Delete, Cancel, then Delete and OK removes the copy and keeps the first file of the group. */
    @Test
    public void deletingAfterACancelKeepsOneFile() throws Exception {
        addVideo("Movies/Trip.mp4", 1);
        addVideo("DCIM/Trip.mp4", 1);
        VideoActivityFilterDuplicate activity = showScreen();
        MenuItem delete = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_delete);
        // The first pass presses Cancel and the second presses OK, each time after triggering the
        // same delete item.
        for (int label : new int[]{R.string.cancel, R.string.ok}) {
            activity.onMenuItemClick(delete);
            ArrayList<View> button = new ArrayList<>();
            // Finds buttons by their visible text in the latest dialog's decor view and clicks the
            // first match.
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(button, activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
            button.get(0).performClick();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies/Trip.mp4");
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip.mp4");
        // Exactly one of the two copies must remain; which one remains is not checked here.
        assertEquals(1, (movies.exists() ? 1 : 0) + (dcim.exists() ? 1 : 0));
    }
}
