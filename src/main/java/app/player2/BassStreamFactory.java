/*
 * Creates a BASS stream handle for a Music by trying a list of decoders in turn, returning the
 * first nonzero handle or 0. The file extension moves one decoder to the front, and a .wma file
 * first needs the platform to offer a WMA MediaCodec decoder. After a decoder fails, the BASS
 * error code decides whether the next one is tried. On scoped storage, for an item with an id
 * whose path cannot be read, only the content decoder goes ahead, using a MediaStore file
 * descriptor.
 */
package app.player2;

import android.content.ContentUris;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSFLAC;
import com.un4seen.bass.BASSOPUS;
import com.un4seen.bass.BASS_APE;

import util.AppContext;
import util.DeviceUtils;
import util.Logger;

import java.io.File;
import java.io.IOException;

public class BassStreamFactory {

    /**
     * preferPosition indexes these array positions: 0 content, 1 APE, 2 FLAC, 3 Opus. Reordering
     * this array therefore changes which decoder each extension prefers.
     */
    private static final Decoder[] DECODERS = new Decoder[]{
        new ContentDecoder(),
        new ApeDecoder(),
        new FlacDecoder(),
        new OpusDecoder()
    };

    /**
     * 解码器工厂，依次尝试各解码器创建 stream
     *
     * @param music        音乐
     * @param offset       offset
     * @param length       长度
     * @param bassFlags    bass flag
     * @return  0表示创建失败，否则表示创建成功
     */
    public static int create(Music music, long offset, long length, int bassFlags) {
        int res = 0;
        Decoder[] decoders;
        String path = music.getPath().toLowerCase();
        int preferPosition = 0;
        // The codec is only a probe and is released right away. If createDecoderByType throws
        // IOException, the whole call returns 0 without trying any decoder; otherwise WMA keeps
        // the default order.
        if (path.endsWith(".wma")) {
            MediaCodec mediaCodec = null;
            try {
                mediaCodec = MediaCodec.createDecoderByType("audio/x-ms-wma");
            } catch (IOException e) {
                Logger.error("BassDecodeCore", e);
                return 0;
            } finally {
                if (mediaCodec != null)
                    mediaCodec.release();
            }
            preferPosition = 0;
        } else if (path.endsWith(".ape")) {
            preferPosition = 1;
        } else if (path.endsWith(".flac")) {
            preferPosition = 2;
        } else if (path.endsWith(".opus")) {
            preferPosition = 3;
        } else {
            preferPosition = 0;
        }
        // 按扩展名把优先的解码器放到最前面，其余保持原顺序
        if (preferPosition != 0) {
            // Example: a .flac path gives preferPosition 2, so the order becomes FLAC, content,
            // APE, Opus.
            decoders = new Decoder[DECODERS.length];
            decoders[0] = DECODERS[preferPosition];
            int fillIndex = 1;
            for (int index = 0; index < DECODERS.length; index++) {
                if (index != preferPosition) {
                    decoders[fillIndex] = DECODERS[index];
                    fillIndex++;
                }
            }
        } else {
            decoders = DECODERS;
        }

        for (Decoder decoder : decoders) {
            if ((res = decoder.decode(music, offset, length, bassFlags)) != 0)
                return res;
            // 可以尝试其他解码器的case
            int errorCode = BASS.BASS_ErrorGetCode();
            // Only these codes move on to the next decoder. For example, a FLAC attempt failing
            // with BASS_ERROR_FILEFORM falls through to the content decoder, while any other code
            // ends the loop.
            if (errorCode == BASS.BASS_ERROR_FILEFORM
                || errorCode == BASS.BASS_ERROR_CODEC
                || errorCode == BASS.BASS_ERROR_FREQ
                || errorCode == BASS.BASS_ERROR_FORMAT
                || errorCode == -1
                || errorCode == BASS.BASS_ERROR_HANDLE) {
                continue;
            }
            // Any other error returns 0 without trying the remaining decoders.
            break;
        }
        return 0;
    }

    private static final class OpusDecoder implements Decoder {
        @Override
        public int decode(Music music, long offset, long length, int bassFlags) {
            // Returns 0 without calling BASS when, under scoped storage, the path of an item with
            // an id is not readable. The FLAC and APE decoders apply the same test.
            if (DeviceUtils.isScopedStorage() && music.hasId()
                && !new File(music.getPath()).canRead())
                return 0;
            return BASSOPUS.BASS_OPUS_StreamCreateFile(music.getPath(), offset, length, bassFlags);
        }
    }

    private static final class FlacDecoder implements Decoder {
        @Override
        public int decode(Music music, long offset, long length, int bassFlags) {
            if (DeviceUtils.isScopedStorage() && music.hasId() && !new File(music.getPath()).canRead())
                return 0;
            return BASSFLAC.BASS_FLAC_StreamCreateFile(music.getPath(), offset, length, bassFlags);
        }
    }

    private static final class ApeDecoder implements Decoder {
        @Override
        public int decode(Music music, long offset, long length, int bassFlags) {
            if (DeviceUtils.isScopedStorage() && music.hasId() && !new File(music.getPath()).canRead())
                return 0;
            return BASS_APE.BASS_APE_StreamCreateFile(music.getPath(), offset, length, bassFlags);
        }
    }

    private static final class ContentDecoder implements Decoder {
        @Override
        public int decode(Music music, long offset, long length, int bassFlags) {
            // For such items the file is opened read-only through the MediaStore external audio
            // URI built from the item id. The descriptor is closed when the try block exits, right
            // after BASS_StreamCreateFile returns, and any exception is logged and gives 0.
            if (DeviceUtils.isScopedStorage() && music.hasId() && !new File(music.getPath()).canRead()) {
                Uri uri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId());
                try (ParcelFileDescriptor pfd = AppContext.getInstance().getContext().getContentResolver().openFileDescriptor(uri, "r")) {
                    return BASS.BASS_StreamCreateFile(pfd, offset, length, bassFlags);
                } catch (Exception e) {
                    Logger.error("SoundPlayer", e);
                    return 0;
                }
            }
            return BASS.BASS_StreamCreateFile(music.getPath(), offset, length, bassFlags);
        }
    }

    /**
     * Returns a BASS stream handle, or 0 on failure; after a 0, create() reads BASS_ErrorGetCode
     * to decide whether to continue.
     */
    public interface Decoder {
        int decode(Music music, long offset, long length, int bassFlags);
    }

}
