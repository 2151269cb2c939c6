/*
 * Keeps the video equalizer state in a "video_equalizer" preference store and puts it on the
 * players' shared audio session. Band settings are Effect objects: built-in presets from
 * PRESET_LEVELS, the user's settings kept as a JSON array, and the current one stored as name,
 * index and comma-joined levels. The enabled flag, bass boost, virtualizer, balance and volume
 * boost each have a stored value and a live copy, and the save flag decides whether a change is
 * stored or only applied. attach builds or refreshes the framework effects, and most setters end
 * by calling it or a narrower apply step.
 */
package sound;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.equalizer.Effect;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.audio.VolumeBoostController;
import app.player.AudioController;
import audio.AudioSessionHolder;
import preference.PreferenceStore;
import util.AppContext;
import util.Logger;

/**
 * The video player's sound effects: the five-band equalizer with its presets and the user's saved
 * settings, bass boost, virtualizer, reverb, left/right balance and volume boost. Values are kept
 * as fractions from 0 to 1 (band levels in millibels inside the Effect) and stored; they act on the
 * audio session the video players share.
 */
public class EqualizerEngine {
    /** Built-in presets in millibels, in the order of the preset names (index 2 to 11). */
    private static final int[][] PRESET_LEVELS = {
            {300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100}, {0, 0, 0, 0, 0},
            {300, 0, 0, 200, -100}, {400, 100, 900, 300, 0}, {500, 300, 0, 100, 300},
            {400, 200, -200, 200, 500}, {-100, 200, 500, 100, -200}, {500, 300, -100, 300, 500}};
    /**
     * Row i of PRESET_LEVELS gets preset index 2 + i, so the ten built-in presets run from 2 to
     * 11.
     */
    private static final int FIRST_PRESET = 2;
    /**
     * Saved settings are numbered from here by their position in the stored array: the first is
     * 12, the third 14.
     */
    private static final int FIRST_SAVED = 12;
    /**
     * Created lazily by the synchronized getInstance, so all callers share one engine and its
     * effects.
     */
    private static EqualizerEngine instance;

    private final PreferenceStore store = new PreferenceStore("video_equalizer");
    private Effect effect;
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb presetReverb;
    private int attachedSession;
    /**
     * Field initializers run in declaration order, so store is set before these read it; each live
     * copy starts as the stored value.
     */
    private boolean liveEnabled = isEnabled();
    private float liveBassBoost = getBassBoost();
    private float liveVirtualizer = getVirtualizer();
    private boolean liveBalanceEnabled = isBalanceEnabled();
    private boolean liveVolumeBoostEnabled = isVolumeBoostEnabled();

    public static synchronized EqualizerEngine getInstance() {
        if (instance == null) {
            instance = new EqualizerEngine();
        }
        return instance;
    }

    private EqualizerEngine() {
        // With no stored levels the first built-in preset (index 2) becomes current; otherwise the
        // saved levels string is parsed back.
        String levels = store.getString("effect_levels", null);
        int index = store.getInt("effect_index", FIRST_PRESET);
        if (levels == null) {
            effect = getPresets().get(0);
        } else {
            String[] parts = levels.split(",");
            int[] bands = new int[Effect.BAND_COUNT];
            // Missing trailing values stay 0 and values beyond the band count are dropped.
            for (int i = 0; i < bands.length && i < parts.length; i++) {
                bands[i] = Integer.parseInt(parts[i]);
            }
            effect = new Effect(store.getString("effect_name", ""), index, bands);
        }
    }

    public List<Effect> getPresets() {
        // The names come from a string array resource that needs at least one entry per
        // PRESET_LEVELS row; a new list is built on every call.
        String[] names = AppContext.getInstance().getContext().getResources().getStringArray(R.array.video_equalizer_presets);
        List<Effect> presets = new ArrayList<>();
        for (int i = 0; i < PRESET_LEVELS.length; i++) {
            presets.add(new Effect(names[i], FIRST_PRESET + i, PRESET_LEVELS[i]));
        }
        return presets;
    }

    public List<Effect> getSavedEffects() {
        List<Effect> saved = new ArrayList<>();
        try {
            // A missing key reads as an empty array; on any parse error the settings read so far
            // are returned and the rest are left out.
            JSONArray array = new JSONArray(store.getString("saved_effects", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                JSONArray levels = object.getJSONArray("levels");
                int[] bands = new int[Effect.BAND_COUNT];
                for (int band = 0; band < bands.length; band++) {
                    bands[band] = levels.getInt(band);
                }
                // The index follows the array position, so it changes when an earlier entry is
                // deleted.
                saved.add(new Effect(object.getString("name"), FIRST_SAVED + i, bands));
            }
        } catch (Exception e) {
            Logger.e("EqualizerEngine", e);
        }
        return saved;
    }

    private void storeSaved(List<Effect> effects) {
        JSONArray array = new JSONArray();
        try {
            for (Effect saved : effects) {
                JSONArray levels = new JSONArray();
                for (int band = 0; band < Effect.BAND_COUNT; band++) {
                    levels.put(saved.getBandLevel(band));
                }
                // Each entry has the shape {"name": ..., "levels": [...]} that getSavedEffects
                // reads back.
                array.put(new JSONObject().put("name", saved.getPresetName()).put("levels", levels));
            }
        } catch (Exception e) {
            Logger.e("EqualizerEngine", e);
        }
        // Written even after an error, holding the entries built before it.
        store.putString("saved_effects", array.toString());
    }

    /**
     * Saves the current bands under the name and makes that the current setting.
     */
    public Effect saveEffect(String name) {
        List<Effect> saved = getSavedEffects();
        int[] levels = new int[Effect.BAND_COUNT];
        for (int band = 0; band < levels.length; band++) {
            levels[band] = effect.getBandLevel(band);
        }
        // The copy takes the current bands, and its index is the next position at the end, e.g.
        // with two saved settings the new one gets 14.
        Effect created = new Effect(name, FIRST_SAVED + saved.size(), levels);
        saved.add(created);
        storeSaved(saved);
        setEffect(created);
        return created;
    }

    /**
     * Removes a saved setting; when it was the current one, the flat preset takes its place.
     */
    public void deleteEffect(Effect deleted) {
        List<Effect> saved = getSavedEffects();
        // Removes by position, so deleted must be a saved setting (index 12 or more) from the
        // current list.
        saved.remove(deleted.getPresetIndex() - FIRST_SAVED);
        storeSaved(saved);
        if (effect.getPresetIndex() == deleted.getPresetIndex()) {
            // Entry 3 of getPresets is the all-zero row, preset index 5.
            setEffect(getPresets().get(3));
        } else if (effect.getPresetIndex() > deleted.getPresetIndex()) {
            int[] levels = new int[Effect.BAND_COUNT];
            for (int band = 0; band < levels.length; band++) {
                levels[band] = effect.getBandLevel(band);
            }
            setEffect(new Effect(effect.getPresetName(), effect.getPresetIndex() - 1, levels));
        }
    }

    public Effect getEffect() {
        return effect;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
        StringBuilder levels = new StringBuilder();
        for (int band = 0; band < Effect.BAND_COUNT; band++) {
            // Joins the levels with commas, e.g. "300,0,0,0,300", the form the constructor splits.
            levels.append(band > 0 ? "," : "").append(effect.getBandLevel(band));
        }
        store.putString("effect_name", effect.getPresetName());
        store.putInt("effect_index", effect.getPresetIndex());
        store.putString("effect_levels", levels.toString());
        // Writes the bands to the existing equalizer, or builds all effects through attach when
        // none exists yet.
        applyEqualizer();
    }

    /**
     * A fraction from 0 to 1 of the band's range: 0.5 is 0 mB, 1 is +1500 mB.
     */
    public void setBandLevel(int band, float value) {
        // Maps 0..1 linearly onto -MAX_LEVEL..+MAX_LEVEL: 0 gives -MAX_LEVEL, 0.5 gives 0, 0.75
        // gives half of MAX_LEVEL.
        setEffect(effect.withBandLevel(band, Math.round((value - 0.5f) * 2 * Effect.MAX_LEVEL)));
    }

    public boolean isEnabled() {
        return store.getBoolean("enabled", false);
    }

    /**
     * With save false only the live copy changes and the stored value stays as it was; either way
     * attach applies the live copy.
     */
    public void setEffectEnabled(boolean enabled, boolean save) {
        liveEnabled = enabled;
        if (save) {
            store.putBoolean("enabled", enabled);
        }
        attach();
    }

    public float getBassBoost() {
        return store.getFloat("bass_boost", 0f);
    }

    public void setBassBoost(float value, boolean save) {
        liveBassBoost = value;
        if (save) {
            store.putFloat("bass_boost", value);
        }
        attach();
    }

    public float getVirtualizer() {
        return store.getFloat("virtualizer", 0f);
    }

    public void setVirtualizer(float value, boolean save) {
        liveVirtualizer = value;
        if (save) {
            store.putFloat("virtualizer", value);
        }
        attach();
    }

    public int getReverbType() {
        return store.getInt("reverb", 0);
    }

    /**
     * The reverb has no live copy: every change is stored, and attach reads it back from the
     * store.
     */
    public void setReverbType(int type) {
        store.putInt("reverb", type);
        attach();
    }

    /**
     * The default 1 is full volume for the channel, the same as with balance off.
     */
    public float getLeftBalance() {
        return store.getFloat("left_balance", 1f);
    }

    public void setLeftBalance(float value) {
        store.putFloat("left_balance", value);
        applyBalance();
    }

    public float getRightBalance() {
        return store.getFloat("right_balance", 1f);
    }

    public void setRightBalance(float value) {
        store.putFloat("right_balance", value);
        applyBalance();
    }

    public boolean isBalanceEnabled() {
        return store.getBoolean("balance_enabled", false);
    }

    public void setBalanceEnabled(boolean enabled, boolean save) {
        liveBalanceEnabled = enabled;
        if (save) {
            store.putBoolean("balance_enabled", enabled);
        }
        applyBalance();
    }

    public float getVolumeBoost() {
        return VolumeBoostController.getInstance().getBoost();
    }

    public void setVolumeBoost(float value, boolean save) {
        VolumeBoostController.getInstance().setBoost(value, save);
    }

    public boolean isVolumeBoostEnabled() {
        return store.getBoolean("volume_boost_enabled", false);
    }

    public void setVolumeBoostEnabled(boolean enabled, boolean save) {
        liveVolumeBoostEnabled = enabled;
        if (save) {
            store.putBoolean("volume_boost_enabled", enabled);
        }
        // The controller is told even when save is false, with the same true flag that attach
        // passes.
        VolumeBoostController.getInstance().setBoostEnabled(enabled, true);
    }

    private void applyBalance() {
        // With balance off both channels get 1, while the stored left and right values stay for
        // when it is turned on again.
        if (liveBalanceEnabled) {
            AudioController.getInstance().setVolume(getLeftBalance(), getRightBalance());
        } else {
            AudioController.getInstance().setVolume(1f, 1f);
        }
    }

    private void applyEqualizer() {
        // attach calls this only once equalizer is set, so the two never call each other in a
        // loop.
        if (equalizer == null) {
            attach();
            return;
        }
        try {
            // Sets no more bands than the device equalizer has or than an Effect holds.
            short bands = (short) Math.min(equalizer.getNumberOfBands(), Effect.BAND_COUNT);
            for (short band = 0; band < bands; band++) {
                equalizer.setBandLevel(band, (short) effect.getBandLevel(band));
            }
        } catch (RuntimeException e) {
            Logger.e("EqualizerEngine", e);
        }
    }

    /**
     * Puts all effects on the players' audio session, making them anew when the session changed.
     * Devices or sessions without an effect leave that effect out.
     */
    public void attach() {
        int session = AudioSessionHolder.getInstance().getSessionId();
        // Session 0 means no player session yet; nothing is built or applied until attach is
        // called again with a real session.
        if (session == 0) {
            return;
        }
        // Effects on the old session no longer act, so they are released and rebuilt; a separate
        // try for each lets the others work when one cannot be created.
        if (session != attachedSession) {
            release();
            attachedSession = session;
            try {
                equalizer = new Equalizer(0, session);
            } catch (RuntimeException e) {
                Logger.e("EqualizerEngine", e);
            }
            try {
                bassBoost = new BassBoost(0, session);
            } catch (RuntimeException e) {
                Logger.e("EqualizerEngine", e);
            }
            try {
                virtualizer = new Virtualizer(0, session);
            } catch (RuntimeException e) {
                Logger.e("EqualizerEngine", e);
            }
            try {
                presetReverb = new PresetReverb(0, session);
            } catch (RuntimeException e) {
                Logger.e("EqualizerEngine", e);
            }
        }
        // Every live value is applied on each call, not only after a rebuild, so a setter can call
        // attach to push one change.
        boolean enabled = liveEnabled;
        try {
            if (equalizer != null) {
                applyEqualizer();
                equalizer.setEnabled(enabled);
            }
            if (bassBoost != null) {
                // Fractions 0..1 scale to the framework strength range 0..1000, e.g. 0.4 gives
                // 400.
                bassBoost.setStrength((short) (liveBassBoost * 1000));
                bassBoost.setEnabled(enabled);
            }
            if (virtualizer != null) {
                virtualizer.setStrength((short) (liveVirtualizer * 1000));
                virtualizer.setEnabled(enabled);
            }
            if (presetReverb != null) {
                presetReverb.setPreset((short) getReverbType());
                // Type 0 is no reverb, so the reverb stays off then even with effects enabled.
                presetReverb.setEnabled(enabled && getReverbType() != 0);
            }
        } catch (RuntimeException e) {
            Logger.e("EqualizerEngine", e);
        }
        // Balance and volume boost are applied even when no framework effect could be created.
        applyBalance();
        VolumeBoostController.getInstance().setBoostEnabled(liveVolumeBoostEnabled, true);
    }

    /**
     * Frees each framework effect and clears the fields, so the next attach rebuilds them and
     * applyEqualizer falls back to attach.
     */
    private void release() {
        if (equalizer != null) {
            equalizer.release();
        }
        if (bassBoost != null) {
            bassBoost.release();
        }
        if (virtualizer != null) {
            virtualizer.release();
        }
        if (presetReverb != null) {
            presetReverb.release();
        }
        equalizer = null;
        bassBoost = null;
        virtualizer = null;
        presetReverb = null;
    }
}
