/*
 * Builds a stereo or mono 16-bit WAV in a temporary folder with WavFiles and opens it as a
 * SoundFile through a Music that carries only its path. It then checks that writeClip, given a
 * FileAudioWriter and a frame range, writes a WAV whose header fields and samples match the chosen
 * frames. The header is read little-endian at the fixed offsets of a 44-byte WAV header. Other
 * tests cover a range running past the end, a reversed range, and files that cannot be opened or
 * are not audio.
 */
package editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prisario.music.entity.Music;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import writer.FileAudioWriter;

/** The audio editor's job: read a file's samples and write the chosen frames as a WAV file. */
@RunWith(RobolectricTestRunner.class)
public class SoundFileClipTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Wraps a file as a Music that holds nothing but its absolute path, which is all that
     * SoundFile.create and FileAudioWriter receive in these tests.
     */
    private static Music musicAt(File file) {
        Music music = new Music();
        music.setPath(file.getAbsolutePath());
        return music;
    }

    @Test
    public void writesTheCutRangeAsAValidWav() throws Exception {
        File source = WavFiles.write(folder.newFile("song.wav"), 8000, 2, 5000);
        SoundFile soundFile = SoundFile.create(musicAt(source));
        assertNotNull(soundFile);
        // 5000 samples make four full frames of 1024 and a short fifth one
        assertEquals(5, soundFile.getNumFrames());

        // The cuts folder is never made by the test, so the write itself has to create it for the
        // read below to find the file.
        File clipFile = new File(folder.getRoot(), "cuts/song_cut.wav");
        // Frames 1 to 2 are taken inclusively: two frames of 1024 samples, starting at sample 1024
        // and ending at sample 3071.
        assertTrue(soundFile.writeClip(new FileAudioWriter(musicAt(clipFile)), 1, 2));

        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(clipFile.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        byte[] tag = new byte[4];
        wav.get(0, tag);
        assertArrayEquals("RIFF".getBytes(), tag);
        wav.get(8, tag);
        assertArrayEquals("WAVE".getBytes(), tag);
        // Offset 22 holds the channel count, 24 the sample rate, 40 the data size, and 4 the RIFF
        // size, which is the data size plus 36.
        assertEquals(2, wav.getShort(22));
        assertEquals(8000, wav.getInt(24));
        int frames = 2 * 1024;
        // 2048 frames times 2 channels times 2 bytes gives 8192 data bytes.
        assertEquals(frames * 2 * 2, wav.getInt(40));
        assertEquals(wav.getInt(40) + 36, wav.getInt(4));
        // The whole file is 44 + 8192 = 8236 bytes, so nothing follows the data chunk.
        assertEquals(44 + frames * 4, wav.capacity());
        // first sample of the clip is sample 1024 of the source, left then right channel
        assertEquals(1024 * 2, wav.getShort(44));
        assertEquals(1024 * 2 + 1, wav.getShort(46));
        // The last two bytes are the right channel of sample 3071, holding 3071 * 2 + 1 = 6143.
        assertEquals((3 * 1024 - 1) * 2 + 1, wav.getShort(44 + frames * 4 - 2));

        // the written clip reads back as a sound file of its own
        assertEquals(2, SoundFile.create(musicAt(clipFile)).getNumFrames());
    }

    @Test
    public void aRangeRunningPastTheEndIsCutAtTheEnd() throws Exception {
        // A mono source of 1500 samples has frame 0 (samples 0 to 1023) and a short frame 1
        // (samples 1024 to 1499).
        File source = WavFiles.write(folder.newFile("short.wav"), 8000, 1, 1500);
        SoundFile soundFile = SoundFile.create(musicAt(source));
        File clipFile = new File(folder.getRoot(), "tail.wav");
        assertTrue(soundFile.writeClip(new FileAudioWriter(musicAt(clipFile)), 1, 10));
        // Only frame 1 exists past frame 0, so the clip holds 476 samples: 44 + 476 * 2 = 996
        // bytes.
        assertEquals(44 + (1500 - 1024) * 2, clipFile.length());
        // A start frame after the end frame writes nothing and returns false.
        assertFalse(soundFile.writeClip(new FileAudioWriter(musicAt(clipFile)), 2, 1));
    }

    @Test
    public void unreadableOrUnsupportedFilesGiveNoSoundFile() throws Exception {
        assertNull(SoundFile.create(musicAt(new File(folder.getRoot(), "missing.mp3"))));
        assertNull(SoundFile.create(musicAt(folder.newFile("notes.txt"))));
        // The extension check ignores case, since "MP3" in capitals is accepted.
        assertTrue(SoundFile.isSupported("MP3"));
        assertFalse(SoundFile.isSupported("txt"));
    }
}
