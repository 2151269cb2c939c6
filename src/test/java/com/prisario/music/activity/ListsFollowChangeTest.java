/*
 * Drives the library's list screens under Robolectric against a real MusicDatabase and checks that
 * each list shows the library's new state after a change made through that screen. Each test
 * starts from a rebuilt database singleton and stores songs as real files whose content is also
 * registered with MediaStore uris. The shared helpers open activities or main-screen pages, lay
 * out RecyclerViews so their rows exist as views, and tap dialog buttons found by id or text.
 * Results arrive asynchronously, so checks go through await, which repeatedly idles the main
 * looper until a condition holds.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.database.MusicDatabase;
import app.fragment.AlbumListFragment;
import app.fragment.PlaylistFragment;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import dialog2.MusicSetMenuDialog;
import dialog2.SleepTimerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import audio.mediaplayer.ipod.musicplayer.R;
import util.AppContext;

/** The list screens show the library's new state right after a change made through them. */
@RunWith(RobolectricTestRunner.class)
public class ListsFollowChangeTest {

    /**
     * Rebuilt in setUp by getInstance after the static instance field is cleared, so no test reads
     * a database left over from another.
     */
    private MusicDatabase db;
    /**
     * Holds every file store writes, so all songs of a test share this one folder.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        Field field = MusicDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        db = MusicDatabase.getInstance();
        AppContext.getAppState().setReady(true);
        ShadowEnvironment.addExternalDir("sdcard");
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a");
        dir.mkdirs();
    }

    /** A song over a real file holding its content, readable through MediaStore's uri too. */
    private Music store(int id, String content, int status) throws Exception {
        // The id names both the file and the MediaStore uri, so ids must be unique within a test.
        // The same content under two ids makes a duplicate pair.
        File file = new File(dir, id + ".mp3");
        Files.write(file.toPath(), content.getBytes());
        // Code that opens the song through its content uri gets these bytes instead of reading the
        // file.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                new ByteArrayInputStream(content.getBytes()));
        Music music = new Music(id);
        music.setTitle("song" + id);
        music.setPath(file.getPath());
        music.setDuration(200000);
        music.setAlbum("album" + id);
        // Tests store library songs with status 1 and songs meant for the removed-songs screen
        // with status 2.
        music.setStatus(status);
        db.insertMusic(music);
        return music;
    }

    static <T extends Activity> T open(Class<T> type) {
        // setup runs the activity up to resumed, and the idle lets its first load post to the
        // list.
        T activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Polls at most 300 times at 10 ms, about three seconds. The final assert fails the test
        // if the condition is still false.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    static RecyclerView list(View root) {
        RecyclerView list = root.findViewById(R.id.recyclerview);
        // A RecyclerView creates row views only when laid out, so without measure and layout
        // getChildAt would return null. 1080x1920 leaves room for the rows the tests tap.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static RecyclerView list(Activity activity) {
        return list(activity.getWindow().getDecorView());
    }

    static PlaylistFragment playlistPage() {
        return page(PlaylistFragment.class);
    }

    /**
     * Gives the first fragment of the given type found among the page fragments' children, or null
     * if no page hosts one.
     */
    static <T extends Fragment> T page(Class<T> type) {
        MainActivity main = open(MainActivity.class);
        ViewPager2 pager = main.findViewById(R.id.pager);
        // ViewPager2 creates a page fragment only when its page is shown or near it, so each page
        // is selected in turn, without smooth scrolling, and then idled.
        for (int i = 0; i < pager.getAdapter().getItemCount(); i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The list fragments sit one level down, in each page fragment's child manager. A fragment
        // added straight to the activity is not matched.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        return null;
    }

    static int rows(Activity activity) {
        // Counts adapter items, not laid-out children, so rows outside the 1920-pixel area are
        // counted too.
        return list(activity).getAdapter().getItemCount();
    }

    static View findText(View view, String text) {
        // Matches only clickable TextViews whose text starts with the given text, searching depth
        // first in child order. A non-clickable label is skipped, and "Delete all" would match
        // "Delete".
        if (view instanceof TextView && view.isClickable() && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void confirmDelete() {
        // Idles first so the dialog the previous click posted is showing. If no dialog exists,
        // getLatestDialog gives null and the test fails with an exception.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
    }

    static void confirmCard(String button) {
        // Does not idle, so the dialog must already be showing. The first clickable text starting
        // with button is tapped.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
    }

    @Test
    public void hiddenFoldersListFollowsHidingAndUnhiding() throws Exception {
        store(1, "x", 1);
        ActivityHiddenFolders hidden = open(ActivityHiddenFolders.class);
        assertEquals(0, rows(hidden));

        ActivityHiddenFoldersAdd add = open(ActivityHiddenFoldersAdd.class);
        // All songs share one folder, so the single row is that folder. Confirming it hides the
        // only folder.
        list(add).getChildAt(0).performClick();
        add.findViewById(R.id.button_confirm).performClick();
        await(() -> rows(hidden) == 1);
        // Once the song's only folder is hidden, the set queried with -16 is expected to be empty.
        assertTrue(db.getMusicsBySet(-16).isEmpty());

        // The row's menu button on the hidden-folders screen brings the folder back, which empties
        // the list again.
        list(hidden).getChildAt(0).findViewById(R.id.music_item_menu).performClick();
        await(() -> rows(hidden) == 0);
    }

    @Test
    public void duplicateFinderDropsTheDeletedCopy() throws Exception {
        store(1, "same", 1);
        store(2, "same", 1);
        store(3, "other", 1);
        ActivityDuplicatedFinder finder = open(ActivityDuplicatedFinder.class);
        await(() -> rows(finder) > 0);
        finder.findViewById(R.id.duplicated_finder_select_all).performClick();
        finder.findViewById(R.id.duplicated_finder_delete).performClick();
        confirmDelete();
        await(() -> rows(finder) == 0);
        // Songs 1 and 2 are copies and song 3 differs. Deleting the selected copies leaves 3 - 1 =
        // 2 songs in the set queried with -1.
        assertEquals(2, db.getMusicsBySet(-1).size());
    }

    @Test
    public void songWhoseSourceFileIsDeletedLeavesTheRemovedSongs() throws Exception {
        Music music = store(1, "x", 2);
        ActivityDeletedMusic removed = open(ActivityDeletedMusic.class);
        assertEquals(1, rows(removed));
        removed.findViewById(R.id.main_info_selectall).performClick();
        removed.findViewById(R.id.delete_source_file).performClick();
        confirmCard(removed.getString(R.string.delete));
        await(() -> rows(removed) == 0);
        // Deleting from this screen also removes the song's file from disk.
        assertFalse(new File(music.getPath()).exists());
    }

    @Test
    public void playlistHeaderCountsTheUsersPlaylistsOnly() throws Exception {
        db.createPlaylist("Road");
        View page = playlistPage().getView();
        // One playlist is created, so the header must read the new_list string followed by " (1)".
        String title = page.getContext().getString(R.string.new_list) + " (1)";
        await(() -> list(page).getChildCount() > 0 && title.contentEquals(
                ((TextView) list(page).getChildAt(0).findViewById(R.id.playlist_header_title)).getText()));
    }

    @Test
    public void playlistSentHomeOnAMiuiPhoneWhereShortcutsAreDeniedAsksForThePermission() throws Exception {
        // Overriding this system property makes the device look like a MIUI phone.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        Context app = RuntimeEnvironment.getApplication();
        // 10017 is MIUI's install-shortcut op, which the user has denied.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(10017, Binder.getCallingUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        db.createPlaylist("Road");
        PlaylistFragment page = playlistPage();
        // The page has six children with one playlist and seven with two, as the long-press test
        // shows. So row 5 is the first playlist created.
        await(() -> list(page.getView()).getChildCount() == 6);
        pickFromRowMenu(page, 5, R.string.home_screen);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog that opens must offer a clickable button whose text starts with the
        // permission_open string.
        assertTrue(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.permission_open)) != null);
    }

    /** Opens the set menu of the page's row and taps its entry with the given title. */
    private static void pickFromRowMenu(Fragment page, int row, int title) {
        list(page.getView()).getChildAt(row).findViewById(R.id.music_item_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first MusicSetMenuDialog in the activity's fragment manager. get() throws if
        // the click opened none.
        View menu = ((DialogFragment) page.getActivity().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MusicSetMenuDialog).findFirst().get()).getDialog().getWindow().getDecorView();
        ArrayList<View> entry = new ArrayList<>();
        // findViewsWithText matches views whose text contains the title, ignoring case. The click
        // then goes to the parent of the first match.
        menu.findViewsWithText(entry, page.getString(title), View.FIND_VIEWS_WITH_TEXT);
        ((View) entry.get(0).getParent()).performClick();
    }

    /** Offline, a list row's menu opens and its "add to" reaches the playlist picker; the side menu's sleep timer opens. */
    @Test
    public void localMenusWorkWhileOffline() throws Exception {
        store(1, "a", 1);
        // A null active network makes ConnectivityManager report the device as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AlbumListFragment albums = page(AlbumListFragment.class);
        // Waits for more than one child so that row 1, used next, exists.
        await(() -> list(albums.getView()).getChildCount() > 1);
        pickFromRowMenu(albums, 1, R.string.add_to);
        assertEquals(ActivityPlaylistSelect.class.getName(),
                shadowOf(albums.getActivity()).getNextStartedActivity().getComponent().getClassName());

        // The side menu's sleep entry must open SleepTimerDialog while offline.
        albums.getActivity().findViewById(R.id.slidingmenu_sleep).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(albums.getActivity().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SleepTimerDialog));
    }

    @Test
    public void songsPickedWhileOfflineJoinThePlaylist() throws Exception {
        store(1, "a", 1);
        store(2, "b", 1);
        db.createPlaylist("Road");
        // Road is the only playlist, so it is the first one returned.
        MusicSet road = db.getPlaylists(false).get(0);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMusicSelect.class)
                .putExtra("KEY_MUSIC_SET", road);
        ActivityMusicSelect select = Robolectric.buildActivity(ActivityMusicSelect.class, intent).setup().get();
        await(() -> rows(select) == 2);
        select.findViewById(R.id.main_info_selectall).performClick();
        select.findViewById(R.id.button_confirm).performClick();
        // The screen finishes once the picked songs are saved, so the count is read after that.
        await(select::isFinishing);
        assertEquals(2, db.queryMusics(road).size());
    }

    @Test
    public void folderSortOnTheSelectScreenStoresTheChosenOrder() throws Exception {
        store(1, "a", 1);
        db.createPlaylist("Road");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMusicSelect.class)
                .putExtra("KEY_MUSIC_SET", db.getPlaylists(false).get(0));
        ActivityMusicSelect select = Robolectric.buildActivity(ActivityMusicSelect.class, intent).setup().get();
        // Like the lists, the toolbar is measured and laid out before its menu buttons are looked
        // up by id.
        View toolbar = select.findViewById(R.id.toolbar);
        toolbar.measure(0, 0);
        toolbar.layout(0, 0, 1080, 160);
        toolbar.findViewById(R.id.menu_switch).performClick();
        // The single song lies in one folder, so the switched list shows one row.
        await(() -> rows(select) == 1);
        toolbar.findViewById(R.id.menu_sort).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_menu_recycler);
        sorts.measure(0, 0);
        sorts.layout(0, 0, 1080, 1920);
        // The sort entry at row 2 is expected to store "amount" as the folder sort style.
        sorts.getChildAt(2).performClick();
        assertEquals("amount", app.ui.util.MusicPreferences.getInstance().getFolderSortStyle());
    }

    @Test
    public void editScreenDropsTheDeletedSongs() throws Exception {
        store(1, "a", 1);
        store(2, "b", 1);
        store(3, "c", 1);
        ActivityEdit edit = open(ActivityEdit.class);
        list(edit).getChildAt(0).performClick();
        list(edit).getChildAt(1).performClick();
        edit.findViewById(R.id.main_info_more).performClick();
        // The more button opens a popup whose content holds a ListView as its first child. Item 0
        // is tapped, and a delete confirmation is then accepted.
        ViewGroup menu = (ViewGroup) shadowOf(edit.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) menu.getChildAt(0)).performItemClick(null, 0, 0);
        confirmDelete();
        // Two of the three songs were selected and deleted, leaving 3 - 2 = 1 row.
        await(() -> rows(edit) == 1);
    }

    @Test
    public void setEditScreenDropsTheDeletedAlbum() throws Exception {
        store(1, "a", 1);
        store(2, "b", 1);
        // The plain activity only serves as a context, so the intent ActivityMusicSetEdit.start
        // sends can be captured.
        Activity app = open(Activity.class);
        ActivityMusicSetEdit.start(app, -5, db.getSetsByType(-5), db.getSetInfo(-5, "album1"), 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityMusicSetEdit edit = Robolectric.buildActivity(ActivityMusicSetEdit.class, intent).setup().get();
        // Each stored song has its own album, so the album sets give two rows.
        assertEquals(2, rows(edit));
        edit.findViewById(R.id.main_info_delete).performClick();
        // The confirmation dialog appears asynchronously, so the test waits for it before tapping
        // OK.
        await(() -> ShadowDialog.getLatestDialog() != null);
        confirmDelete();
        await(() -> rows(edit) == 1);
    }

    @Test
    public void longPressedPlaylistOpensTheEditScreenWhoseDeleteRemovesIt() throws Exception {
        db.createPlaylist("Road");
        db.createPlaylist("Trip");
        PlaylistFragment page = playlistPage();
        await(() -> list(page.getView()).getChildCount() == 7);
        list(page.getView()).getChildAt(5).performLongClick();
        Intent intent = shadowOf(page.getActivity()).getNextStartedActivity();
        ActivityPlaylistEdit edit = Robolectric.buildActivity(ActivityPlaylistEdit.class, intent).setup().get();
        assertEquals(2, rows(edit));
        edit.findViewById(R.id.main_info_delete).performClick();
        confirmCard(edit.getString(R.string.ok));
        await(() -> rows(edit) == 1);
        // Only Trip remains, so the delete removed Road, the playlist at row 5.
        assertEquals("Trip", db.getPlaylists(false).get(0).getName());
    }
}
