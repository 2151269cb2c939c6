/*
 * Holds a named tempo and pitch setting as a Parcelable identified only by its integer id.
 * copyFrom and the parcel pair move the same four fields, id, name, tempo and pitch, and the
 * writer and reader use that order.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TempoEffect implements Parcelable {

	/**
	 * the name of the effect
	 */
	private String name;

	/**
	 * the id of the effect
	 */
	private int id;

	/**
	 * the tempo of the effect
	 */
	private float tempo;

	/**
	 * the pitch of the effect
	 */
	private float pitch;

	/** default constructor */
	public TempoEffect() {
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public float getPitch() {
		return pitch;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public float getTempo() {
		return tempo;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		TempoEffect effect = (TempoEffect) o;

		// Name, tempo and pitch are ignored, so two effects with the same id but different
		// settings are equal; hashCode returns the id to match.
		return id == effect.id;

	}

	/**
	 * Overwrites all four fields including id, so afterwards the target is equal to the source.
	 */
	public void copyFrom(TempoEffect effect) {
		this.id = effect.id;
		this.name = effect.name;
		this.tempo = effect.tempo;
		this.pitch = effect.pitch;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	@Override
	public int hashCode() {
		return id;
	}

	public void setTempo(float tempo) {
		this.tempo = tempo;
	}

	@Override
	public String toString() {
		// Omits id and name.
		return "TempoEffect{" + "tempo=" + tempo + ", pitch=" + pitch + '}';
	}

	/**
	 * The order id, name, tempo, pitch must match the parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeFloat(this.tempo);
		dest.writeFloat(this.pitch);
	}

	protected TempoEffect(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.tempo = in.readFloat();
		this.pitch = in.readFloat();
	}

	/**
	 * Android's hook to rebuild effects from a Parcel through the protected parcel constructor.
	 */
	public static final Parcelable.Creator<TempoEffect> CREATOR = new Parcelable.Creator<TempoEffect>() {
		@Override
		public TempoEffect createFromParcel(Parcel source) {
			return new TempoEffect(source);
		}

		@Override
		public TempoEffect[] newArray(int size) {
			return new TempoEffect[size];
		}
	};
}
