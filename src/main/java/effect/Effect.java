package effect;

import android.graphics.Canvas;

/**
 * One visualiser style of EffectView: it keeps the last audio data and draws it.
 */
public interface Effect {
    void setAudioData(byte[] data);

    void setColor(int color);

    void draw(Canvas canvas, int width, int height);
}
