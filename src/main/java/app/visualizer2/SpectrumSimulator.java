/*
 * Produces fake visualizer data from a singleton. While it has listeners, it fills a 513-byte
 * buffer every 100 ms on its Handler and passes that same array to each listener. Adding a
 * listener restarts the tick immediately, and removing the last one stops it.
 */
package app.visualizer2;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SpectrumSimulator {

    private static SpectrumSimulator instance;

    private List<DataListener> listeners = new ArrayList<>();
    /**
     * A Handler created without a Looper binds to the thread that first builds the singleton. That
     * thread needs a looper, and all ticks and listener calls run on it.
     */
    private Handler handler = new Handler();
    private Random random = new Random();
    /**
     * The one array is overwritten on every tick, so a listener must copy any data it keeps.
     */
    private byte[] buffer = new byte[0x201];

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            byte[] data = generateData();
            for (DataListener listener : SpectrumSimulator.this.listeners) {
                if (listener != null) listener.onData(data);
            }
            handler.postDelayed(tickRunnable, 100);
        }
    };

    public static SpectrumSimulator getInstance() {
        synchronized (SpectrumSimulator.class) {
            if (instance == null) {
                instance = new SpectrumSimulator();
            }
            return instance;
        }
    }

    private SpectrumSimulator() {
    }

    // 随机长度的噪声段与静音段交替
    private byte[] generateData() {
        // Runs of random length 0 to 19 alternate by the parity of offset, starting with noise and
        // then switching to silence. A starting length of 0 ends the first run after one byte.
        // Noise bytes lie between -64 and 63 ((0 - 128) / 2 to (254 - 128) / 2).
        int next = random.nextInt(20);
        int offset = 0;
        for (int i = 0; i < buffer.length; i++) {
            if (offset % 2 == 0) {
                buffer[i] = (byte) ((random.nextInt(255) - 128) / 2);
            } else {
                buffer[i] = 0;
            }
            next--;
            if (next <= 0) {
                next = random.nextInt(20);
                offset++;
            }
        }
        return buffer;
    }

    public interface DataListener {
        void onData(byte[] data);
    }

    public void addListener(DataListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
        if (!listeners.isEmpty()) {
            // Removing any pending tick before posting keeps exactly one tick chain running, even
            // when a listener is added twice.
            handler.removeCallbacks(tickRunnable);
            handler.post(tickRunnable);
        }
    }

    public void removeListener(DataListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            handler.removeCallbacks(tickRunnable);
        }
    }
}
