/*
 * Robolectric tests that open the audio editor from a song's row menu, cut a clip and save it,
 * then check the result. One test sets the saved clip as the ringtone and reads back the file
 * behind the ringtone URI. The other checks the clip's stored duration after an end time is typed.
 * ClipStore extends the fake MediaStore the scan reads: when a clip is inserted it records a real
 * file, and a query on the new row returns that file's path. Helpers from SongArtworkTest build
 * the library screen, open row menus, find views by text and poll for results.
 */
package dialog2;

import static dialog2.SongArtworkTest.await;
import static dialog2.SongArtworkTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import app.database.MusicDatabase;
import app.scan.MusicPlayJobTest;
import app.ui.util.MusicPreferences;

import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.soundclip.TimeEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import audio.mediaplayer.ipod.musicplayer.R;

/** A clip cut from a song and saved, then set as ringtone from its row: the ringtone is the clip. */
@RunWith(RobolectricTestRunner.class)
public class SavedClipRingtoneTest {

    /** The scanned songs, and a clip written through MediaStore as row 50. */
    public static class ClipStore extends MusicPlayJobTest.FakeMediaStore {
        /**
         * Written by insert and read by query and by the test's assert; being static, the test can
         * read it without a handle on the provider instance.
         */
        static File clip;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The path is the external storage root plus RELATIVE_PATH and DISPLAY_NAME joined
            // with no separator, so RELATIVE_PATH has to end with one.
            clip = new File(Environment.getExternalStorageDirectory(), values.getAsString(
                    MediaStore.MediaColumns.RELATIVE_PATH) + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            // Every insert answers with row 50 of the given URI, whatever the values are.
            Uri row = ContentUris.withAppendedId(uri, 50);
            // Opening an output stream on that row through the shadow resolver writes straight
            // into the clip file. The checked exception is rethrown unchecked because the supplier
            // cannot throw it.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try {
                    return new FileOutputStream(clip);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any URI not ending in /50 goes to the scanned-songs store. The clip's row answers
            // with a one-column _data cursor holding the clip's path.
            if (!uri.getPath().endsWith("/50")) return super.query(uri, projection, selection, args, order);
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{clip.getPath()});
            return cursor;
        }
    }

    @Test
    public void ringtoneOfASavedClipIsTheClipsFile() throws Exception {
        MainActivity main = SongArtworkTest.library(ClipStore.class);
        FragmentActivity editor = openEditor(main);
        saveAs(editor, "Ring Gamma");

        // The saved clip appears as a row titled with the name it was given.
        await(() -> find(main.getWindow().getDecorView(), "Ring Gamma") != null);
        // Picks the ringtone item from the clip's row menu, then confirms in the dialog that
        // opens.
        SongArtworkTest.rowMenu(main, "Ring Gamma", R.string.dlg_ringtone_2);
        SongArtworkTest.dialog(main, CommonDialog.class).findViewById(R.id.dialog_button_ok).performClick();
        await(() -> RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE) != null);
        // The ringtone URI is resolved through the same resolver; for row 50 it reaches
        // ClipStore.query, so column 0 is the clip's file path.
        try (Cursor cursor = main.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(main,
                RingtoneManager.TYPE_RINGTONE), null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(ClipStore.clip.getPath(), cursor.getString(0));
        }
    }

    @Test
    public void endTimeTypedRightBeforeSavingIsTheClipsEnd() throws Exception {
        MainActivity main = SongArtworkTest.library(ClipStore.class);
        FragmentActivity editor = openEditor(main);
        TimeEditText end = editor.findViewById(R.id.audio_editor_end_time);
        // The end time is typed into the focused field and saving follows at once, with no focus
        // change in between.
        end.requestFocus();
        end.setText("00:03.0");
        saveAs(editor, "Short Gamma");

        // Finds the clip by title in set -1. Its duration must be 3000 ms within 100 ms either
        // way, and the assert message shows the actual value.
        Music clip = MusicDatabase.getInstance().getMusicsBySet(-1).stream()
                .filter(m -> "Short Gamma".equals(m.getTitle())).findFirst().get();
        assertTrue(String.valueOf(clip.getDuration()), Math.abs(clip.getDuration() - 3000) < 100);
    }

    /** Opens the audio editor on "Gamma" (6 s long) from its row menu, ready to play. */
    private static FragmentActivity openEditor(MainActivity main) throws Exception {
        // Sets the ignore-60-seconds preference to false, since Gamma is only 6 s long.
        MusicPreferences.getInstance().setIgnore60SecondsMusic(false);
        // Every media source reports a 6000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        SongArtworkTest.rowMenu(main, "Gamma", R.string.audio_editor_title);
        // The menu item starts the editor through an intent; the shadow captured that intent, and
        // the editor is built from it.
        FragmentActivity editor = Robolectric.buildActivity(ActivityAudioEditor.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits for the play button to become enabled before handing the editor back.
        await(() -> editor.findViewById(R.id.audio_editor_play).isEnabled());
        return editor;
    }

    /** Saves the clip under name through the toolbar's save and its dialog. */
    private static void saveAs(FragmentActivity editor, String name) throws Exception {
        // Fires the toolbar's save item directly, then idles so its dialog opens.
        editor.<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(R.id.menu_save, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View save = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The name field is found by its tag, and the button by the save label in upper case, as
        // the dialog shows it.
        save.<EditText>findViewWithTag("dialogEditText").setText(name);
        find(save, editor.getString(R.string.save).toUpperCase()).performClick();
        // Saving finishes the editor, so its finishing marks the end of the save.
        await(editor::isFinishing);
    }
}
