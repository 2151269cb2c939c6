/*
 * Checks how lyrics are read from an .lrc path by LyricResults.fromPath and from an MP3's ID3v2
 * USLT frame by Id3LyricTask, and how LyricText maps a time to a line. As these tests expect,
 * status 0 marks timed lyrics, 5 marks plain text and 2 marks a missing file. The ID3 tests build
 * a minimal tag by hand: a 10-byte header with a 7-bits-per-byte size, one USLT frame, then zero
 * padding or other bytes.
 */
package playback;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import app.lyric.Id3LyricTask;
import lyrics.LyricText;

@RunWith(RobolectricTestRunner.class)
public class LyricResultsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the bytes to a new file in the temporary folder and returns its path.
     */
    private String write(String name, byte[] bytes) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file.getPath();
    }

    /**
     * Every call uses the name song.lrc, and newFile throws if the file already exists, so each
     * test calls this once.
     */
    private String lrc(String text) throws Exception {
        return write("song.lrc", text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Finds the index of the line in effect at the given time and returns that line's text.
     */
    private String textAt(LyricText lyric, long time) {
        return lyric.getLine(lyric.findLineIndex(time)).getText();
    }

    @Test
    public void lrcFileGivesTimedLinesAndTheLineAtAPosition() throws Exception {
        // The ti tag gives no line, and the lines are ordered by time. The line with two stamps
        // counts twice: 1000 first, 3500, 5000 third, 7000, which makes four lines.
        LyricText lyric = LyricResults.fromPath(lrc(
                "[ti:Song]\n[00:05.00]third\n[00:01.00]first\n[00:03.50][00:07]second and fourth\n"));
        assertEquals(0, lyric.getStatus());
        assertEquals(4, lyric.getLineCount());
        assertEquals(1000, lyric.getLine(0).getBeginTime());
        // 3499 is just before 3500 and still shows the first line; 6999 is just before 7000 and
        // shows third. 60000 is past the last stamp and shows the last line.
        assertEquals("first", textAt(lyric, 3499));
        assertEquals("second and fourth", textAt(lyric, 3500));
        assertEquals("third", textAt(lyric, 6999));
        assertEquals("second and fourth", textAt(lyric, 60000));
    }

    @Test
    public void offsetTagShowsLinesEarlier() throws Exception {
        // The offset is subtracted from each stamp: 3000 - 500 = 2500.
        LyricText lyric = LyricResults.fromPath(lrc("[offset:500]\n[00:01.00]a\n[00:03.00]b\n"));
        assertEquals(2500, lyric.getLine(1).getBeginTime());
        assertEquals("a", textAt(lyric, 2499));
        assertEquals("b", textAt(lyric, 2500));
    }

    @Test
    public void untimedTextAndMissingFilesHaveTheirStatus() throws Exception {
        // Without timestamps the status is 5, and the two text lines come back as a single line.
        LyricText plain = LyricResults.fromPath(lrc("just words\nmore words\n"));
        assertEquals(5, plain.getStatus());
        assertEquals(1, plain.getLineCount());
        assertEquals(2, LyricResults.fromPath(folder.getRoot() + "/none.lrc").getStatus());
    }

    @Test
    public void id3LyricFrameIsReadPastItsLanguageAndDescriptor() throws Exception {
        byte[] text = "[00:02.00]hello\n[00:04.00]world".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The USLT body is a text-encoding byte, a three-letter language, a descriptor ending in a
        // zero byte, then the lyric text.
        body.write(3);
        body.write("eng".getBytes(StandardCharsets.US_ASCII));
        body.write("desc".getBytes(StandardCharsets.US_ASCII));
        body.write(0);
        body.write(text);
        byte[] frameBody = body.toByteArray();
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        // The size counts the 10-byte frame header, the frame body and ten more bytes.
        int size = 10 + frameBody.length + 10;
        // Each size byte carries 7 bits and only the lower two are used, so sizes below 16384 fit.
        // For example, 300 gives 300 >> 7 = 2 and 300 & 0x7F = 44.
        tag.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (size >> 7 & 0x7F), (byte) (size & 0x7F)});
        tag.write("USLT".getBytes(StandardCharsets.US_ASCII));
        // The frame size is four big-endian bytes, of which only the lower two are non-zero,
        // followed by two zero flag bytes.
        tag.write(new byte[]{0, 0, (byte) (frameBody.length >> 8), (byte) frameBody.length, 0, 0});
        tag.write(frameBody);
        // Zero padding follows the frame.
        tag.write(new byte[64]);
        String path = write("song.mp3", tag.toByteArray());

        LyricText lyric = new Id3LyricTask(1, path).load();
        assertEquals(0, lyric.getStatus());
        // 4000 ms is the second stamp, so the text read past the descriptor is timed correctly.
        assertEquals("world", textAt(lyric, 4000));
    }

    @Test
    public void id3LyricFrameLastInATagWithoutPaddingIsRead() throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(3);
        body.write("eng".getBytes(StandardCharsets.US_ASCII));
        // This frame has an empty descriptor: only its closing zero byte.
        body.write(0);
        body.write("[00:02.00]hello\n[00:04.00]world".getBytes(StandardCharsets.UTF_8));
        byte[] frameBody = body.toByteArray();
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        // The tag size counts the frames only, not the 10-byte header.
        int size = 10 + frameBody.length;
        tag.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (size >> 7 & 0x7F), (byte) (size & 0x7F)});
        tag.write("USLT".getBytes(StandardCharsets.US_ASCII));
        tag.write(new byte[]{0, 0, (byte) (frameBody.length >> 8), (byte) frameBody.length, 0, 0});
        tag.write(frameBody);
        // Non-zero bytes start right where the tag size ends, so there is no zero padding after
        // the frame.
        tag.write(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64});
        String path = write("song.mp3", tag.toByteArray());

        LyricText lyric = new Id3LyricTask(1, path).load();
        assertEquals(0, lyric.getStatus());
        assertEquals("hello", textAt(lyric, 2000));
    }
}
