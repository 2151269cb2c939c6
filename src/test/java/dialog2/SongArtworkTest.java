/*
 * Robolectric tests of song artwork and album tags, plus shared helpers that other dialog tests
 * import. library resets the database and audio controller singletons, installs a fake MediaStore,
 * scans it and opens the main screen. row, rowMenu and dialog then find a song's row, click its
 * menu and reach the open dialog fragment. cropPicked answers the gallery request with a generated
 * PNG, runs the crop screen and feeds its result back. model reads what Glide was asked to load
 * into an image view, so covers can be compared with file paths. await polls a condition while
 * draining the main looper.
 */
package dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.database.MusicDatabase;
import app.playback.AudioController;
import app.scan.MusicPlayJobTest;
import app.scan.MusicScanManager;
import app.ui.util.MusicSetUtil;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.prisario.crop.CropActivity;
import com.prisario.crop.ImageCrop;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.entity.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import audio.mediaplayer.ipod.musicplayer.R;
import util.AppContext;

/** A playing song's cover from the gallery, cropped and shown; Reset brings its own art back; the album tag editor keeps the album's genre and year. */
@RunWith(RobolectricTestRunner.class)
public class SongArtworkTest {

    /**
     * Checks done up to 300 times, 10 ms apart, about three seconds in all, idling the main looper
     * each round. The last assert fails the test if done is still false.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Depth-first search for the first TextView whose text equals text, returned as a View, or
     * null. The loop condition checks instanceof on every round, so a view that is not a group
     * never enters the loop.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Climbs from the title's TextView until its parent is the RecyclerView, which gives the row's
     * item view.
     */
    static View row(Activity activity, String title) {
        View view = find(activity.getWindow().getDecorView(), title);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static Object rowCover(Activity activity) throws Exception {
        // The row titled Beta is the one whose cover these tests follow.
        return model(row(activity, "Beta").findViewById(R.id.music_item_image));
    }

    /** What Glide was asked to load into the view. */
    private static Object model(View view) throws Exception {
        // A new target on the view reads the Glide request already stored on it. The private model
        // field holds what was passed to load; the tests compare it with path strings.
        Object request = new DrawableImageViewTarget((ImageView) view).getRequest();
        Field field = request.getClass().getDeclaredField("model");
        field.setAccessible(true);
        return field.get(request);
    }

    static View dialog(FragmentActivity main, Class<?> type) {
        // Idles first so pending fragment transactions commit. Then it takes the first attached
        // fragment of the given type and returns its dialog window's decor view; get() throws if
        // no such fragment is attached.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().get()).getDialog().getWindow().getDecorView();
    }

    /** Clicks the item of a song's row menu. */
    static void rowMenu(FragmentActivity main, String title, int item) {
        // Opens the row's menu dialog, then clicks the parent of the item's label, which is the
        // clickable entry.
        row(main, title).findViewById(R.id.music_item_menu).performClick();
        ((View) find(dialog(main, MusicDetailDialog2.class), main.getString(item)).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View openArtwork(MainActivity main) {
        rowMenu(main, "Beta", R.string.dlg_manage_artwork);
        return dialog(main, ArtworkDialog.class);
    }

    private static Object playerCover() throws Exception {
        // A new player screen is built so its album view loads the current song's cover afresh.
        MainTestActivity player = Robolectric.buildActivity(MainTestActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return model(player.findViewById(R.id.musicplay_info_album));
    }

    /** The library screen over the songs that the given MediaStore holds. */
    static MainActivity library(Class<? extends ContentProvider> store) throws Exception {
        // Both singletons are nulled by reflection, so each call gets a new database and a new
        // controller.
        for (Field field : new Field[]{MusicDatabase.class.getDeclaredField("instance"),
                AudioController.class.getDeclaredField("sInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        // Registers the provider under the media authority, which MediaStore URIs use, so the scan
        // and later queries reach it.
        Robolectric.setupContentProvider(store, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MusicScanManager.getInstance().scan(false, false);
        AppContext.getAppState().setReady(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void galleryPictureIsCroppedStoredAndShownAndTheSongStillPlays() throws Exception {
        MainActivity main = library(MusicPlayJobTest.FakeMediaStore.class);
        AudioController controller = AudioController.getInstance();
        // Plays the tracks set starting from index 1.
        controller.setMusicList(MusicDatabase.getInstance().queryMusics(
                MusicSetUtil.createTracksSet(RuntimeEnvironment.getApplication())), 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The audio path is kept, to show later that the cover change never swaps the song.
        String audio = controller.getCurrentMusic().getPath();

        openArtwork(main).findViewById(R.id.album_from_gallery).performClick();
        String picture = cropPicked(main);
        // The cropped picture's path becomes the current song's album picture once it is stored.
        await(() -> picture.equals(controller.getCurrentMusic().getAlbumPic()));

        // The path and playing state must be unchanged by the new cover.
        assertEquals(audio, controller.getCurrentMusic().getPath());
        assertTrue(controller.isPlaying());
        // The player loads the picture at once; the library row may update later, so it is polled.
        assertEquals(picture, playerCover());
        await(() -> picture.equals(rowCover(main)));

        // Reset through the same artwork dialog clears the album picture.
        openArtwork(main).findViewById(R.id.album_from_reset).performClick();
        await(() -> controller.getCurrentMusic().getAlbumPic() == null);
        // After the reset, the player's model is the audio path itself, so the art comes from the
        // song file again, and the cropped picture file is deleted.
        assertEquals(audio, playerCover());
        await(() -> audio.equals(rowCover(main)));
        assertFalse(new File(picture).exists());
    }

    @Test
    public void coverChosenInTheTagEditorLeavesTheSongPlayable() throws Exception {
        library(MusicPlayJobTest.FakeMediaStore.class);
        AudioController controller = AudioController.getInstance();
        controller.setMusicList(MusicDatabase.getInstance().queryMusics(
                MusicSetUtil.createTracksSet(RuntimeEnvironment.getApplication())), 1);
        shadowOf(Looper.getMainLooper()).idle();
        String audio = controller.getCurrentMusic().getPath();
        // The tag editor is opened on the playing song through the KEY_MUSIC extra.
        ActivityEditTags tags = Robolectric.buildActivity(ActivityEditTags.class,
                new Intent().putExtra("KEY_MUSIC", controller.getCurrentMusic())).setup().get();
        tags.findViewById(R.id.music_edit_cover).performClick();
        dialog(tags, ArtworkDialog.class).findViewById(R.id.album_from_gallery).performClick();
        String picture = cropPicked(tags);
        // Saving the tags finishes the editor, which await waits for.
        tags.findViewById(R.id.tag_edit_save).performClick();
        await(tags::isFinishing);
        assertEquals(audio, controller.getCurrentMusic().getPath());
        assertEquals(picture, controller.getCurrentMusic().getAlbumPic());
        // The database row at index 1 of the tracks set, the index playback started from, also
        // holds the new picture.
        assertEquals(picture, MusicDatabase.getInstance().queryMusics(
                MusicSetUtil.createTracksSet(tags)).get(1).getAlbumPic());
    }

    @Test
    public void albumTagEditorShowsAndKeepsTheAlbumsGenreAndYear() throws Exception {
        library(MusicPlayJobTest.FakeMediaStore.class);
        // The KEY_MUSIC_SET extra with the first set of type -5 opens the editor on a set rather
        // than a song.
        ActivityEditTags tags = Robolectric.buildActivity(ActivityEditTags.class, new Intent().putExtra("KEY_MUSIC_SET",
                MusicDatabase.getInstance().getSetsByType(-5).get(0))).setup().get();
        // The genre and year shown must be those of the scanned songs.
        assertEquals("Pop", ((TextView) tags.findViewById(R.id.music_edit_genre)).getText().toString());
        assertEquals("2020", ((TextView) tags.findViewById(R.id.music_edit_year)).getText().toString());
        ((TextView) tags.findViewById(R.id.music_edit_album)).setText("Album 2");
        tags.findViewById(R.id.tag_edit_save).performClick();
        await(tags::isFinishing);
        Music saved = MusicDatabase.getInstance().queryMusics(MusicSetUtil.createTracksSet(tags)).get(0);
        // Only the album field was edited, so the saved song keeps the genre and year that were
        // shown.
        assertEquals("Album 2 Pop 2020", saved.getAlbum() + " " + saved.getGenre() + " " + saved.getYear());
    }

    /** Answers the gallery with a 300x200 PNG and runs the crop screen; gives the stored picture. */
    private static String cropPicked(Activity main) throws Exception {
        // Writes a 300x200 ARGB PNG to a temp file to serve as the gallery pick; PNG ignores the
        // quality value.
        File png = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        var shadow = shadowOf(main);
        // Answers the pending gallery request with the file's URI.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        shadowOf(Looper.getMainLooper()).idle();
        // Handling that result starts the crop screen for a result; its intent is taken from the
        // shadow, and the crop screen is built from it.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // Only created, not resumed; the test waits for the crop screen to finish by itself.
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop).create().get();
        await(cropActivity::isFinishing);
        // Feeds the crop's result code and intent back to the caller, then returns the output path
        // read from that same intent.
        shadow.receiveResult(crop, shadowOf(cropActivity).getResultCode(), shadowOf(cropActivity).getResultIntent());
        return ImageCrop.getOutput(shadowOf(cropActivity).getResultIntent()).getPath();
    }
}
