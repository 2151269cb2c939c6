/*
 * Holds a named set of songs with counts, album and artist details, a cover and a version, as a
 * mutable Parcelable. Identity is the id, and for a few negative ids also the name or description,
 * with equals and hashCode kept in step so sets work as hash keys. copy builds a new set through
 * copyFrom, which moves every field. The parcel writer and the parcel constructor share one field
 * order.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;

public class MusicSet implements Parcelable {

	/**
	 * Starts at -1, the same value createEmpty sets explicitly.
	 */
	private int id = -1;
	private String name = "";
	private String description;
	private String cover;
	/**
	 * artist of set
	 */
	private String artist;

	private long albumId;

	private String albumNetPath;

	private int musicCount;
	/**
	 * the count of albums of artist
	 */
	private int albumCount;

	private String albumArtist;
	private long date;

	private int sort;

	private int duration;

	private int version;

	public static MusicSet createEmpty() {
		MusicSet set = new MusicSet();
		set.setId(-1);
		return set;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public MusicSet copy() {
		MusicSet set = new MusicSet();
		set.copyFrom(this);
		return set;
	}

	public int getAlbumCount() {
		return albumCount;
	}

	public long getAlbumId() {
		return albumId;
	}

	public String getAlbumNetPath() {
		return albumNetPath;
	}

	public String getArtist() {
		return artist;
	}

	public long getDate() {
		return date;
	}

	/**
	 * Delegates to the four-argument constructor with a null description.
	 */
	public MusicSet(int id, String name, int musicCount) {
		this(id, name, musicCount, null);
	}

	public MusicSet() {
	}

	public MusicSet(int id) {
		this.id = id;
	}

	public MusicSet(int id, String name, int musicCount, String description) {
		this.id = id;
		this.name = name;
		this.musicCount = musicCount;
		this.description = description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		MusicSet set = (MusicSet) o;

		// Sets with different ids are never equal, whatever their names.
		if (id != set.id) {
			return false;
		}

		// For ids -4, -6 and -8 the names must also match: two sets with id -4 but different names
		// are unequal, while two sets with id 3 and different names are equal.
		if (id == -4 || id == -6 || id == -8) {
			return StringUtils.isEqual(name, set.name);

		}

		// Id -5 must match on both name and description.
		if (id == -5)
			return StringUtils.isEqual(name, set.name) && StringUtils.isEqual(description, set.description);

		return true;
	}

	public int getDuration() {
		return duration;
	}

	public String getAlbumArtist() {
		return albumArtist;
	}

	@Override
	public int hashCode() {
		// Mixes in the name for -4, -5, -6 and -8, and the description as well for -5, matching
		// the fields equals compares so equal sets hash alike. Example: id -4 named "A" gives 31 *
		// -4 + 65 = -59; a null name adds 0.
		int result = id;
		if (id == -4 || id == -5 || id == -6 || id == -8)
			result = 31 * result + (name != null ? name.hashCode() : 0);
		if (id == -5)
			result = 31 * result + (description != null ? description.hashCode() : 0);
		return result;
	}

	public String getCover() {
		return cover;
	}

	/**
	 * id of the set
	 */
	public int getId() {
		return id;
	}

	public int getMusicCount() {
		return musicCount;
	}

	/**
	 * name of the set
	 */
	public String getName() {
		return name;
	}

	public int getSort() {
		return sort;
	}

	public void setAlbumCount(int albumCount) {
		this.albumCount = albumCount;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public void setAlbumNetPath(String albumNetPath) {
		this.albumNetPath = albumNetPath;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAlbumArtist(String albumArtist) {
		this.albumArtist = albumArtist;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMusicCount(int musicCount) {
		this.musicCount = musicCount;
	}

	/**
	 * Copies every field, including version and cover, so the result of copy has the same equals
	 * and hashCode as its source.
	 */
	public void copyFrom(MusicSet set) {
		this.id = set.id;
		this.name = set.name;
		this.musicCount = set.musicCount;
		this.albumId = set.albumId;
		this.sort = set.sort;
		this.albumNetPath = set.albumNetPath;
		this.description = set.description;
		this.albumCount = set.albumCount;
		this.artist = set.artist;
		this.date = set.date;
		this.duration = set.duration;
		this.albumArtist = set.albumArtist;
		this.version = set.version;

		this.cover = set.cover;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Leaves out duration, albumArtist, cover and version.
		return "MusicSet{id=" + id + ", name='" + name + '\'' + ", des='" + description + '\'' + ", musicCount=" + musicCount + ", albumCount=" + albumCount
				+ ", albumId=" + albumId + ", date=" + date + ", albumNetPath='" + albumNetPath + '\'' + ", sort=" + sort + ", artist='" + artist + '\'' + '}';
	}

	/**
	 * Field order here must match MusicSet(Parcel) exactly, or every later field is read into the
	 * wrong place.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeInt(musicCount);
		dest.writeLong(albumId);
		dest.writeLong(date);
		dest.writeString(albumNetPath);
		dest.writeInt(sort);
		dest.writeInt(albumCount);
		dest.writeInt(duration);
		dest.writeString(artist);
		dest.writeString(albumArtist);
		dest.writeString(cover);
		dest.writeInt(version);

	}

	/**
	 * Reads the fields back in the order writeToParcel wrote them; CREATOR calls it.
	 */
	protected MusicSet(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.description = in.readString();
		this.musicCount = in.readInt();
		this.albumId = in.readLong();
		this.date = in.readLong();
		this.albumNetPath = in.readString();
		this.sort = in.readInt();
		this.albumCount = in.readInt();
		this.duration = in.readInt();
		this.artist = in.readString();
		this.albumArtist = in.readString();
		this.cover = in.readString();
		this.version = in.readInt();
	}

	public static final Parcelable.Creator<MusicSet> CREATOR = new Parcelable.Creator<MusicSet>() {
		@Override
		public MusicSet createFromParcel(Parcel source) {
			return new MusicSet(source);
		}

		@Override
		public MusicSet[] newArray(int size) {
			return new MusicSet[size];
		}
	};
}
