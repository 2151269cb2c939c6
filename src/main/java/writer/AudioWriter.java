package writer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a clip of 16-bit PCM samples, interleaved by channel, as a WAV file to where its
 * subclass puts it.
 */
public abstract class AudioWriter {

    public abstract boolean write(short[] samples, int offset, int count, int sampleRate, int channels) throws IOException;

    /** A 44-byte RIFF/WAVE header for 16-bit PCM, then the samples in little-endian order. */
    protected static void writeWav(OutputStream out, short[] samples, int offset, int count, int sampleRate, int channels) throws IOException {
        int dataSize = count * 2;
        DataOutputStream data = new DataOutputStream(out);
        data.writeBytes("RIFF");
        data.writeInt(Integer.reverseBytes(36 + dataSize));
        data.writeBytes("WAVEfmt ");
        data.writeInt(Integer.reverseBytes(16));
        data.writeShort(Short.reverseBytes((short) 1));
        data.writeShort(Short.reverseBytes((short) channels));
        data.writeInt(Integer.reverseBytes(sampleRate));
        data.writeInt(Integer.reverseBytes(sampleRate * channels * 2));
        data.writeShort(Short.reverseBytes((short) (channels * 2)));
        data.writeShort(Short.reverseBytes((short) 16));
        data.writeBytes("data");
        data.writeInt(Integer.reverseBytes(dataSize));
        byte[] bytes = new byte[dataSize];
        for (int i = 0; i < count; i++) {
            short s = samples[offset + i];
            bytes[i * 2] = (byte) s;
            bytes[i * 2 + 1] = (byte) (s >> 8);
        }
        data.write(bytes);
        data.flush();
    }
}
