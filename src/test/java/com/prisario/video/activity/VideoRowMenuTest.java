/*
 * Robolectric tests for the row menu of a folder's video list and for the edit screen's toolbar
 * menu. Before each test, two video files of 1000 and 2000 bytes are written to Movies and
 * registered in FakeMediaStore. The main screen's first row is then clicked, and the started
 * folder screen is kept in folder. Each test opens row 1's more menu or long-presses it, picks an
 * item through VideoMainActivityTest.pick, and checks what results: the started intent, a toast,
 * or the arguments of the delete dialog. Row 1 is matched against the item each action receives by
 * its shown name, so the tests do not depend on which video sorts first.
 */
package com.prisario.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.video.dialog.CommonDeleteDialog;
import audio.mediaplayer.ipod.musicplayer.R;
import data.MediaRepositoryTest;
import media.MediaDbUtils;
import util.AppContext;

/** A video's row menu in its folder's list (cut, share, rename), and the edit screen's menu for the selected videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoRowMenuTest {

    /**
     * The folder list screen, built anew by openFolder before every test.
     */
    private Activity folder;

    /**
     * Runs five rounds of a 20 ms sleep followed by the main looper tasks due within 50 ms. Work
     * that other threads post back during a sleep is handled in the next round, giving about 100
     * ms of waiting in all.
     */
    private static void idle() throws Exception {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Idles first so the list has bound its rows. getChildAt counts only attached children, so the
     * index is a screen position and is null past the last bound row.
     */
    private static View row(Activity activity, int row) throws Exception {
        idle();
        return ((RecyclerView) activity.findViewById(R.id.video_recyclerview)).getChildAt(row);
    }

    /** The name and size that the uri's provider gives for it. */
    private static String resolve(Activity activity, Uri uri) {
        // A non-content uri fails here, before any query is made.
        assertEquals("content", uri.getScheme());
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            // Returns, for example, "v1.mp4 1000": the display name and size joined by a space,
            // which is the form the share test compares.
            return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " " + cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
        }
    }

    /** Two videos in Movies; the home's folder row opens the folder's list. */
    @Before
    public void openFolder() throws Exception {
        // The ready flag is set before any screen is built.
        AppContext.getAppState().setReady(true);
        // The list is static and shared with other test classes, so rows left by an earlier test
        // are cleared.
        MediaRepositoryTest.FakeMediaStore.videos.clear();
        for (int i = 1; i <= 2; i++) {
            File file = new File(Environment.getExternalStorageDirectory(), "Movies/v" + i + ".mp4");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // File i gets 1000 * i bytes, so v1 has 1000 and v2 has 2000, the same sizes given
                // in the store row's fourth (_size) column.
                out.write(new byte[1000 * i]);
            }
            // The row follows FakeMediaStore's columns: path, title, duration, size, width,
            // height, date added and date modified.
            MediaRepositoryTest.FakeMediaStore.videos.add(new Object[]{file.getPath(), "v" + i, 10000, 1000L * i, 1280, 720, 1000L, 1000L});
        }
        Robolectric.buildContentProvider(MediaRepositoryTest.FakeMediaStore.class).create("media");
        Activity main = Robolectric.buildActivity(VideoMainActivity.class).setup().visible().get();
        ((RecyclerView) main.findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        // The intent the main screen started on its row click carries the folder the list screen
        // shows.
        folder = Robolectric.buildActivity(FolderVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
    }

    @Test
    public void cutOpensTheCutScreenForTheVideo() throws Exception {
        // The row view is kept so its shown name can be compared with the item that the cut screen
        // receives.
        View row = row(folder, 1);
        row.findViewById(R.id.image_more).performClick();
        VideoMainActivityTest.pick(R.string.video_cut);
        Intent cut = shadowOf(folder).getNextStartedActivity();
        assertEquals(VideoCutActivity.class.getName(), cut.getComponent().getClassName());
        // The cut screen gets its MediaItem in the "video" extra.
        MediaItem item = cut.getParcelableExtra("video");
        assertEquals(((TextView) row.findViewById(R.id.tv_video_name)).getText().toString(), MediaDbUtils.getDisplayName(item));
    }

    @Test
    public void renameConfirmedWithTheNameUnchangedClosesWithSuccess() throws Exception {
        row(folder, 1).findViewById(R.id.image_more).performClick();
        VideoMainActivityTest.pick(R.string.video_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> confirm = new ArrayList<>();
        // Collects the views in the dialog's window that carry the confirm text; the name field is
        // left as it was.
        dialog.getWindow().getDecorView().findViewsWithText(confirm, folder.getString(R.string.confirm), View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick();
        assertEquals(folder.getString(R.string.video_rename_success), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sharesOneVideoAndTheEditScreensSelectionAsContentUris() throws Exception {
        row(folder, 1).findViewById(R.id.image_more).performClick();
        VideoMainActivityTest.pick(R.string.share);
        // Sharing starts a chooser, and the send intent itself is wrapped in its EXTRA_INTENT.
        Intent send = shadowOf(folder).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String first = resolve(folder, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Either video may sit in row 1, so both name and size pairs pass; on failure the message
        // shows the value resolved.
        assertTrue(first, first.equals("v1.mp4 1000") || first.equals("v2.mp4 2000"));

        // A long press starts the edit screen with this video selected.
        row(folder, 1).performLongClick();
        Activity edit = Robolectric.buildActivity(VideoEditActivity.class, shadowOf(folder).getNextStartedActivity()).setup().visible().get();
        // The click adds a second selection; the asserts below expect it to be the other video.
        row(edit, 2).performClick();
        ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_more, 0);
        VideoMainActivityTest.pick(R.string.share);
        send = shadowOf(edit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // The uris come in selection order: first the long-pressed video, then the one clicked on
        // the edit screen.
        assertEquals(first, resolve(edit, uris.get(0)));
        // Worked case: if the first share resolved to "v2.mp4 2000", the second uri must resolve
        // to "v1.mp4 1000".
        assertEquals(first.equals("v1.mp4 1000") ? "v2.mp4 2000" : "v1.mp4 1000", resolve(edit, uris.get(1)));
    }

    /** Recreated, the edit screen's delete action still takes the video that was long-pressed. */
    @Test
    public void theEditScreensMenuActsOnItsSelectionAfterARecreate() throws Exception {
        // The pressed row belongs to the folder screen, so its name can still be read after the
        // edit screen is rebuilt.
        View pressed = row(folder, 1);
        pressed.performLongClick();
        ActivityController<VideoEditActivity> controller = Robolectric.buildActivity(VideoEditActivity.class, shadowOf(folder).getNextStartedActivity()).setup().visible();
        idle();
        // recreate destroys and rebuilds the edit screen, so the long-pressed selection must come
        // through the rebuild for the asserts below to hold.
        VideoEditActivity edit = controller.recreate().get();
        idle();
        ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_delete, 0);
        idle();
        List<MediaItem> chosen = null;
        for (Fragment fragment : edit.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommonDeleteDialog) {
                chosen = fragment.getArguments().getParcelableArrayList("musics");
            }
        }
        // If no such dialog was added, chosen stays null and this line throws, which fails the
        // test.
        assertEquals(1, chosen.size());
        assertEquals(((TextView) pressed.findViewById(R.id.tv_video_name)).getText().toString(), MediaDbUtils.getDisplayName(chosen.get(0)));
    }
}
