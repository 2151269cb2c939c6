/*
 * Parcelable set of audio effect settings for one preset, holding an equalizer object and a tempo
 * object plus enable flags, float levels and integer indexes for other effects. copy and copyFrom
 * duplicate every field, copying the nested equalizer and tempo into objects this group already
 * owns rather than sharing them. writeToParcel and the Parcel constructor must write and read the
 * fields in the same order. Identity rests only on id: equals and hashCode ignore every other
 * setting.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class EffectGroup implements Parcelable {
    /**
     * Lets Android rebuild groups from a Parcel, for example when one is passed in an Intent or
     * Bundle.
     */
    public static final Creator<EffectGroup> CREATOR = new Creator<EffectGroup>() {

        public EffectGroup createFromParcel(Parcel parcel) {
            return new EffectGroup(parcel);
        }

        public EffectGroup[] newArray(int size) {
            return new EffectGroup[size];
        }
    };
    /**
     * This and the other index fields select an entry for each effect; no range is checked in this
     * class.
     */
    private int autoWahIndex;
    private float balance;
    private boolean balanceEnabled;
    private int category;
    private int chorusIndex;
    private int compressorIndex;
    private int distortionIndex;
    /**
     * copy and copyFrom copy values into this object instead of replacing it, so a reference from
     * getEqualizer stays the same object after copyFrom; only setEqualizer replaces it.
     */
    private EqualizerEffect equalizer;
    /**
     * Each enable flag is stored apart from its value, so turning an effect off keeps its last
     * level for when it is turned back on.
     */
    private boolean equalizerEnabled;
    private int id;
    private String name;
    private int phaserIndex;
    private int position;
    private int reverbIndex;
    private float reverse;
    private boolean reverseEnabled;
    private float rotate;
    private boolean rotateEnabled;
    private float sampleRate;
    private boolean sampleRateEnabled;
    private boolean soundChangerEnabled;
    private TempoEffect tempo;
    private boolean tempoEnabled;

    /**
     * Both public constructors create nested effect objects so copy and copyFrom always have an
     * instance to copy into.
     */
    public EffectGroup() {
        this.equalizer = new EqualizerEffect();
        this.tempo = new TempoEffect();
    }

    /**
     * Creates a group with only its id set, which is all that equals and hashCode use.
     */
    public EffectGroup(int id) {
        this.equalizer = new EqualizerEffect();
        this.tempo = new TempoEffect();
        this.id = id;
    }

    /**
     * Reads are positional and follow writeToParcel exactly; changing the order on one side
     * without the other shifts every later field.
     */
    protected EffectGroup(Parcel parcel) {
        this.equalizer = new EqualizerEffect();
        this.tempo = new TempoEffect();
        this.id = parcel.readInt();
        this.name = parcel.readString();
        this.category = parcel.readInt();
        this.position = parcel.readInt();
        // Each boolean travels as one byte, and any non-zero byte reads as true.
        this.equalizerEnabled = parcel.readByte() != 0;
        // The equalizer and tempo created above are replaced by the instances read from the
        // parcel.
        this.equalizer = parcel.readParcelable(EqualizerEffect.class.getClassLoader());
        this.reverbIndex = parcel.readInt();
        this.rotateEnabled = parcel.readByte() != 0;
        this.rotate = parcel.readFloat();
        this.reverseEnabled = parcel.readByte() != 0;
        this.reverse = parcel.readFloat();
        this.balanceEnabled = parcel.readByte() != 0;
        this.balance = parcel.readFloat();
        this.sampleRateEnabled = parcel.readByte() != 0;
        this.sampleRate = parcel.readFloat();
        this.tempoEnabled = parcel.readByte() != 0;
        this.tempo = parcel.readParcelable(TempoEffect.class.getClassLoader());
        this.soundChangerEnabled = parcel.readByte() != 0;
        this.compressorIndex = parcel.readInt();
        this.autoWahIndex = parcel.readInt();
        this.distortionIndex = parcel.readInt();
        this.phaserIndex = parcel.readInt();
        this.chorusIndex = parcel.readInt();
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public void setBalanceEnabled(boolean enabled) {
        this.balanceEnabled = enabled;
    }

    public void setChorusIndex(int chorusIndex) {
        this.chorusIndex = chorusIndex;
    }

    public void setCompressorIndex(int compressorIndex) {
        this.compressorIndex = compressorIndex;
    }

    public void setDistortionIndex(int distortionIndex) {
        this.distortionIndex = distortionIndex;
    }

    /**
     * Replaces the nested object itself, unlike copyFrom, which copies into the existing one.
     */
    public void setEqualizer(EqualizerEffect equalizerEffect) {
        this.equalizer = equalizerEffect;
    }

    public void setEqualizerEnabled(boolean enabled) {
        this.equalizerEnabled = enabled;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setPhaserIndex(int phaserIndex) {
        this.phaserIndex = phaserIndex;
    }

    public void setReverbIndex(int reverbIndex) {
        this.reverbIndex = reverbIndex;
    }

    public void setReverse(float reverse) {
        this.reverse = reverse;
    }

    public void setReverseEnabled(boolean enabled) {
        this.reverseEnabled = enabled;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setRotateEnabled(boolean enabled) {
        this.rotateEnabled = enabled;
    }

    public void setSampleRate(float sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setSampleRateEnabled(boolean enabled) {
        this.sampleRateEnabled = enabled;
    }

    public void setSoundChangerEnabled(boolean enabled) {
        this.soundChangerEnabled = enabled;
    }

    public void setTempo(TempoEffect tempoEffect) {
        this.tempo = tempoEffect;
    }

    public void setTempoEnabled(boolean enabled) {
        this.tempoEnabled = enabled;
    }

    /**
     * The new group starts with its own equalizer and tempo, which are filled through copyFrom, so
     * the copy never shares either nested object with this group.
     */
    public EffectGroup copy() {
        EffectGroup effectGroup = new EffectGroup();
        effectGroup.id = this.id;
        effectGroup.name = this.name;
        effectGroup.category = this.category;
        effectGroup.position = this.position;
        effectGroup.equalizerEnabled = this.equalizerEnabled;
        effectGroup.equalizer.copyFrom(this.equalizer);
        effectGroup.reverbIndex = this.reverbIndex;
        effectGroup.rotateEnabled = this.rotateEnabled;
        effectGroup.rotate = this.rotate;
        effectGroup.reverseEnabled = this.reverseEnabled;
        effectGroup.reverse = this.reverse;
        effectGroup.balanceEnabled = this.balanceEnabled;
        effectGroup.balance = this.balance;
        effectGroup.sampleRateEnabled = this.sampleRateEnabled;
        effectGroup.sampleRate = this.sampleRate;
        effectGroup.tempoEnabled = this.tempoEnabled;
        effectGroup.tempo.copyFrom(this.tempo);
        effectGroup.soundChangerEnabled = this.soundChangerEnabled;
        effectGroup.compressorIndex = this.compressorIndex;
        effectGroup.autoWahIndex = this.autoWahIndex;
        effectGroup.distortionIndex = this.distortionIndex;
        effectGroup.phaserIndex = this.phaserIndex;
        effectGroup.chorusIndex = this.chorusIndex;
        return effectGroup;
    }

    /**
     * Copies id as well, so afterwards the two groups are equal by equals; the nested objects keep
     * their identity and only receive values.
     */
    public void copyFrom(EffectGroup effectGroup) {
        this.id = effectGroup.id;
        this.name = effectGroup.name;
        this.category = effectGroup.category;
        this.position = effectGroup.position;
        this.equalizerEnabled = effectGroup.equalizerEnabled;
        this.equalizer.copyFrom(effectGroup.equalizer);
        this.reverbIndex = effectGroup.reverbIndex;
        this.rotateEnabled = effectGroup.rotateEnabled;
        this.rotate = effectGroup.rotate;
        this.reverseEnabled = effectGroup.reverseEnabled;
        this.reverse = effectGroup.reverse;
        this.balanceEnabled = effectGroup.balanceEnabled;
        this.balance = effectGroup.balance;
        this.sampleRateEnabled = effectGroup.sampleRateEnabled;
        this.sampleRate = effectGroup.sampleRate;
        this.tempoEnabled = effectGroup.tempoEnabled;
        this.tempo.copyFrom(effectGroup.tempo);
        this.soundChangerEnabled = effectGroup.soundChangerEnabled;
        this.compressorIndex = effectGroup.compressorIndex;
        this.autoWahIndex = effectGroup.autoWahIndex;
        this.distortionIndex = effectGroup.distortionIndex;
        this.phaserIndex = effectGroup.phaserIndex;
        this.chorusIndex = effectGroup.chorusIndex;
    }

    public int getAutoWahIndex() {
        return this.autoWahIndex;
    }

    public float getBalance() {
        return this.balance;
    }

    /**
     * Reports no special contents such as file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public int getChorusIndex() {
        return this.chorusIndex;
    }

    /**
     * Two groups match when their ids match, whatever their names or effect settings; e.g. groups
     * with id 3 and different equalizer gains are equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        EffectGroup effectGroup = (EffectGroup) obj;
        if (this.id != effectGroup.id) {
            return false;
        }
        return true;
    }

    /**
     * The id itself is the hash, consistent with equals comparing only id.
     */
    public int hashCode() {
        return this.id;
    }

    public int getCompressorIndex() {
        return this.compressorIndex;
    }

    public int getDistortionIndex() {
        return this.distortionIndex;
    }

    public EqualizerEffect getEqualizer() {
        return this.equalizer;
    }

    public int getPosition() {
        return this.position;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getCategory() {
        return this.category;
    }

    public int getPhaserIndex() {
        return this.phaserIndex;
    }

    public int getReverbIndex() {
        return this.reverbIndex;
    }

    public float getReverse() {
        return this.reverse;
    }

    public float getRotate() {
        return this.rotate;
    }

    public float getSampleRate() {
        return this.sampleRate;
    }

    public TempoEffect getTempo() {
        return this.tempo;
    }

    public boolean isBalanceEnabled() {
        return this.balanceEnabled;
    }

    public boolean isEqualizerEnabled() {
        return this.equalizerEnabled;
    }

    /**
     * The debug text lists every field except category and position.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("EffectGroup{id=");
        sb.append(this.id);
        sb.append(", name='");
        sb.append(this.name);
        sb.append('\'');
        sb.append(", equalizerEnable=");
        sb.append(this.equalizerEnabled);
        sb.append(", equalizer=");
        sb.append(this.equalizer);
        sb.append(", reverbIndex=");
        sb.append(this.reverbIndex);
        sb.append(", rotateEnable=");
        sb.append(this.rotateEnabled);
        sb.append(", rotate=");
        sb.append(this.rotate);
        sb.append(", reverseEnable=");
        sb.append(this.reverseEnabled);
        sb.append(", reverse=");
        sb.append(this.reverse);
        sb.append(", balanceEnable=");
        sb.append(this.balanceEnabled);
        sb.append(", balance=");
        sb.append(this.balance);
        sb.append(", sampleRateEnable=");
        sb.append(this.sampleRateEnabled);
        sb.append(", sampleRate=");
        sb.append(this.sampleRate);
        sb.append(", tempoEnable=");
        sb.append(this.tempoEnabled);
        sb.append(", tempo=");
        sb.append(this.tempo);
        sb.append(", soundChangerEnable=");
        sb.append(this.soundChangerEnabled);
        sb.append(", compressorIndex=");
        sb.append(this.compressorIndex);
        sb.append(", autoWahIndex=");
        sb.append(this.autoWahIndex);
        sb.append(", distortionIndex=");
        sb.append(this.distortionIndex);
        sb.append(", phaserIndex=");
        sb.append(this.phaserIndex);
        sb.append(", chorusIndex=");
        sb.append(this.chorusIndex);
        sb.append('}');
        return sb.toString();
    }

    public boolean isReverseEnabled() {
        return this.reverseEnabled;
    }

    public boolean isRotateEnabled() {
        return this.rotateEnabled;
    }

    public boolean isSampleRateEnabled() {
        return this.sampleRateEnabled;
    }

    /**
     * Write order is the contract with the Parcel constructor: id, name, category, position, then
     * each effect's flag before its value, the equalizer and tempo as nested parcelables, and the
     * five effect indexes after the sound changer flag.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.id);
        parcel.writeString(this.name);
        parcel.writeInt(this.category);
        parcel.writeInt(this.position);
        parcel.writeByte(this.equalizerEnabled ? (byte) 1 : 0);
        parcel.writeParcelable(this.equalizer, flags);
        parcel.writeInt(this.reverbIndex);
        parcel.writeByte(this.rotateEnabled ? (byte) 1 : 0);
        parcel.writeFloat(this.rotate);
        parcel.writeByte(this.reverseEnabled ? (byte) 1 : 0);
        parcel.writeFloat(this.reverse);
        parcel.writeByte(this.balanceEnabled ? (byte) 1 : 0);
        parcel.writeFloat(this.balance);
        parcel.writeByte(this.sampleRateEnabled ? (byte) 1 : 0);
        parcel.writeFloat(this.sampleRate);
        parcel.writeByte(this.tempoEnabled ? (byte) 1 : 0);
        parcel.writeParcelable(this.tempo, flags);
        parcel.writeByte(this.soundChangerEnabled ? (byte) 1 : 0);
        parcel.writeInt(this.compressorIndex);
        parcel.writeInt(this.autoWahIndex);
        parcel.writeInt(this.distortionIndex);
        parcel.writeInt(this.phaserIndex);
        parcel.writeInt(this.chorusIndex);
    }

    public boolean isSoundChangerEnabled() {
        return this.soundChangerEnabled;
    }

    public boolean isTempoEnabled() {
        return this.tempoEnabled;
    }

    public void setAutoWahIndex(int autoWahIndex) {
        this.autoWahIndex = autoWahIndex;
    }
}
