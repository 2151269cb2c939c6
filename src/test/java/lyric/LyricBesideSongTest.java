/*
 * Checks that LyricPlayer.load finds a .lrc file with the same base name next to a song file, and
 * that LyricView draws the line for the time it is given. The tests expect the lyric to arrive
 * later, so each one polls hasLyric, sleeping and idling the main looper up to ten times. lineAt
 * draws the view onto an off-screen canvas and reads Robolectric's record of the text drawn there.
 * The second test loads lyrics into the player screen of MainTestActivity and checks that two
 * clicks show the full lyric container.
 */
package lyric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import audio.mediaplayer.ipod.musicplayer.R;
import util.AppContext;

/** A .lrc file beside the song is found for it, and the line drawn follows the playback position. */
@RunWith(RobolectricTestRunner.class)
public class LyricBesideSongTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sets the time, draws onto a 400 by 400 bitmap, and takes the first text drawn as the current
     * line. It returns null when nothing was drawn.
     */
    private static String lineAt(LyricView view, long position) {
        view.setCurrentTime(position);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        return drawn.getTextHistoryCount() == 0 ? null : drawn.getDrawnTextEvent(0).text.toString();
    }

    @Test
    public void lyricFileNamedAfterTheSongFileIsShownLineByLine() throws Exception {
        // AppContext must be initialised before the lyric is loaded.
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        File song = folder.newFile("track01.mp3");
        Files.write(new File(folder.getRoot(), "track01.lrc").toPath(),
                "[00:01.00]first line\n[00:04.00]second line\n".getBytes(StandardCharsets.UTF_8));
        Music music = new Music(7);
        music.setTitle("A Title");
        music.setPath(song.getAbsolutePath());
        LyricView view = new LyricView(RuntimeEnvironment.getApplication());
        // Measuring and laying out at 400 by 400 gives the view a size, so that draw produces
        // text.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);

        LyricPlayer.load(view, music);
        // Waits at most about 300 ms, ten rounds of 30 ms, letting main-looper work run each
        // round.
        for (int i = 0; i < 10 && !view.hasLyric(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(2, view.getLyric().getLineCount());
        // 1500 ms falls between the stamps at 1000 and 4000 and shows the first line; 4500 ms is
        // past 4000 and shows the second.
        assertEquals("first line", lineAt(view, 1500));
        assertEquals("second line", lineAt(view, 4500));
    }

    @Test
    public void doubleTappingThePlayersLyricsOpensTheFullLyricPage() throws Exception {
        // The app state is marked ready before the activity is built.
        AppContext.getAppState().setReady(true);
        MainTestActivity activity = Robolectric.buildActivity(MainTestActivity.class).setup().get();
        File song = folder.newFile("track02.mp3");
        Files.write(new File(folder.getRoot(), "track02.lrc").toPath(),
                "[00:01.00]first line\n".getBytes(StandardCharsets.UTF_8));
        Music music = new Music(8);
        music.setPath(song.getAbsolutePath());
        LyricView lyricView = activity.findViewById(R.id.music_play_lrc);
        LyricPlayer.load(lyricView, music);
        for (int i = 0; i < 10 && !lyricView.hasLyric(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }

        // Two clicks in a row make the double tap.
        lyricView.performClick();
        lyricView.performClick();
        // Runs main-looper tasks due within the next second, including delayed ones.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.music_play_lyric_container).getVisibility());
    }
}
