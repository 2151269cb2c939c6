/*
 * Decodes a whole supported file to one array of interleaved 16-bit samples and works out one gain
 * per frame for the wave view. create checks the path and extension, reads plain 16-bit PCM WAV
 * data itself and passes any other file, or a WAV it cannot read that way, to decode, which runs
 * the first audio track through a MediaCodec decoder. writeClip turns frame numbers back into
 * sample offsets and hands that slice to an AudioWriter.
 */
package editor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.prisario.music.entity.Music;

import util.Logger;

import writer.AudioWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Locale;

/**
 * A whole audio file decoded to 16-bit PCM, for the editor's wave view and for writing a cut
 * range. WAV files are read directly; other formats go through MediaExtractor and MediaCodec.
 * A frame is SAMPLES_PER_FRAME samples per channel; each frame has one gain for the wave view.
 */
public class SoundFile {
    private static final int SAMPLES_PER_FRAME = 1024;
    /**
     * Extensions are compared in lower case; create refuses any other file before reading it.
     */
    private static final String[] SUPPORTED = {"mp3", "wav", "m4a", "aac", "ogg", "flac", "3gp", "amr", "opus"};

    private final String extension;
    private final int sampleRate;
    private final int channels;
    /** Interleaved by channel. */
    private final short[] samples;
    private final int[] frameGains;

    private SoundFile(String extension, int sampleRate, int channels, short[] samples) {
        this.extension = extension;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.samples = samples;
        // Each frame spans SAMPLES_PER_FRAME samples of every channel, and the count rounds up so
        // a trailing partial frame still gets a gain: 2500 samples per channel make 3 frames, the
        // last holding 452 per channel.
        int perChannel = samples.length / channels;
        frameGains = new int[(perChannel + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME];
        for (int frame = 0; frame < frameGains.length; frame++) {
            // max collects the frame's largest absolute sample over all channels; the square root
            // below turns a peak of 32767 into 255 and a peak of 2048 into 64.
            int max = 0;
            int end = Math.min(samples.length, (frame + 1) * SAMPLES_PER_FRAME * channels);
            for (int i = frame * SAMPLES_PER_FRAME * channels; i < end; i++) {
                max = Math.max(max, Math.abs(samples[i]));
            }
            // 0..255, the square root so quiet passages still show
            frameGains[frame] = (int) Math.sqrt(max * 2.0);
        }
    }

    public static boolean isSupported(String extension) {
        return extension != null && Arrays.asList(SUPPORTED).contains(extension.toLowerCase(Locale.ROOT));
    }

    /** Returns null when the file can't be read or decoded. */
    public static SoundFile create(Music music) {
        String path = music.getPath();
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        // A path with no dot gives an empty extension, which isSupported rejects.
        String extension = dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (!isSupported(extension)) {
            return null;
        }
        try {
            // Any exception in either reader, codec errors included, ends up as null rather than
            // reaching the caller.
            return "wav".equals(extension) ? readWav(path) : decode(path, extension);
        } catch (Exception e) {
            Logger.e("SoundFile", e);
            return null;
        }
    }

    /** 16-bit PCM WAV only; other encodings go through the codec path. */
    private static SoundFile readWav(String path) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] header = new byte[12];
            in.readFully(header);
            // A file without the RIFF and WAVE markers goes to the decoder instead, which may
            // still read it.
            if (!"RIFF".equals(new String(header, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(header, 8, 4, "US-ASCII"))) {
                return decode(path, "wav");
            }
            int channels = 0, rate = 0, bits = 0;
            while (true) {
                byte[] id = new byte[4];
                in.readFully(id);
                // RIFF sizes are little-endian while DataInputStream reads big-endian, hence the
                // byte reversal.
                int size = Integer.reverseBytes(in.readInt());
                String chunk = new String(id, "US-ASCII");
                if ("fmt ".equals(chunk)) {
                    byte[] fmt = new byte[size];
                    in.readFully(fmt);
                    ByteBuffer b = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                    // Format tag 1 is integer PCM; any other encoding goes to the codec path.
                    if (b.getShort(0) != 1) {
                        return decode(path, "wav");
                    }
                    channels = b.getShort(2);
                    rate = b.getInt(4);
                    bits = b.getShort(14);
                } else if ("data".equals(chunk)) {
                    // A data chunk met before any fmt chunk leaves bits at 0, so that file also
                    // goes to the codec path.
                    if (bits != 16 || channels <= 0) {
                        return decode(path, "wav");
                    }
                    byte[] data = new byte[size];
                    in.readFully(data);
                    short[] pcm = new short[size / 2];
                    ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
                    return new SoundFile("wav", rate, channels, pcm);
                } else {
                    // RIFF chunks are padded to an even length, so an odd size skips one extra
                    // byte.
                    in.skipBytes(size + (size & 1));
                }
            }
        }
    }

    private static SoundFile decode(String path, String extension) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            // Only the first audio track is decoded; a file with none yields null.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) {
                return null;
            }
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    // Waits up to 10 ms, as the timeout is in microseconds; a negative index means
                    // no buffer was free, and input is tried again on the next pass.
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                        if (size < 0) {
                            // An empty buffer flagged end-of-stream makes the decoder flush; the
                            // loop then runs until an output buffer carries the same flag.
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    // The decoder's real output can differ from what the container stated, so
                    // these values replace the track's.
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    rate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                } else if (out >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(out);
                    byte[] chunk = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(chunk);
                    pcm.write(chunk);
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            byte[] bytes = pcm.toByteArray();
            short[] samples = new short[bytes.length / 2];
            // Decoder output is 16-bit PCM in the platform's byte order, unlike the little-endian
            // WAV path.
            ShortBuffer shorts = ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).asShortBuffer();
            shorts.get(samples);
            return new SoundFile(extension, rate, channels, samples);
        } finally {
            // Runs on every exit, early null returns and exceptions included, so the codec and
            // extractor are always released.
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    /** For example "MP3, 44100 Hz, 2 ch, 3:25". */
    public String getInfo() {
        // Whole seconds, truncated: 9,041,760 stereo samples at 44100 Hz give 102 s, shown as
        // 1:42.
        int seconds = samples.length / channels / sampleRate;
        return String.format(Locale.ROOT, "%s, %d Hz, %d ch, %d:%02d", extension.toUpperCase(Locale.ROOT), sampleRate, channels, seconds / 60, seconds % 60);
    }

    /** The MIME type of the files that writeClip writes. */
    public String getFormat() {
        return "audio/wav";
    }

    public int getNumFrames() {
        return frameGains.length;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    /** Writes numFrames frames from startFrame, cut at the end of the file. */
    public boolean writeClip(AudioWriter writer, int startFrame, int numFrames) throws IOException {
        // Frame numbers become sample offsets: startFrame 10 in stereo starts at 10 × 1024 × 2 =
        // 20480. A negative startFrame counts as 0.
        int start = Math.max(0, startFrame) * SAMPLES_PER_FRAME * channels;
        if (start >= samples.length) {
            return false;
        }
        // The count is cut to what remains, so a range running past the end writes only the tail.
        int count = Math.min(numFrames * SAMPLES_PER_FRAME * channels, samples.length - start);
        return writer.write(samples, start, count, sampleRate, channels);
    }
}
