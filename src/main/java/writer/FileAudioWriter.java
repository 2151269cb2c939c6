/*
 * write turns the clip's path into a File, creates any missing parent folders, then streams
 * writeWav's header and samples into a buffered stream on that file.
 */
package writer;

import com.prisario.music.entity.Music;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the clip to the clip's own file path, making its folder when needed.
 */
public class FileAudioWriter extends AudioWriter {
    private final Music clip;

    public FileAudioWriter(Music clip) {
        this.clip = clip;
    }

    @Override
    public boolean write(short[] samples, int offset, int count, int sampleRate, int channels) throws IOException {
        File file = new File(clip.getPath());
        File parent = file.getParentFile();
        // A failed mkdirs returns false instead of throwing; a path with no parent folder skips
        // the creation step.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // The stream is closed even when writeWav throws, and that IOException reaches the caller.
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            writeWav(out, samples, offset, count, sampleRate, channels);
        }
        return true;
    }
}
