/*
 * Tests cover-art loading under Robolectric. EmbeddedArtLoader accepts an audio path even with an
 * upper-case .MP3 extension and rejects video and image paths. Its Glide source key changes when
 * the file's content is rewritten. The manifest-built Glide registry offers it for an .mp3 model.
 * CoverLoader.getModel chooses among a set's cover song, album art URI and chosen picture.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.prisario.music.entity.MusicSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CoverGlideModuleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A new loader is built for each call, so two equal keys for one path come from the file
     * itself and not from shared loader state.
     */
    private Key keyOf(String path) {
        return new CoverGlideModule.EmbeddedArtLoader().buildLoadData(path, 100, 100, new Options()).sourceKey;
    }

    @Test
    public void audioCoverKeyChangesWhenTheFileIsRewritten() throws Exception {
        File song = folder.newFile("Song.MP3");
        CoverGlideModule.EmbeddedArtLoader loader = new CoverGlideModule.EmbeddedArtLoader();
        assertTrue(loader.handles(song.getPath()));
        assertFalse(loader.handles(folder.getRoot() + "/clip.mp4"));
        assertFalse(loader.handles(folder.getRoot() + "/cover.jpg"));

        Key before = keyOf(song.getPath());
        assertEquals(before, keyOf(song.getPath()));
        // Rewriting the empty file with three bytes must give a different key, so Glide's cache
        // cannot return art made from the earlier contents.
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[]{1, 2, 3});
        }
        assertNotEquals(before, keyOf(song.getPath()));
    }

    @Test
    public void manifestRegistersTheAudioCoverLoaderWithGlide() {
        boolean found = false;
        for (Object loader : Glide.get(RuntimeEnvironment.getApplication()).getRegistry()
                .getModelLoaders("/music/song.mp3")) {
            found |= loader instanceof CoverGlideModule.EmbeddedArtLoader;
        }
        assertTrue(found);
    }

    @Test
    public void chosenSetPictureWinsOverAlbumArtAndCoverSong() {
        // Each setter adds a higher-priority source. The cover song alone gives its own path,
        // album id 7 switches to the albumart content URI ending in 7, and a net path then
        // overrides both.
        MusicSet set = new MusicSet(3, "Album", 2);
        set.setCover("/music/a.mp3");
        assertEquals("/music/a.mp3", CoverLoader.getModel(set));
        set.setAlbumId(7);
        assertEquals("content://media/external/audio/albumart/7", String.valueOf(CoverLoader.getModel(set)));
        set.setAlbumNetPath("/data/artwork/a.jpg");
        assertEquals("/data/artwork/a.jpg", CoverLoader.getModel(set));
    }
}
