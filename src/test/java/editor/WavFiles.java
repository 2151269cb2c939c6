/*
 * Writes a PCM WAV with a 44-byte header, made of a RIFF header, a 16-byte fmt chunk and a data
 * chunk, followed by interleaved samples. DataOutputStream writes big-endian, so every multi-byte
 * field passes through reverseBytes to come out in WAV's little-endian order.
 */
package editor;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes small 16-bit PCM WAV files for the tests; sample i of channel c holds i * 2 + c. */
public final class WavFiles {
    private WavFiles() {
    }

    public static File write(File file, int sampleRate, int channels, int samplesPerChannel) throws IOException {
        // For example, 5000 samples on 2 channels at 2 bytes each give 20000 data bytes.
        int dataSize = samplesPerChannel * channels * 2;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // The RIFF size counts everything after its own 8 bytes: the remaining 36 header bytes
            // plus the data.
            out.writeInt(Integer.reverseBytes(36 + dataSize));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) channels));
            out.writeInt(Integer.reverseBytes(sampleRate));
            // Byte rate is sample rate times block size; 8000 * 2 * 2 = 32000.
            out.writeInt(Integer.reverseBytes(sampleRate * channels * 2));
            out.writeShort(Short.reverseBytes((short) (channels * 2)));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataSize));
            for (int i = 0; i < samplesPerChannel; i++) {
                for (int c = 0; c < channels; c++) {
                    // The short cast wraps once i * 2 + c passes 32767, which is above sample
                    // 16383; the tests stay below that.
                    out.writeShort(Short.reverseBytes((short) (i * 2 + c)));
                }
            }
        }
        return file;
    }
}
