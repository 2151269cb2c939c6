/*
 * Holds the window settings in memory and mirrors them in a PreferenceStore named
 * status_bar_lyrics, one key per field. The constructor only fills in the defaults and touches
 * nothing in the store, so a new instance shows defaults until load is called. Each setter changes
 * its field at once and writes its key only when save is true, so a caller can preview a change
 * and store it later. The five float settings go through clamp before they are held or stored.
 */
package overlay;

import android.view.Gravity;

import preference.PreferenceStore;

/**
 * The settings of the status-bar lyrics window: whether it is on and takes touches, what it shows
 * (mode 0 the lyric line, otherwise the title), its gravity, colour, background alpha, text scale,
 * position and width (fractions from 0 to 1). Setters store the value when asked to; load reads
 * the stored values and reset puts back the defaults and stores them.
 */
public class OverlaySettings {
    /**
     * Changing this name or any key string below makes load miss values stored earlier, which then
     * fall back to the defaults.
     */
    private static final String PREFERENCE_NAME = "status_bar_lyrics";
    private final PreferenceStore store = new PreferenceStore(PREFERENCE_NAME);
    private boolean overlayEnabled;
    private boolean touchable;
    private boolean backgroundEnabled;
    private int mode;
    private int gravity;
    private int color;
    private int textColorIndex;
    private float alpha;
    private float textScale;
    private float offsetX;
    private float offsetY;
    private float widthRatio;

    public OverlaySettings() {
        setDefaults();
    }

    /**
     * Shared by the constructor and reset; it writes nothing to the store, so reset stores the
     * values itself.
     */
    private void setDefaults() {
        overlayEnabled = false;
        touchable = false;
        backgroundEnabled = true;
        mode = 0;
        gravity = Gravity.CENTER;
        color = 0xFFFFFFFF;
        textColorIndex = 0;
        alpha = 0.5f;
        textScale = 0.5f;
        offsetX = 0.5f;
        offsetY = 0f;
        widthRatio = 1f;
    }

    /**
     * Each lookup falls back to the value the field holds now, so on a new instance a key that was
     * never stored keeps its default.
     */
    public void load() {
        overlayEnabled = store.getBoolean("enabled", overlayEnabled);
        touchable = store.getBoolean("touchable", touchable);
        backgroundEnabled = store.getBoolean("background", backgroundEnabled);
        mode = store.getInt("mode", mode);
        gravity = store.getInt("gravity", gravity);
        color = store.getInt("color", color);
        textColorIndex = store.getInt("text_color_index", textColorIndex);
        alpha = store.getFloat("alpha", alpha);
        textScale = store.getFloat("text_scale", textScale);
        offsetX = store.getFloat("offset_x", offsetX);
        offsetY = store.getFloat("offset_y", offsetY);
        widthRatio = store.getFloat("width_ratio", widthRatio);
    }

    /**
     * Back to the defaults, except that the window stays on or off as it was.
     */
    public void reset() {
        // The on/off state is saved across setDefaults, and the enabled key is not rewritten, so
        // the stored state also stays as it was.
        boolean enabled = overlayEnabled;
        setDefaults();
        overlayEnabled = enabled;
        // Every other key is rewritten with its default, so a later load gives the defaults back
        // and not the old values.
        store.putBoolean("touchable", touchable);
        store.putBoolean("background", backgroundEnabled);
        store.putInt("mode", mode);
        store.putInt("gravity", gravity);
        store.putInt("color", color);
        store.putInt("text_color_index", textColorIndex);
        store.putFloat("alpha", alpha);
        store.putFloat("text_scale", textScale);
        store.putFloat("offset_x", offsetX);
        store.putFloat("offset_y", offsetY);
        store.putFloat("width_ratio", widthRatio);
    }

    public boolean isOverlayEnabled() {
        return overlayEnabled;
    }

    public void setOverlayEnabled(boolean enabled, boolean save) {
        overlayEnabled = enabled;
        // With save false the change stays in this instance only; a later load puts the stored
        // value back.
        if (save) {
            store.putBoolean("enabled", enabled);
        }
    }

    public boolean isTouchable() {
        return touchable;
    }

    public void setTouchable(boolean touchable, boolean save) {
        this.touchable = touchable;
        if (save) {
            store.putBoolean("touchable", touchable);
        }
    }

    public void setBackgroundEnabled(boolean enabled, boolean save) {
        backgroundEnabled = enabled;
        if (save) {
            store.putBoolean("background", enabled);
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode, boolean save) {
        this.mode = mode;
        if (save) {
            store.putInt("mode", mode);
        }
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity, boolean save) {
        this.gravity = gravity;
        if (save) {
            store.putInt("gravity", gravity);
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color, boolean save) {
        this.color = color;
        if (save) {
            store.putInt("color", color);
        }
    }

    public void setTextColorIndex(int index, boolean save) {
        textColorIndex = index;
        if (save) {
            store.putInt("text_color_index", index);
        }
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha, boolean save) {
        // The value is clamped before it is stored, so the stored value is in range too; for
        // example, 1.3 becomes 1.0 and -0.2 becomes 0.0.
        this.alpha = clamp(alpha);
        if (save) {
            store.putFloat("alpha", this.alpha);
        }
    }

    public float getTextScale() {
        return textScale;
    }

    public void setTextScale(float scale, boolean save) {
        textScale = clamp(scale);
        if (save) {
            store.putFloat("text_scale", textScale);
        }
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float x, boolean save) {
        offsetX = clamp(x);
        if (save) {
            store.putFloat("offset_x", offsetX);
        }
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float y, boolean save) {
        offsetY = clamp(y);
        if (save) {
            store.putFloat("offset_y", offsetY);
        }
    }

    public float getWidthRatio() {
        return widthRatio;
    }

    public void setWidthRatio(float ratio, boolean save) {
        widthRatio = clamp(ratio);
        if (save) {
            store.putFloat("width_ratio", widthRatio);
        }
    }

    /**
     * Limits a fraction to [0, 1]. Math.min and Math.max return NaN when given NaN, so a NaN input
     * comes back unchanged.
     */
    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
