/*
 * Pulls the first USLT or SYLT lyrics frame out of an audio file's ID3v2 tag and hands its bytes
 * to LyricResults.parse. load calls readLyricFrame, which opens the file and reads the 10-byte
 * header. readSynchsafeSize then gives the tag size, and the frames are walked with readInt32 and
 * isLyricFrame. If no usable frame is found, load returns status 3.
 */
package app.lyric;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import util.Logger;
import util.IoUtils;
import util.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import playback.LyricResults;
import lyrics.LyricText;

public class Id3LyricTask extends LyricTask {
    /**
     * Indexed by the frame body's leading encoding byte, so the order must stay aligned with
     * values 0 to 3 as load uses them.
     */
    private static final String[] TEXT_ENCODINGS =
            {"ISO-8859-1", "UTF-16LE", "UTF-16BE", "UTF-8"};

    private final long mediaId;
    private final String path;

    public Id3LyricTask(long id, String path) {
        this.mediaId = id;
        this.path = path;
    }

    private int readInt32(byte[] bytes, int offset) {
        // Big-endian 32-bit read: bytes 00 00 01 00 give 256.
        return ((bytes[offset] & 0xFF) << 24) + ((bytes[offset + 1] & 0xFF) << 16) +
                ((bytes[offset + 2] & 0xFF) << 8) + (bytes[offset + 3] & 0xFF);
    }

    private int readSynchsafeSize(byte[] bytes) {
        int size = 0;
        if (bytes[0] == 'I' && bytes[1] == 'D' && bytes[2] == '3') {
            // Each of bytes 6 to 9 contributes only its low 7 bits, so 00 00 02 01 gives (2 << 7)
            // + 1 = 257. A header without the ID3 marker yields 0, which the caller treats as
            // failure.
            size = ((bytes[6] & 0x7F) << 21) + ((bytes[7] & 0x7F) << 14) +
                    ((bytes[8] & 0x7F) << 7) +
                    (bytes[9] & 0x7F);
        }

        return size;
    }


    private byte[] readLyricFrame(long id, String path) {
        InputStream stream = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }

            if (file.canRead()) {
                stream = new FileInputStream(path);
            } else {
                // A file that exists but cannot be read directly is opened through MediaStore
                // using the media id instead.
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                ContentResolver cr = AppContext.getInstance().getContext().getContentResolver();
                stream = cr.openInputStream(uri);
            }
            byte[] header = new byte[10];
            stream.read(header);

            int tagSize = readSynchsafeSize(header);
            if (tagSize <= 0) {
                Logger.log("BaseLyricTask", "Read ID3 failed");
                return null;
            }

            byte[] content = new byte[tagSize];
            stream.read(content);

            int offset = 0;
            // Each frame header is a 4-byte ID, a 4-byte size and 2 flag bytes, and size bytes of
            // body follow.
            while (offset < content.length - 4) {
                boolean isLyric = isLyricFrame(content, offset);
                offset += 4;
                int size = readInt32(content, offset);
                // A zero or negative size, as read from zero padding after the last frame, ends
                // the walk.
                if (size < 1) {
                    break;
                }
                offset += 4 + 2;
                if (isLyric) {
                    byte[] buf = new byte[size];
                    System.arraycopy(content, offset, buf, 0, size);
                    return buf;
                } else {
                    offset += size;
                }
            }

        } catch (Exception ex) {
            // Any I/O or copy failure is logged, and the method falls through to return null.
            Logger.error("BaseLyricTask", ex);
        } finally {
            IoUtils.close(stream);
        }

        return null;
    }

    private boolean isLyricFrame(byte[] buf, int offset) {
        return buf[offset] == 'U' && buf[offset + 1] == 'S' &&
                buf[offset + 2] == 'L' && buf[offset + 3] == 'T' ||
                buf[offset] == 'S' && buf[offset + 1] == 'Y' &&
                        buf[offset + 2] == 'L' && buf[offset + 3] == 'T';
    }

    @Override
    public LyricText load() {
        byte[] buf = readLyricFrame(mediaId, path);
        // The first body byte selects the charset: 1 picks UTF-16LE, while values outside 0 to 3,
        // including negative bytes, and bodies of 10 bytes or fewer give status 3.
        if (buf != null && buf.length > 10) {
            byte textEncoding = buf[0];
            if (textEncoding >= 0 && textEncoding <= 3) {
                return LyricResults.parse(buf, TEXT_ENCODINGS[textEncoding]);
            } else {
                return LyricResults.fromStatus(3);
            }
        } else {
            return LyricResults.fromStatus(3);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Id3LyricTask that = (Id3LyricTask) o;
        if (mediaId != that.mediaId) return false;
        return path.equals(that.path);
    }

    @Override
    public int hashCode() {
        // Folds the long id into an int and then mixes in the path hash with 31, matching the two
        // fields equals compares.
        int result = (int) (mediaId ^ (mediaId >>> 32));
        result *= 31;
        result += path.hashCode();
        return result;
    }
}
