/*
 * Opens VideoMainActivity against the fake MediaStore provider and drives it through the toolbar's
 * overflow popup and a folder row's popup. Helpers pick a popup row by its label id and idle the
 * main looper in short rounds, so background loads can post back. The tests check four things. The
 * screen opens and stays open. A folder rename moves the file and refreshes the row. The View as
 * choice swaps the main container's fragment. That choice is still in force after the activity is
 * rebuilt.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.video.list.VideoListFragment;
import app.video.list.VideoMainFragment;
import audio.mediaplayer.ipod.musicplayer.R;
import data.MediaRepositoryTest;
import popup.PopupItem;
import util.AppContext;

/** The video main screen, with its video-to-audio bar, opens before anything has been played; its "View as" shows folders or all videos; a folder is renamed from its row. */
@RunWith(RobolectricTestRunner.class)
public class VideoMainActivityTest {

    @Test
    public void opensWithAnEmptyQueue() {
        AppContext.getAppState().setReady(true);
        VideoMainActivity activity = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // isFinishing being false after setup and an idle means the activity did not close itself
        // on opening.
        assertFalse(activity.isFinishing());
    }

    /** Picks the row with the given label in the popup menu shown last. */
    public static void pick(int label) {
        // The latest popup's content is a ViewGroup whose first child is the ListView; its items
        // are PopupItem objects, matched by the id the caller passes.
        ListView list = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (((PopupItem) list.getItemAtPosition(i)).getId() == label) {
                // The item click runs with the row's position as both position and id, and with no
                // view.
                list.performItemClick(null, i, i);
            }
        }
        // A second of idle lets the picked action, and any popup it opens, happen before the next
        // pick.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Waits two seconds for the screen to load, opens the overflow menu, picks View as and then
     * the given mode, and returns the fragment now in the main container.
     */
    private static Fragment viewAs(VideoMainActivity activity, int label) throws Exception {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.findViewById(R.id.toolbar).findViewById(R.id.menu_more).performClick();
        pick(R.string.video_view_as);
        pick(label);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void renamingAFolderMovesItsVideos() throws Exception {
        AppContext.getAppState().setReady(true);
        ShadowEnvironment.addExternalDir("sdcard");
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/a.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();
        MediaRepositoryTest.FakeMediaStore.videos.clear();
        // Size 0 matches the empty file created just above.
        MediaRepositoryTest.FakeMediaStore.videos.add(new Object[]{video.getPath(), "a", 10000, 0L, 1280, 720, 1000L, 1000L});
        Robolectric.buildContentProvider(MediaRepositoryTest.FakeMediaStore.class).create("media");
        VideoMainActivity activity = Robolectric.buildActivity(VideoMainActivity.class).setup().visible().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The first row is the Movies folder, the only folder holding a video.
        list.getChildAt(0).findViewById(R.id.video_folder_item_more).performClick();
        pick(R.string.video_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.create_folder_et);
        // The rename field starts out filled with the folder's current name.
        assertEquals("Movies", name.getText().toString());
        name.setText("Films");
        ArrayList<View> ok = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(ok, activity.getString(R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        File moved = new File(Environment.getExternalStorageDirectory(), "Films/a.mp4");
        // The host's MediaStore has scanned the moved file when the home reloads.
        MediaRepositoryTest.FakeMediaStore.videos.get(0)[0] = moved.getPath();
        ok.get(0).performClick();
        idle();
        assertTrue(moved.exists() && !video.exists());
        View row = list.getChildAt(0);
        assertEquals("Films", ((TextView) row.findViewById(R.id.video_folder_item_name)).getText().toString());
        // The path line shows the video count and then the new parent directory, separated by four
        // spaces.
        assertEquals("1 video    " + moved.getParent(), ((TextView) row.findViewById(R.id.video_folder_item_path)).getText().toString());
    }

    /**
     * Five rounds of a 20 ms sleep and a 50 ms main-looper idle give background loads time to post
     * back.
     */
    private static void idle() throws Exception {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void viewAsAllVideosListsEveryVideoAndFoldersComesBack() throws Exception {
        AppContext.getAppState().setReady(true);
        MediaRepositoryTest.FakeMediaStore.videos.clear();
        // These paths need no real files; the list rows come only from the fake store.
        MediaRepositoryTest.FakeMediaStore.videos.add(new Object[]{"/sdcard/Movies/a.mp4", "a", 10000, 1024L, 1280, 720, 1000L, 1000L});
        MediaRepositoryTest.FakeMediaStore.videos.add(new Object[]{"/sdcard/DCIM/b.mp4", "b", 10000, 1024L, 1280, 720, 1000L, 1000L});
        Robolectric.buildContentProvider(MediaRepositoryTest.FakeMediaStore.class).create("media");
        VideoMainActivity activity = Robolectric.buildActivity(VideoMainActivity.class).setup().visible().get();
        Fragment all = viewAs(activity, R.string.video_player_queue_all_videos);
        assertTrue(all instanceof VideoListFragment);
        RecyclerView list = all.getView().findViewById(R.id.video_recyclerview);
        // Two videos yield three adapter items, so the list holds one entry beyond the videos
        // themselves.
        assertEquals(3, list.getAdapter().getItemCount());
        // A newly built activity opens straight into the all-videos list, so the choice outlives
        // the instance that made it.
        VideoMainActivity restarted = Robolectric.buildActivity(VideoMainActivity.class).setup().visible().get();
        assertTrue(restarted.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof VideoListFragment);
        // Choosing Folders switches the container back to VideoMainFragment.
        assertTrue(viewAs(restarted, R.string.folders) instanceof VideoMainFragment);
    }
}
