/*
 * Parcelable equalizer preset made of a preset id, a name and ten band gains. The single-band
 * accessors ignore bands outside 0 to 9, and setGains copies into the existing array only when
 * given exactly ten values. Identity rests on presetId alone, and preset id 1 shows a localized
 * user-defined label instead of the stored name.
 */
package com.prisario.music.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import audio.mediaplayer.ipod.musicplayer.R;

import java.util.Arrays;

public class EqualizerEffect implements Parcelable {
    public static final Creator<EqualizerEffect> CREATOR = new Creator<EqualizerEffect>() {

        public EqualizerEffect createFromParcel(Parcel parcel) {
            return new EqualizerEffect(parcel);
        }

        public EqualizerEffect[] newArray(int size) {
            return new EqualizerEffect[size];
        }
    };
    /**
     * Ten bands; the band checks below use the same literal 10, so a different band count means
     * changing all of them.
     */
    public float[] gains = new float[10];
    public String name;
    public int presetId;

    public EqualizerEffect() {
    }

    protected EqualizerEffect(Parcel parcel) {
        this.presetId = parcel.readInt();
        this.name = parcel.readString();
        // The array from the parcel replaces the default one, with whatever length writeToParcel
        // wrote.
        this.gains = parcel.createFloatArray();
    }

    public void copyFrom(EqualizerEffect equalizerEffect) {
        this.presetId = equalizerEffect.presetId;
        this.name = equalizerEffect.name;
        // setGains copies into this object's own array, so the two effects never share a gains
        // array; a source array that is not ten long leaves the current gains unchanged.
        setGains(equalizerEffect.gains);
    }

    public String getDisplayName(Context context) {
        // Preset id 1 ignores the stored name and shows the localized user-defined label.
        if (this.presetId == 1) {
            return context.getString(R.string.equalizer_effect_user_defined);
        }
        return this.name;
    }

    public int getPresetId() {
        return this.presetId;
    }

    public String getName() {
        return this.name;
    }

    public int describeContents() {
        return 0;
    }

    public float getGain(int band) {
        // Out-of-range bands read as 0.0 rather than throwing; e.g. getGain(10) returns 0.0.
        return (band < 0 || band >= 10) ? 0.0f : this.gains[band];
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Only presetId is compared, so presets with the same id but different gains or names are
        // equal.
        if (this.presetId != ((EqualizerEffect) obj).presetId) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return this.presetId;
    }

    public float[] getGains() {
        // Returns the array itself, so writes into it change this effect directly.
        return this.gains;
    }

    public void setPresetId(int presetId) {
        this.presetId = presetId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGain(int band, float gain) {
        // Writes to a band outside 0 to 9 are dropped.
        if (band >= 0 && band < 10) {
            this.gains[band] = gain;
        }
    }

    public void setGains(float[] gains) {
        // A null or wrong-length array is ignored; e.g. an eight-value array changes nothing.
        if (gains != null && gains.length == 10) {
            System.arraycopy(gains, 0, this.gains, 0, 10);
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("EqualizerEffect{id=");
        sb.append(this.presetId);
        sb.append(", name='");
        sb.append(this.name);
        sb.append('\'');
        sb.append(", values=");
        sb.append(Arrays.toString(this.gains));
        sb.append('}');
        return sb.toString();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.presetId);
        parcel.writeString(this.name);
        parcel.writeFloatArray(this.gains);
    }
}
