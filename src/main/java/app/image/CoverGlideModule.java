/*
 * Glide gains two routes: an audio file path is matched by extension, keyed by path, size and
 * modified time, and read for the picture embedded in its tags, whose bytes Glide's own decoders
 * turn into a Bitmap. A Bitmap can then be turned into an AlbumArt for requests that ask for that
 * type.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.Locale;

import artwork.AlbumArt;

/**
 * Registered in the manifest. Teaches Glide the app's covers: an audio file's path loads the
 * picture embedded in its tags, and a Bitmap can be taken as an AlbumArt (bitmap and palette) for
 * the notification and widget targets.
 */
public class CoverGlideModule implements GlideModule {
    /**
     * Matched against the end of the lower-cased path, so a path without one of these endings is
     * left to Glide's other String loaders.
     */
    private static final String[] AUDIO_EXTENSIONS = {
            ".mp3", ".m4a", ".aac", ".flac", ".ogg", ".oga", ".opus", ".wav", ".wma", ".ape", ".amr", ".aiff", ".mka"};

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Prepend puts this loader ahead of Glide's built-in String loaders, so an audio path is
        // read for its tags before being tried as a plain image file or URI.
        registry.prepend(String.class, ByteBuffer.class, new EmbeddedArtLoader.Factory());
        registry.register(Bitmap.class, AlbumArt.class, new AlbumArtTranscoder());
    }

    static boolean isAudioPath(String path) {
        // Locale.ROOT keeps the lower-casing independent of the device language, so
        // "/music/SONG.MP3" becomes "/music/song.mp3" and matches ".mp3" everywhere.
        String lower = path.toLowerCase(Locale.ROOT);
        for (String ext : AUDIO_EXTENSIONS) {
            if (lower.endsWith(ext)) return true;
        }
        return false;
    }

    /** The picture in an audio file's tags; the file's size and date are part of the cache key. */
    static class EmbeddedArtLoader implements ModelLoader<String, ByteBuffer> {

        @Override
        public LoadData<ByteBuffer> buildLoadData(@NonNull String path, int width, int height, @NonNull Options options) {
            // A missing file gives length and time 0, so its key stays stable until the file
            // appears.
            File file = new File(path);
            // For "/a.mp3" of 5120 bytes the key is "/a.mp3|5120|" plus its modified time;
            // re-tagging changes size or time, so an old cached picture is not reused.
            return new LoadData<>(new ObjectKey(path + "|" + file.length() + "|" + file.lastModified()), new Fetcher(path));
        }

        @Override
        public boolean handles(@NonNull String path) {
            return isAudioPath(path);
        }

        static class Factory implements ModelLoaderFactory<String, ByteBuffer> {
            @NonNull
            @Override
            public ModelLoader<String, ByteBuffer> build(@NonNull MultiModelLoaderFactory multiFactory) {
                return new EmbeddedArtLoader();
            }

            @Override
            public void teardown() {
            }
        }
    }

    static class Fetcher implements DataFetcher<ByteBuffer> {
        private final String path;

        Fetcher(String path) {
            this.path = path;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super ByteBuffer> callback) {
            // Runs synchronously on Glide's worker thread; cancel does nothing, so a started read
            // always finishes.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                byte[] picture = retriever.getEmbeddedPicture();
                // A file with no picture is reported as a failure, so the request shows its error
                // or fallback drawable.
                if (picture == null) {
                    callback.onLoadFailed(new FileNotFoundException("No embedded picture in " + path));
                } else {
                    callback.onDataReady(ByteBuffer.wrap(picture));
                }
            } catch (RuntimeException e) {
                callback.onLoadFailed(e);
            } finally {
                try {
                    // Release always runs, even after a failure; errors from it are dropped so
                    // they cannot replace the callback already sent.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // Glide's cache strategies use this to decide whether to keep the fetched bytes or
            // only the decoded result on disk.
            return DataSource.LOCAL;
        }
    }

    static class AlbumArtTranscoder implements ResourceTranscoder<Bitmap, AlbumArt> {
        @Override
        public Resource<AlbumArt> transcode(@NonNull Resource<Bitmap> toTranscode, @NonNull Options options) {
            return new SimpleResource<>(AlbumArt.from(toTranscode.get()));
        }
    }
}
