/*
 * Hosts one swappable visual effect picked by index, hands it incoming audio bytes and has it draw
 * over the view's full width and height. Its colour is either the caller's colour or, with default
 * colours on, the palette entry for the current effect. An index of -1 removes the effect, so
 * nothing is drawn.
 */
package com.prisario.music.view.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.effect.BarSpectrumEffect;
import effect.Effect;
import effect.FlowEffect;
import effect.LineEffect;
import effect.RippleEffect;
import effect.CircleEffect;
import effect.DotEffect;
import effect.WaveEffect;

/**
 * 音频绘制类
 *
 */
public class EffectView extends View {

    private Effect effect;
    /**
     * One colour per effect index 0 to 6, used only when default colours are on.
     */
    private int[] palette = new int[]{
            0xffff6ee2, 0xffe6bd8d, 0xff7bbabc,
            0xff8db4e6, 0xffe68d90, 0xff8de6c5, 0xffffffff};
    private int color;
    public boolean playing;
    private int effectIndex;
    public boolean clipEnabled;

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        color = 0xffcabfa3;
        playing = true;
        // Every new view starts with effect index 0.
        setEffectDrawable(0);
    }

    private boolean defaultColorEnabled;

    public void setAudioData(byte[] bytes) {
        // Null or empty data is ignored; a redraw is requested only after the effect gets new
        // bytes.
        if (effect != null && bytes != null && bytes.length > 0) {
            effect.setAudioData(bytes);
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (effect != null) {
            effect.draw(canvas, getWidth(), getHeight());
        }
    }

    public void setColor(int color) {
        this.color = color;
        if (effect != null) {
            // With default colours on, the stored colour is kept but the palette entry for the
            // current effect is applied instead.
            effect.setColor(defaultColorEnabled ? palette[effectIndex] : color);
        }
    }


    /**
     * Creates a new effect instance each call, passing this view to it, and replaces the previous
     * one.
     */
    public void setEffectDrawable(int index) {
        switch (index) {
            case 0:
                effect = new WaveEffect(getContext(), this);
                break;
            case 1:
                effect = new CircleEffect(getContext(), this);
                break;
            case 2:
                effect = new DotEffect(getContext(), this);
                break;
            case 3:
                effect = new RippleEffect(getContext(), this);
                break;
            case 4:
                effect = new BarSpectrumEffect(getContext(), this);
                break;
            case 5:
                effect = new LineEffect(getContext(), this);
                break;
            case 6:
                effect = new FlowEffect(getContext(), this);
                break;
            default:
                effect = null;
                // -1 disables the effect; any other unknown index falls back to 0
                if (index != -1) {
                    index = 0;
                }
                break;
        }
        effectIndex = index;
        if (effect != null) {
            // Only reached with a non-null effect, so effectIndex is 0 to 6 here and matches a
            // palette entry.
            effect.setColor(defaultColorEnabled ? palette[effectIndex] : color);
        }
        postInvalidate();
    }

    public void setEnableClip(boolean enableClip) {
        clipEnabled = enableClip;
    }

    public void setEnabledDefaultColor(boolean enabledDefaultColor) {
        // Takes effect at the next setColor or setEffectDrawable, not on the current effect
        // straight away.
        defaultColorEnabled = enabledDefaultColor;
    }

    public void setPlayState(boolean playing) {
        this.playing = playing;
    }

}
