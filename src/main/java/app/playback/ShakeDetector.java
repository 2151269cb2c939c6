/*
 * Singleton accelerometer listener that skips to the next track when the phone is shaken during
 * playback. start registers with the sensor manager once and resets the baseline; each event that
 * comes at least 70 ms after the last one used is compared with it, and the size of the change per
 * elapsed millisecond, scaled by 10000, is checked against a threshold that setSensitivity derives
 * from the stored shake level.
 */
package app.playback;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.ui.util.MusicPreferences;
import util.AppContext;

public class ShakeDetector implements SensorEventListener {

    private static ShakeDetector instance;

    private long lastSampleTime;
    private long lastShakeTime;

    /**
     * Keeps register and unregister from being called twice on the sensor manager.
     */
    private boolean listening = false;
    /**
     * False after start, so the first event only stores a baseline and cannot trigger a skip.
     */
    private boolean hasSample = false;
    private SensorManager sensorManager;
    private float lastX, lastY, lastZ;

    // 晃动阈值
    private float threshold;

    private ShakeDetector(Context context) {
        // This default is overwritten at once by setSensitivity with the saved level.
        threshold = 2200;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        setSensitivity(MusicPreferences.getInstance().getShakeLevel());
    }

    public static ShakeDetector getInstance() {
        if (instance == null) {
            synchronized (ShakeDetector.class) {
                if (instance == null)
                    instance = new ShakeDetector(AppContext.getInstance().getApplication());
            }
        }
        return instance;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;

        if (hasSample) {
            long time = System.currentTimeMillis();
            long deltaTime = time - lastSampleTime;

            // Early events return before the stored values are updated, so the baseline stays at
            // the last sample used.
            if (deltaTime < 70) return;

            // 判断是否大于阈值
            lastSampleTime = time;
            float deltaX = values[0] - lastX;
            float deltaY = values[1] - lastY;
            float deltaZ = values[2] - lastZ;
            // Example: a change of (3, 4, 0) over 100 ms has length 5, giving 5 / 100 * 10000 =
            // 500, which is below the 1500 threshold that sensitivity 0.5 produces.
            double speed = (Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / deltaTime * 10000);
            // 大于阈值且距上次晃动超过一秒
            if (speed >= threshold && time - lastShakeTime > 1000 && AudioController.getInstance().isPlaying()) {
                // 切换下一曲
                lastShakeTime = time;
                // The one-second gap and the playing check stop a single shake from skipping
                // several tracks; lastShakeTime moves only when a skip happens.
                AudioController.getInstance().next();
            }
        } else {
            hasSample = true;
        }
        // Every event that is not dropped, including the first, becomes the baseline for the next
        // one.
        lastX = values[0];
        lastY = values[1];
        lastZ = values[2];
    }

    // 启动晃动监测
    public void start() {
        if (!listening) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            listening = true;
        }
        // Reset even if already listening, so the next event after any start becomes a new
        // baseline.
        hasSample = false;
    }

    public void setListening(boolean listening) {
        if (listening) start();
        else stop();
    }

    // 设置晃动敏感度
    public void setSensitivity(float sensitivity) {
        // Linear map: sensitivity 0 gives 2200, 0.5 gives 1500, 1 gives 800; values outside 0 to 1
        // go past these ends.
        threshold = (1 - sensitivity) * 1400 + 800;
    }

    public void stop() {
        if (listening) {
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }
}
