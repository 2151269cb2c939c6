/*
 * Runs a Timer that schedules FftTask every 100 ms, but only while the visualizer is enabled, an
 * audio session is set and at least one listener is registered. update() checks these conditions
 * after every change and starts or stops the timer. FftTask is given the main-looper handler,
 * which passes what-0 messages carrying FftData to every listener on the main thread. Listeners
 * get onActiveChanged(true) or onActiveChanged(false) each time the timer is actually created or
 * cancelled.
 */
package app.audio.effect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.visualizer.FftData;
import app.visualizer.FftTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class VisualizerTimer {

    private static Timer timer;
    private static int audioSession;
    private static boolean enabled;
    private static List<VisualizerListener> listeners = new ArrayList<>();

    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages still queued after stopTimer are dropped, because timer is already null by
            // then.
            if (timer == null) {
                return;
            }
            if (msg.what == 0) {
                FftData data = (FftData) msg.obj;
                for (VisualizerListener listener : listeners) {
                    listener.onDataAvailable(data.getMagnitudes(), data.getWaveform());
                }
            }
        }
    };

    public interface VisualizerListener {
        void onDataAvailable(float[] magnitudes, float[] waveform);

        void onActiveChanged(boolean active);
    }

    public static void addListener(VisualizerListener listener) {
        // Adding a listener twice is ignored, but update still runs.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        update();
    }

    private static void update() {
        if (!enabled || audioSession == 0 || listeners.isEmpty()) {
            stopTimer();
        } else {
            startTimer();
        }
    }

    public static void removeListener(VisualizerListener listener) {
        listeners.remove(listener);
        update();
    }

    public static void setEnabled(boolean enabled) {
        VisualizerTimer.enabled = enabled;
        update();
    }

    public static void setAudioSession(int session) {
        if (session != audioSession) {
            // The session change cancels the current timer first; startTimer only creates a timer
            // when none exists, so without this step the old session would keep being sampled.
            stopTimer();
        }
        audioSession = session;
        update();
    }

    private static void startTimer() {
        synchronized (VisualizerTimer.class) {
            if (timer == null) {
                timer = new Timer("VisualizerTimer");
                // The first run is immediate, and later runs come every 100 ms.
                timer.schedule(new FftTask(handler, audioSession), 0, 100);

                for (VisualizerListener listener : listeners) {
                    listener.onActiveChanged(true);
                }
            }
        }
    }

    private static void stopTimer() {
        synchronized (VisualizerTimer.class) {
            if (timer != null) {
                // Setting timer to null is also what makes the handler ignore late messages.
                timer.cancel();
                timer = null;

                for (VisualizerListener listener : listeners) {
                    listener.onActiveChanged(false);
                }
            }
        }
    }
}
