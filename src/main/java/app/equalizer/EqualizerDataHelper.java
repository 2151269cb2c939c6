/*
 * Keeps the live audio-effect settings in one shared EffectGroup, persists them, and pushes them
 * to the effect controllers. Most setters follow one sequence. When the group switch is off, they
 * clear every enable flag first. They then change one field of currentGroup and call saveAndApply.
 * Finally they send that single change to its controller through runOnAudioThread. saveAndApply
 * turns an edited saved preset into the custom group with id 1, flips the stored switch when
 * needed, posts EffectGroupChangedEvent bit flags, and schedules a delayed database write.
 * initialize, triggered by the constructor, must run before anything that touches prefs.
 */
package app.equalizer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import audio.mediaplayer.ipod.musicplayer.R;

import app.audio.effect.AutoWah;
import app.audio.effect.Balance;
import app.audio.effect.Chorus;
import app.audio.effect.Compressor;
import app.audio.effect.Distortion;
import app.audio.effect.EchoController;
import app.audio.effect.EqualizerController;
import app.audio.effect.FlangerController;
import app.audio.effect.ReverbController;
import app.audio.effect.RotateController;
import app.audio.effect.TempoController;
import app.audio.effect.TempoEffects;
import app.audio.effect.VisualizerTimer;
import app.audio.effect.VolumeEffect;
import app.database.BackgroundTask;
import app.database.MusicDatabase;
import bus.EventBus;
import app.playback.AudioController;
import task.TaskScheduler;
import app.ui.util.HighlightUtils;

import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.entity.EffectGroup;
import com.prisario.music.entity.EqualizerEffect;
import com.prisario.music.entity.TempoEffect;

import events.EffectGroupChangedEvent;

import util.AppContext;
import util.Logger;
import util.ToastUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class EqualizerDataHelper {
    /**
     * Lets initialize run at most once per process; getAndSet checks and sets in one atomic step,
     * so two concurrent initOnce calls cannot both proceed.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    private static EqualizerDataHelper instance;
    /**
     * The live settings. The object is never replaced, only overwritten with copyFrom, so
     * references from getCurrentGroup or getEqualizerEffect stay current. Its id is
     * Integer.MIN_VALUE until initialize copies a loaded group in.
     */
    private final EffectGroup currentGroup = new EffectGroup(Integer.MIN_VALUE);
    /**
     * Scratch group for switchGroup(false). It receives a flag-cleared copy for the engine, so
     * currentGroup keeps its flags for when the switch goes back on.
     */
    private final EffectGroup editGroup = new EffectGroup(Integer.MIN_VALUE);
    /**
     * Created in initialize. It holds the group switch and id under "key_effect_group" and the
     * volume settings under "volume".
     */
    private EqualizerPreferences prefs;

    private EqualizerDataHelper() {
        // With a null context nothing is initialised and the once-flag stays false, so a later
        // initOnce call with a context can still run initialize.
        initOnce(AppContext.getInstance().getContext());
    }

    /**
     * modified is true when the caller just turned something off, either a flag set false or an
     * index set to -1. While the switch is on, such a change turns the switch off and silences the
     * engine only if isSystemGroup then finds nothing left on. While the switch is off, any edit
     * turns it on. Example: the switch is on and only reverb is on at index 2. setReverbPreset(-1)
     * passes true, isSystemGroup returns false, the flags are cleared, the engine gets the all-off
     * group, the switch is stored false, and FLAG_ENABLED is posted.
     */
    private void saveAndApply(boolean modified) {
        boolean groupModified = ensureCustomPreset();
        int field = 0;
        if (groupModified) {
            field = EffectGroupChangedEvent.FLAG_GROUP;
        }
        if (prefs.getBoolean("key_effect_group", false)) {
            if (modified && !EffectGroupUtils.isSystemGroup(currentGroup)) {
                field |= EffectGroupChangedEvent.FLAG_ENABLED;
                resetGroupFlags(currentGroup);
                applyToEngine(currentGroup);
                prefs.putBoolean("key_effect_group", false);
            }
        } else {
            field |= EffectGroupChangedEvent.FLAG_ENABLED;
            prefs.putBoolean("key_effect_group", true);
        }
        if (field != 0) {
            postUpdateEvent(field);
        }
        saveCustomGroupDelayed();
    }

    /**
     * Editing a saved preset moves the live settings to the custom group (id 1, custom category)
     * and stores that id. The saved row stays untouched because saveCustomGroupDelayed writes only
     * id 1. Returns true only when the id changed, which saveAndApply turns into FLAG_GROUP.
     */
    private boolean ensureCustomPreset() {
        if (currentGroup.getId() != 1) {
            currentGroup.setId(1);
            currentGroup.setCategory(R.string.custom);
            prefs.putInt("key_effect_group", 1);
            return true;
        }
        return false;
    }

    /**
     * Pushes every field in one runnable, so all controllers are updated together on the audio
     * thread. Balance is mapped with *2-1: 0 gives -1, 0.5 gives 0 and 1 gives 1.
     */
    private void applyToEngine(final EffectGroup group) {
        runOnAudioThread(new Runnable() {
            public void run() {
                EqualizerController.setEnabled(group.isEqualizerEnabled());
                EqualizerController.setBandValues(group.getEqualizer().getGains());
                ReverbController.setPreset(group.getReverbIndex());
                RotateController.setEnabled(group.isRotateEnabled());
                RotateController.setRate(group.getRotate());
                EchoController.setEnabled(group.isReverseEnabled());
                EchoController.setDelay(group.getReverse());
                Balance.setEnabled(group.isBalanceEnabled());
                Balance.setSpan((group.getBalance() * 2.0f) - 1.0f);
                TempoController.setEnabled(group.isSampleRateEnabled());
                TempoController.setRate(group.getSampleRate());
                TempoEffects.setEnabled(group.isTempoEnabled());
                TempoEffects.setTempoAndPitch(group.getTempo().getTempo(), group.getTempo().getPitch());
                EqualizerDataHelper.this.applyEqualizerGroup(group);
            }
        });
    }

    /**
     * The sound-changer flag gates five presets together. When it is off, all five get -1, but the
     * indices on the group are kept, so turning the flag back on restores them. chorusIndex starts
     * at -1 so that Chorus is set in one place for both branches.
     */
    private void applyEqualizerGroup(EffectGroup group) {
        int chorusIndex = -1;
        if (group.isSoundChangerEnabled()) {
            Compressor.setPreset(group.getCompressorIndex());
            AutoWah.setPreset(group.getAutoWahIndex());
            Distortion.setPreset(group.getDistortionIndex());
            FlangerController.setPreset(group.getPhaserIndex());
            chorusIndex = group.getChorusIndex();
        } else {
            Compressor.setPreset(-1);
            AutoWah.setPreset(-1);
            Distortion.setPreset(-1);
            FlangerController.setPreset(-1);
        }
        Chorus.setPreset(chorusIndex);
    }

    /**
     * Clears only the enable flags and sets reverb to -1; gains, rates, tempo and the other preset
     * indices are kept. Afterwards isSystemGroup returns false for the group.
     */
    private void resetGroupFlags(EffectGroup effectGroup) {
        effectGroup.setEqualizerEnabled(false);
        effectGroup.setReverbIndex(-1);
        effectGroup.setRotateEnabled(false);
        effectGroup.setReverseEnabled(false);
        effectGroup.setBalanceEnabled(false);
        effectGroup.setSampleRateEnabled(false);
        effectGroup.setTempoEnabled(false);
        effectGroup.setSoundChangerEnabled(false);
    }

    public static EqualizerDataHelper getInstance() {
        if (instance == null) {
            synchronized (EqualizerDataHelper.class) {
                if (instance == null) {
                    instance = new EqualizerDataHelper();
                }
            }
        }
        return instance;
    }

    public boolean isEffectGroupEnabled() {
        return this.prefs.getBoolean("key_effect_group", false);
    }

    /**
     * These getters each read one enable flag of currentGroup and pair with a setter by field.
     * isSurroundOn reads the reverse flag set by setSurroundOn. isVirtualizerOn reads the
     * sample-rate flag set by setLoudnessOn. isLoudnessOn reads the tempo flag set by
     * setVirtualizerOn. isEqualizerOn reads the sound-changer flag set by setEnhancerEnabled.
     */
    public boolean isEnhancerOn() {
        return this.currentGroup.isEqualizerEnabled();
    }

    public boolean isSurroundOn() {
        return this.currentGroup.isReverseEnabled();
    }

    public boolean isBassBoostOn() {
        return this.currentGroup.isRotateEnabled();
    }

    public boolean isVirtualizerOn() {
        return this.currentGroup.isSampleRateEnabled();
    }

    public boolean isEqualizerOn() {
        return this.currentGroup.isSoundChangerEnabled();
    }

    public boolean isLoudnessOn() {
        return this.currentGroup.isTempoEnabled();
    }

    public boolean isVolumeEnabled() {
        return isVolumeAdjustEnabled();
    }

    public boolean isVolumeAdjustEnabled() {
        return this.prefs.getBoolean("volume", false);
    }

    /**
     * field is a bitmask of EffectGroupChangedEvent FLAG_ constants joined with |, so one event
     * can report several changes, e.g. FLAG_GROUP | FLAG_GROUP_LIST after a save.
     */
    public void postUpdateEvent(int field) {
        EventBus.getDefault().post(new EffectGroupChangedEvent(field));
    }


    public void clearPending() {
    }

    public void renameGroup(Context ctx, EffectGroup group, String name) {
        group.setName(name);
        int message;
        // The rename is reported only after a successful database rename. FLAG_GROUP is added when
        // the group equals the live one, whose name is then updated too.
        if (MusicDatabase.getInstance().renameEffectGroup(group.getId(), name)) {
            int field = EffectGroupChangedEvent.FLAG_GROUP_LIST;
            if (this.currentGroup.equals(group)) {
                this.currentGroup.setName(name);
                field |= EffectGroupChangedEvent.FLAG_GROUP;
            }
            postUpdateEvent(field);
            message = R.string.rename_success;
        } else {
            message = R.string.failed;
        }
        ToastUtils.show(ctx, message);
    }

    /**
     * Without an available player the runnable runs at once on the calling thread, so controller
     * calls can happen on either thread.
     */
    public void runOnAudioThread(Runnable runnable) {
        if (HighlightUtils.isPlayerAvailable()) {
            AudioController.getInstance().runOnPlayerThread(runnable);
        } else {
            runnable.run();
        }
    }

    public void saveNewGroup(Activity act, String groupName) {
        // Works on a copy, so currentGroup changes only if the insert succeeds. With the switch
        // off, the copy is stored with every flag cleared, matching the all-off settings that
        // switchGroup(false) sent to the engine.
        EffectGroup groupCopy = this.currentGroup.copy();
        groupCopy.setName(groupName);
        if (!isEffectGroupEnabled()) {
            resetGroupFlags(groupCopy);
        }
        if (MusicDatabase.getInstance().insertEffectGroup(groupCopy)) {
            // The live group adopts the inserted copy with category 0, and its id is stored as the
            // selected group. After the toast, the activity backs out and opens
            // ActivityEffectGroup.
            this.currentGroup.copyFrom(groupCopy);
            this.currentGroup.setCategory(0);
            this.prefs.putInt("key_effect_group", this.currentGroup.getId());
            postUpdateEvent(EffectGroupChangedEvent.FLAG_GROUP | EffectGroupChangedEvent.FLAG_GROUP_LIST);
            ToastUtils.show(act, R.string.save_success);
            act.onBackPressed();
            ActivityEffectGroup.start(act);
            return;
        }
        ToastUtils.show(act, R.string.failed);
    }

    public void setPreset(final int presetIndex) {
        currentGroup.setAutoWahIndex(presetIndex);
        // -1 counts as turning the effect off, which lets saveAndApply switch the group off when
        // nothing else is on.
        saveAndApply(presetIndex == -1);
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                AutoWah.setPreset(presetIndex);
            }
        });
    }

    public void setBalanceEnabled(final boolean on) {
        // With the switch off, every flag is cleared first, so enabling this one effect leaves it
        // the only one on; saveAndApply then turns the switch on. Passing !on lets saveAndApply
        // switch the group off when this was the last effect on. The other enable setters below
        // repeat this pattern.
        if (!isEffectGroupEnabled()) {
            resetGroupFlags(currentGroup);
        }
        currentGroup.setBalanceEnabled(on);
        saveAndApply(!on);
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                Balance.setEnabled(on);
            }
        });
    }

    public void setBalance(final float balance) {
        currentGroup.setBalance(balance);
        // A value change is never a turn-off, so false is passed. The span uses the same *2-1
        // mapping as applyToEngine, e.g. 0.25 becomes -0.5.
        saveAndApply(false);
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                Balance.setSpan((balance * 2.0f) - 1.0f);
            }
        });
    }

    public void setChorusIndex(final int chorusType) {
        currentGroup.setChorusIndex(chorusType);
        saveAndApply(chorusType == -1);
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                Chorus.setPreset(chorusType);
            }
        });
    }

    public void setCompressorIndex(final int compressorIndex) {
        currentGroup.setCompressorIndex(compressorIndex);
        saveAndApply(compressorIndex == -1);
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                Compressor.setPreset(compressorIndex);
            }
        });
    }

    public void setDistortionIndex(final int index) {
        currentGroup.setDistortionIndex(index);
        saveAndApply(index == -1);
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                Distortion.setPreset(index);
            }
        });
    }

    public void selectGroup(EffectGroup group, boolean saveToPrefs) {
        // Copies only when the group differs by EffectGroup.equals. Nothing reaches the engine
        // here, so callers follow with switchGroup, as initialize does. With saveToPrefs false,
        // the id is not stored and no event is posted.
        if (!this.currentGroup.equals(group)) {
            this.currentGroup.copyFrom(group);
            if (saveToPrefs) {
                this.prefs.putInt("key_effect_group", this.currentGroup.getId());
                postUpdateEvent(EffectGroupChangedEvent.FLAG_GROUP);
            }
        }
    }

    /**
     * enable decides what reaches the engine: the live group, or editGroup holding a flag-cleared
     * copy, so disabling never erases the flags in currentGroup.
     */
    public void switchGroup(boolean enable, boolean saveToPrefs) {
        EffectGroup effectGroup;
        if (enable) {
            effectGroup = this.currentGroup;
        } else {
            editGroup.copyFrom(currentGroup);
            resetGroupFlags(editGroup);
            effectGroup = editGroup;
        }
        applyToEngine(effectGroup);
        if (saveToPrefs) {
            prefs.putBoolean("key_effect_group", enable);
            postUpdateEvent(EffectGroupChangedEvent.FLAG_ENABLED);
        }
    }

    public void setBandGain(final Context ctx, final int band, final float gain) {
        EqualizerEffect equalizer = currentGroup.getEqualizer();
        equalizer.setGain(band, gain);
        // The first band change on a named preset relabels the equalizer as user defined (preset
        // id 1) and posts FLAG_EQUALIZER. Later band changes find id 1 and skip both steps.
        if (equalizer.getPresetId() != 1) {
            equalizer.setPresetId(1);
            equalizer.setName(ctx.getString(R.string.equalizer_effect_user_defined));
            postUpdateEvent(EffectGroupChangedEvent.FLAG_EQUALIZER);
        }
        saveAndApply(false);
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                EqualizerController.setBandGain(band, gain);
            }
        });
    }

    public void applyEqualizerEffect(final EqualizerEffect effect) {
        // The whole preset is copied in, so FLAG_EQUALIZER is posted every time, unlike in
        // setBandGain.
        currentGroup.getEqualizer().copyFrom(effect);
        saveAndApply(false);
        postUpdateEvent(EffectGroupChangedEvent.FLAG_EQUALIZER);
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                EqualizerController.setBandValues(effect.getGains());
            }
        });
    }

    public void setEqualizerOn(final boolean enabled) {
        if (!isEffectGroupEnabled()) {
            resetGroupFlags(currentGroup);
        }
        currentGroup.setEqualizerEnabled(enabled);
        saveAndApply(!enabled);
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                EqualizerController.setEnabled(enabled);
            }
        });
    }

    public void setLoudnessLevel(int index) {
        currentGroup.setPhaserIndex(index);
        saveAndApply(index == -1);
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                FlangerController.setPreset(index);
            }
        });
    }

    public void setVolumeEnabled(boolean enabled) {
        // isUser true persists the switch. With a stored volume of 0.3, or none since getVolume
        // defaults to 0, switching on stores and applies 0.6; a volume of 0.8 is left unchanged.
        setVolumeOn(enabled, true);
        // raise the volume to at least 0.6 when it is switched on
        if (enabled && getInstance().getVolume() < 0.6f) {
            getInstance().setVolume(0.6f, true);
        }
    }

    public void applyPresetAll(int sessionId) {
        // Binds each controller and the visualizer to the given audio session id; no stored
        // setting changes.
        EqualizerController.setChannel(sessionId);
        RotateController.setChannel(sessionId);
        AutoWah.setChannel(sessionId);
        VolumeEffect.setChannel(sessionId);
        ReverbController.setChannel(sessionId);
        Chorus.setChannel(sessionId);
        Balance.setChannel(sessionId);
        FlangerController.setChannel(sessionId);
        TempoEffects.setChannel(sessionId);
        Compressor.setChannel(sessionId);
        Distortion.setChannel(sessionId);
        EchoController.setChannel(sessionId);
        TempoController.setChannel(sessionId);
        VisualizerTimer.setAudioSession(sessionId);
    }

    public void setReverbPreset(final int presetIndex) {
        if (!isEffectGroupEnabled()) {
            resetGroupFlags(currentGroup);
        }
        // -1 turns reverb off; isSystemGroup counts only 0..5 as on.
        currentGroup.setReverbIndex(presetIndex);
        saveAndApply(presetIndex == -1);
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                ReverbController.setPreset(presetIndex);
            }
        });
    }

    public void setSurroundOn(final boolean enabled) {
        if (!isEffectGroupEnabled()) {
            resetGroupFlags(currentGroup);
        }
        currentGroup.setReverseEnabled(enabled);
        saveAndApply(!enabled);
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                EchoController.setEnabled(enabled);
            }
        });
    }

    public void deleteGroup(Context ctx, EffectGroup target) {
        int message;
        // If the deleted group was the live one, its settings stay in memory but become the custom
        // group. The engine gets the all-off copy, and the switch is stored false. switchGroup
        // posts nothing here, and the delayed save writes the settings under id 1. The three flags
        // are added whether or not ensureCustomPreset changed the id.
        if (MusicDatabase.getInstance().deleteEffectGroup(target)) {
            int field = EffectGroupChangedEvent.FLAG_GROUP_LIST;
            if (currentGroup.equals(target)) {
                ensureCustomPreset();
                switchGroup(false, false);
                prefs.putBoolean("key_effect_group", false);
                field |= EffectGroupChangedEvent.FLAG_GROUP | EffectGroupChangedEvent.FLAG_ENABLED;
                saveCustomGroupDelayed();
            }
            postUpdateEvent(field);
            message = R.string.delete_success;
        } else {
            message = R.string.delete_failed;
        }
        ToastUtils.show(ctx, message);
    }

    public void setBassGain(final float gain) {
        // Stored as the reverse value and sent as the echo delay; being a value edit, it never
        // turns the switch off.
        currentGroup.setReverse(gain);
        saveAndApply(false);
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                EchoController.setDelay(gain);
            }
        });
    }

    public void setBassBoostOn(final boolean enabled) {
        if (!isEffectGroupEnabled()) {
            resetGroupFlags(currentGroup);
        }
        currentGroup.setRotateEnabled(enabled);
        saveAndApply(!enabled);
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                RotateController.setEnabled(enabled);
            }
        });
    }

    public void setVirtualizerStrength(final float strength) {
        currentGroup.setRotate(strength);
        saveAndApply(false);
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                RotateController.setRate(strength);
            }
        });
    }

    public int getPresetIndex() {
        return currentGroup.getAutoWahIndex();
    }

    public void setLoudnessOn(final boolean enabled) {
        if (!isEffectGroupEnabled()) {
            resetGroupFlags(currentGroup);
        }
        currentGroup.setSampleRateEnabled(enabled);
        saveAndApply(!enabled);
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                TempoController.setEnabled(enabled);
            }
        });
    }

    /**
     * Returns the raw stored balance, before the *2-1 mapping used for Balance.setSpan.
     */
    public float getPreamp() {
        return currentGroup.getBalance();
    }

    public void setLoudnessGain(final float gain) {
        currentGroup.setSampleRate(gain);
        saveAndApply(false);
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                TempoController.setRate(gain);
            }
        });
    }

    public int getBassLevel() {
        return currentGroup.getChorusIndex();
    }

    public void setEnhancerEnabled(final boolean enabled) {
        if (!isEffectGroupEnabled()) {
            resetGroupFlags(currentGroup);
        }
        currentGroup.setSoundChangerEnabled(enabled);
        saveAndApply(!enabled);
        // The runnable reads currentGroup when it runs, not a snapshot, and resets all five
        // sound-changer presets together.
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                applyEqualizerGroup(currentGroup);
            }
        });
    }

    public int getSurroundLevel() {
        return currentGroup.getCompressorIndex();
    }

    public void setTempoEffect(Context ctx, final float tempo, final float pitch) {
        TempoEffect tempoEffect = currentGroup.getTempo();
        tempoEffect.setTempo(tempo);
        tempoEffect.setPitch(pitch);
        // Same relabelling rule as setBandGain: the first change marks the tempo effect user
        // defined (id 1) and posts FLAG_TEMPO once.
        if (tempoEffect.getId() != 1) {
            tempoEffect.setId(1);
            tempoEffect.setName(ctx.getString(R.string.equalizer_effect_user_defined));
            postUpdateEvent(EffectGroupChangedEvent.FLAG_TEMPO);
        }
        saveAndApply(false);
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                TempoEffects.setTempoAndPitch(tempo, pitch);
            }
        });
    }

    public int getVirtualizerLevel() {
        return currentGroup.getDistortionIndex();
    }

    public void applyTempoEffect(final TempoEffect effect) {
        currentGroup.getTempo().copyFrom(effect);
        saveAndApply(false);
        postUpdateEvent(EffectGroupChangedEvent.FLAG_TEMPO);
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                TempoEffects.setTempoAndPitch(effect.getTempo(), effect.getPitch());
            }
        });
    }

    /**
     * Returns the live object. Changes made through it bypass saveAndApply, so they post no event
     * and schedule no save.
     */
    public EffectGroup getCurrentGroup() {
        return currentGroup;
    }

    public void setVirtualizerOn(final boolean enabled) {
        if (!isEffectGroupEnabled()) {
            resetGroupFlags(currentGroup);
        }
        currentGroup.setTempoEnabled(enabled);
        saveAndApply(!enabled);
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                TempoEffects.setEnabled(enabled);
            }
        });
    }

    public EqualizerEffect getEqualizerEffect() {
        return currentGroup.getEqualizer();
    }

    public void setVolume(final float volume, boolean isuser) {
        // Only user changes are persisted; initialize passes false because the value it applies
        // came from prefs.
        if (isuser) {
            prefs.putFloat("volume", volume);
        }
        runOnAudioThread(new Runnable() {
            public void run() {
                VolumeEffect.setVolume(volume);
            }
        });
    }

    public String getPresetName(int index) {
        return EqualizerController.formatCenterFrequency(index);
    }

    public void setVolumeOn(final boolean on, boolean isUser) {
        runOnAudioThread(new Runnable() {
            public void run() {
                VolumeEffect.setEnabled(on);
            }
        });
        if (isUser) {
            prefs.putBoolean("volume", on);
        }
    }

    public int getReverbLevel() {
        return currentGroup.getPhaserIndex();
    }

    public void updateGroup(Activity act, EffectGroup selected) {
        // The chosen row is overwritten with the live settings under the chosen id and name. On
        // success the live group takes that id and is no longer the custom group, so
        // saveCustomGroupDelayed writes nothing until the next edit moves it back to id 1.
        EffectGroup settingsCopy = currentGroup.copy();
        settingsCopy.setId(selected.getId());
        settingsCopy.setName(selected.getName());
        int message;
        if (MusicDatabase.getInstance().updateEffectGroup(settingsCopy)) {
            currentGroup.copyFrom(settingsCopy);
            postUpdateEvent(EffectGroupChangedEvent.FLAG_GROUP | EffectGroupChangedEvent.FLAG_GROUP_LIST);
            act.onBackPressed();
            message = R.string.succeed;
        } else {
            message = R.string.failed;
        }
        ToastUtils.show(act, message);
    }

    public int getReverbPreset() {
        return currentGroup.getReverbIndex();
    }

    public void saveCustomGroupDelayed() {
        // After 1000 ms the id is checked again. If the live group is no longer the custom one,
        // nothing is written, so saved presets change only through updateGroup. The background
        // write reads currentGroup itself, not a copy.
        TaskScheduler.schedule("saveCustomEffectGroup", new Runnable() {
            @Override
            public void run() {
                if (currentGroup.getId() != 1) {
                    return;
                }
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDatabase.getInstance().updateEffectGroup(currentGroup);
                    }
                });
            }
        }, 1000L);
    }

    public float getTempoRatio() {
        return currentGroup.getReverse();
    }

    public float getBassGain() {
        return currentGroup.getRotate();
    }

    public float getLoudnessGain() {
        return currentGroup.getSampleRate();
    }

    public TempoEffect getTempoEffect() {
        return currentGroup.getTempo();
    }

    public float getVolume() {
        return this.prefs.getFloat("volume", 0.0f);
    }

    public void initOnce(Context context) {
        // A null context returns before getAndSet, so the once-flag is not used up.
        if (context != null && !initialized.getAndSet(true)) {
            initialize(context);
        }
    }

    public void initialize(Context context) {
        if (Logger.debug) {
            Log.i("EqualizerDataHelper", "initialize");
        }
        // prefs must exist before the calls below, since isEffectGroupEnabled, switchGroup and the
        // volume calls read or write it.
        prefs = new EqualizerPreferences();
        int existingGroupId = prefs.getInt("key_effect_group", 1);
        EffectGroup loadedGroup = null;
        // Ids of 0 or below are built-in presets made by EffectGroupFactory; positive ids are rows
        // loaded from the database.
        if (existingGroupId <= 0) {
            loadedGroup = EffectGroupFactory.createPresetGroup(context, existingGroupId);
        } else {
            loadedGroup = MusicDatabase.getInstance().getEffectGroup(existingGroupId);
        }
        // If nothing was found, preset 1 is used and the switch is stored false with an event.
        // currentGroup still holds its initial values here, so switchGroup builds its all-off copy
        // from them.
        if (loadedGroup == null) {
            loadedGroup = EffectGroupFactory.createPresetGroup(context, 1);
            switchGroup(false, true);
        }
        // Loaded settings are copied in first and then pushed to the engine according to the
        // stored switch. Swapping these two calls would push the initial group instead.
        selectGroup(loadedGroup, false);
        switchGroup(isEffectGroupEnabled(), false);
        VolumeEffect.setEnabled(isVolumeAdjustEnabled());
        setVolume(getVolume(), false);
    }

    public boolean isLoudnessEnabled() {
        return currentGroup.isBalanceEnabled();
    }
}
