package app.visualizer;

/**
 * The FFT of 8-bit samples in the byte layout of android.media.audiofx.Visualizer.getFft: byte 0
 * is the real part of bin 0, byte 1 that of bin n/2, then the real and imaginary parts of bins 1
 * to n/2 - 1. A full-scale sine gives its own amplitude in its bin.
 */
public final class FftUtil {
    private FftUtil() {
    }

    /** in.length must be a power of two; out has the same length. */
    public static void fft(byte[] out, byte[] in) {
        int n = in.length;
        double[] re = new double[n];
        double[] im = new double[n];
        for (int i = 0, j = 0; i < n; i++) {
            re[j] = in[i];
            // bit-reversed order
            int bit = n >> 1;
            while (bit > 0 && (j & bit) != 0) {
                j ^= bit;
                bit >>= 1;
            }
            j |= bit;
        }
        for (int size = 2; size <= n; size <<= 1) {
            double angle = -2 * Math.PI / size;
            for (int start = 0; start < n; start += size) {
                for (int k = 0; k < size / 2; k++) {
                    double wr = Math.cos(angle * k);
                    double wi = Math.sin(angle * k);
                    int a = start + k;
                    int b = a + size / 2;
                    double tr = re[b] * wr - im[b] * wi;
                    double ti = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - tr;
                    im[b] = im[a] - ti;
                    re[a] += tr;
                    im[a] += ti;
                }
            }
        }
        double scale = 2.0 / n;
        out[0] = clamp(re[0] / n);
        out[1] = clamp(re[n / 2] / n);
        for (int k = 1; k < n / 2; k++) {
            out[2 * k] = clamp(re[k] * scale);
            out[2 * k + 1] = clamp(im[k] * scale);
        }
    }

    private static byte clamp(double value) {
        return (byte) Math.max(-128, Math.min(127, Math.round(value)));
    }

    /** The bin's magnitude as a share of full scale, 0..1. */
    public static float magnitude(byte re, byte im) {
        return Math.min(1f, (float) Math.hypot(re, im) / 128f);
    }

    /** Replaces each value by the mean of the values within radius of it. */
    public static void smooth(float[] data, int radius) {
        float[] copy = data.clone();
        for (int i = 0; i < data.length; i++) {
            int from = Math.max(0, i - radius);
            int to = Math.min(data.length - 1, i + radius);
            float sum = 0;
            for (int j = from; j <= to; j++) {
                sum += copy[j];
            }
            data[i] = sum / (to - from + 1);
        }
    }
}
