package app.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.prisario.music.view.effect.EffectView;

import effect.Effect;

import util.DensityUtil;

/**
 * What the effects share: the last audio data (signed bytes, -128..127), the colour, a paint, and
 * barCount * sampleStep unit vectors spread evenly around a circle. Each draw sizes baseRadius
 * (the ring the shapes start from) and amplitude (how far a full-scale value reaches) to the view.
 * While the view is not playing the data reads as silence.
 */
public abstract class BaseEffect implements Effect {
    protected final int barCount = 128;
    protected final int sampleStep = 1;
    protected final PointF[] unitVectors = new PointF[barCount * sampleStep];
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final EffectView effectView;
    protected byte[] audioData = new byte[barCount + 8];
    protected int color = Color.WHITE;
    protected float baseRadius;
    protected float amplitude;
    protected int frameIndex;

    protected BaseEffect(Context context, EffectView effectView) {
        this.effectView = effectView;
        for (int i = 0; i < unitVectors.length; i++) {
            double angle = 2 * Math.PI * i / unitVectors.length - Math.PI / 2;
            unitVectors[i] = new PointF((float) Math.cos(angle), (float) Math.sin(angle));
        }
        paint.setStrokeWidth(DensityUtil.dp2px(context, 2f));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void setAudioData(byte[] data) {
        int length = Math.min(data.length, audioData.length);
        System.arraycopy(data, 0, audioData, 0, length);
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        if (!effectView.playing) {
            java.util.Arrays.fill(audioData, (byte) 0);
        }
        float size = Math.min(width, height);
        baseRadius = size / 4f;
        amplitude = size / 5f;
        frameIndex++;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** A faint ring at baseRadius. */
    protected void drawBackground(Canvas canvas, int width, int height) {
        paint.setColor(color);
        paint.setAlpha(40);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(width / 2f, height / 2f, baseRadius, paint);
    }

    /** The colour with its hue turned 20 degrees further for each group. */
    protected int getGroupColor(int group) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[0] = (hsv[0] + group * 20f) % 360f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** The value at index as a share of full scale, 0..1. */
    protected float level(int index) {
        return Math.abs(audioData[index % audioData.length]) / 128f;
    }
}
