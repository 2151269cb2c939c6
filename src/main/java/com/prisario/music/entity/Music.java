/*
 * Holds one song's metadata as a mutable Parcelable, so it can be passed between Android
 * components in a Parcel and rebuilt through CREATOR. Identity for equals and hashCode is the id
 * alone. uniqueId tells apart duplicates of the same song: copy clones the fields, then
 * duplicateWithNextId or duplicateWithPrevId stamps a fresh uniqueId from one of two static
 * counters. A single type field backs the type, status, state and delete-state accessors. The
 * parcel writer and the parcel constructor must list the fields in the same order.
 */
package com.prisario.music.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import audio.mediaplayer.ipod.musicplayer.R;

import util.AppContext;

public class Music implements Parcelable {

	private long timestamp;
	/** the music id */
	private int id;
	/** the title of the music */
	private String title = "";
	/** the artist of the music */
	private String artist = "";
	/** the album artist of the music */
	private String albumArtist = "";
	/** the path of the music */
	private String path;
	/**
	 * Tells apart copies of one song that share an id; copy leaves it at 0, and the duplicate
	 * methods fill it from idCounter (positive values) or tempIdCounter (negative values).
	 */
	private int uniqueId;
	/** the album of the music */
	private String album = "";
	/** the track number of the music */
	private int duration;

	/** the size of the music */
	private long size;

	/** the date added of the music */
	private long dateAdded;

	/** the lyrics of the music */
	private String lyrics;

	private int lyricOffset;

	/** the date modified of the music */
	private long dateModified;

	/** the folder id of the music */
	private long folderId;

	/** the genre of the music */
	private String genre;

	private int playCount;

	/**
	 * Only 1 reads as favorite; setFavoriteLevel keeps 0, 2 and negative values as given and turns
	 * any value above 2 into 0.
	 */
	private int favoriteLevel;

	/** the disc number of the music */
	private int discNumber;

	private int bitrate;

	private boolean selected;

	private boolean hidden;

	private int rank;

	/**
	 * Starts at 1 and is the one value read and written by getType, getStatus, getState, setType,
	 * setStatus and setDeleteState.
	 */
	private int type = 1;

	private int rating;

	private int playedTimes;

	private int sourceType;

	private int year;

	/**
	 * Shared by nextId and duplicateWithNextId, so both draw from one rising sequence that starts
	 * at 1 and lasts as long as the class is loaded.
	 */
	private static int idCounter;

	/**
	 * Counts downward from -1, so the first duplicateWithPrevId yields -2, then -3, keeping these
	 * ids apart from the positive ones drawn from idCounter.
	 */
	private static int tempIdCounter = -1;

	/**
	 * Pre-increments, so the first call returns 1 and each later call returns one more.
	 */
	public static int nextId() {
		return ++idCounter;
	}

	/**
	 * Clones every field except uniqueId, which stays 0 so each duplicate method can assign its
	 * own; strings are shared references, and since String is immutable the copies still change
	 * independently.
	 */
	private Music copy() {
		Music music = new Music();
		music.id = this.id;
		music.title = this.title;
		music.artist = this.artist;
		music.albumArtist = this.albumArtist;
		music.size = this.size;
		music.duration = this.duration;
		music.album = this.album;
		music.dateAdded = this.dateAdded;
		music.folderId = this.folderId;
		music.genre = this.genre;
		music.dateModified = this.dateModified;
		music.playCount = this.playCount;
		music.selected = this.selected;
		music.path = this.path;
		music.lyrics = this.lyrics;
		music.lyricOffset = this.lyricOffset;
		music.favoriteLevel = this.favoriteLevel;
		music.rank = this.rank;
		music.rating = this.rating;
		music.discNumber = this.discNumber;
		music.bitrate = this.bitrate;
		music.type = this.type;
		music.timestamp = this.timestamp;
		music.hidden = this.hidden;
		music.year = this.year;
		music.playedTimes = this.playedTimes;
		music.sourceType = this.sourceType;
		music.albumId = this.albumId;
		music.albumPic = this.albumPic;
		music.track = this.track;
		music.ringtone = this.ringtone;
		music.deleteTime = this.deleteTime;
		return music;
	}

	/**
	 * Builds a placeholder song with id -1, so hasId returns false for it. Title and artist come
	 * from string resources when AppContext has a context, and fall back to fixed English text
	 * otherwise; size and duration are set to 1 rather than left at 0.
	 */
	public static Music createDefault() {
		Music music = new Music(-1);
		Context context = AppContext.getInstance().getContext();
		if (context != null) {
			music.setTitle(context.getString(R.string.music));
			music.setArtist(context.getString(R.string.artist));
		} else {
			music.setTitle("Music");
			music.setArtist("artist");
		}
		music.setGenre("genres");
		music.setAlbum("album");
		music.setSize(1);
		music.setDuration(1);
		return music;
	}

	public int getRank() {
		return rank;
	}

	public int getPlayCount() {
		return playCount;
	}

	/**
	 * Level 2 is a valid stored level but does not count as favorite here.
	 */
	public boolean isFavorite() {
		return this.favoriteLevel == 1;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Only -1 means no id; an instance from the no-arg constructor has id 0 and so counts as
	 * having one.
	 */
	public boolean hasId() {
		return this.id != -1;
	}

	/** default constructor */
	public Music() {

	}

	/** constructor initial the music with id */
	public Music(int id) {
		this.id = id;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setDiscNumber(int discNumber) {
		this.discNumber = discNumber;
	}

	public void setAlbumArtist(String albumArtist) {
		// Null becomes an empty string, so a value set here is never null, though the parcel
		// constructor can still read a null back into this field.
		this.albumArtist = (null == albumArtist ? "" : albumArtist);
	}

	public void setDateModified(long dateModified) {
		this.dateModified = dateModified;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Maps true to level 1 and false to 0, so false also clears a level of 2.
	 */
	public void setFavorite(boolean favorite) {
		this.favoriteLevel = favorite ? 1 : 0;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLyricOffset(int lyricOffset) {
		this.lyricOffset = lyricOffset;
	}

	/**
	 * Resets the lyric offset to 0, so an offset must be set after the lyrics, not before.
	 */
	public void setLyrics(String lyrics) {
		this.lyrics = lyrics;
		this.lyricOffset = 0;
	}

	/**
	 * Overwrites only album, artist, title, genre, favorite level, lyrics with their offset, path
	 * and album picture. id and uniqueId stay, so equals against the old object is unchanged.
	 * Fields are assigned directly, so the lyric offset survives instead of being reset to 0 as
	 * setLyrics would do.
	 */
	public void copyFrom(Music music) {
		this.album = music.getAlbum();
		this.artist = music.getArtist();
		this.title = music.getTitle();
		this.genre = music.getGenre();
		this.favoriteLevel = music.getFavoriteLevel();
		this.lyrics = music.getLyrics();
		this.lyricOffset = music.getLyricOffset();
		this.path = music.getPath();
		this.albumPic = music.getAlbumPic();
	}

	public void setUniqueId(int uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setPlayedTimes(int playedTimes) {
		this.playedTimes = playedTimes;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setFolderId(long folderId) {
		this.folderId = folderId;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public Music duplicateWithPrevId() {
		Music music = copy();
		// Pre-decrement: with the counter at -1 this copy gets -2.
		music.uniqueId = --tempIdCounter;
		return music;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public Music duplicateWithNextId() {
		Music music = copy();
		// Uses the same counter as nextId, so if nextId last returned 5, this duplicate gets 6.
		music.uniqueId = ++idCounter;
		return music;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public String getAlbum() {
		return album;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public long getDateAdded() {
		return dateAdded;
	}

	public void setFavoriteLevel(int level) {
		// Example: 3 becomes 0, while 2 and -1 are stored unchanged.
		if (level > 2) {
			level = 0;
		}
		this.favoriteLevel = level;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Music music = (Music) o;

		// Only id is compared, so duplicates that differ in uniqueId, title or path are still
		// equal; hashCode returns the id to stay consistent with this.
		return id == music.id;
	}

	public String getPath() {
		return path;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getArtist() {
		return artist;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDiscNumber() {
		return discNumber;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public int hashCode() {
		return this.id;
	}

	public String getAlbumArtist() {
		return albumArtist;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getDateModified() {
		return dateModified;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getDuration() {
		return duration;
	}

	public String getGenre() {
		return genre;
	}

	public int getId() {
		return id;
	}

	public int getLyricOffset() {
		return lyricOffset;
	}

	public String getLyrics() {
		return lyrics;
	}

	public int getUniqueId() {
		return uniqueId;
	}

	public int getPlayedTimes() {
		return playedTimes;
	}

	public int getYear() {
		return year;
	}

	public int getSourceType() {
		return sourceType;
	}

	public int getBitrate() {
		return bitrate;
	}

	public int getFavoriteLevel() {
		return favoriteLevel;
	}

	public long getSize() {
		return size;
	}

	public int getType() {
		return type;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return "Music [title=" + title + "]";
	}

	/**
	 * This order is the wire format that Music(Parcel) reads back; adding, removing or moving a
	 * field on one side without the other shifts every later read. track, ringtone and deleteTime
	 * are not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeString(albumArtist);
		dest.writeLong(size);
		dest.writeInt(duration);
		dest.writeString(album);
		dest.writeLong(dateAdded);
		dest.writeLong(folderId);
		dest.writeString(genre);
		dest.writeLong(dateModified);
		dest.writeInt(playCount);
		// Each boolean is written as one byte, 1 for true and 0 for false.
		dest.writeByte((byte) (selected ? 1 : 0));
		dest.writeByte((byte) (hidden ? 1 : 0));
		dest.writeString(path);
		dest.writeString(lyrics);
		dest.writeInt(lyricOffset);
		dest.writeInt(rating);
		dest.writeInt(discNumber);
		dest.writeInt(bitrate);
		dest.writeInt(favoriteLevel);
		dest.writeInt(uniqueId);
		dest.writeInt(rank);
		dest.writeInt(type);
		dest.writeInt(year);
		dest.writeLong(timestamp);
		dest.writeInt(playedTimes);
		dest.writeInt(sourceType);
		dest.writeLong(albumId);
		dest.writeString(albumPic);
	}

	/**
	 * Reads in exactly the order writeToParcel wrote; track, ringtone and deleteTime are not read
	 * and stay at 0 or false.
	 */
	public Music(Parcel parcel) {
		this.id = parcel.readInt();
		this.title = parcel.readString();
		this.artist = parcel.readString();
		this.albumArtist = parcel.readString();
		this.size = parcel.readLong();
		this.duration = parcel.readInt();
		this.album = parcel.readString();
		this.dateAdded = parcel.readLong();
		this.folderId = parcel.readLong();
		this.genre = parcel.readString();
		this.dateModified = parcel.readLong();
		this.playCount = parcel.readInt();
		// Any nonzero byte reads as true.
		this.selected = parcel.readByte() != 0;
		this.hidden = parcel.readByte() != 0;
		this.path = parcel.readString();
		this.lyrics = parcel.readString();
		this.lyricOffset = parcel.readInt();
		this.rating = parcel.readInt();
		this.discNumber = parcel.readInt();
		this.bitrate = parcel.readInt();
		this.favoriteLevel = parcel.readInt();
		this.uniqueId = parcel.readInt();
		this.rank = parcel.readInt();
		this.type = parcel.readInt();
		this.year = parcel.readInt();
		this.timestamp = parcel.readLong();
		this.playedTimes = parcel.readInt();
		this.sourceType = parcel.readInt();
		this.albumId = parcel.readLong();
		this.albumPic = parcel.readString();
	}

	/**
	 * Android uses this static CREATOR to rebuild Music objects and arrays from a Parcel; single
	 * objects go through the parcel constructor.
	 */
	public static final Parcelable.Creator<Music> CREATOR = new Creator<Music>() {
		@Override
		public Music createFromParcel(Parcel source) {
			return new Music(source);
		}

		@Override
		public Music[] newArray(int size) {
			return new Music[size];
		}
	};

	private long albumId;

	/** The picture chosen for this song (album_pic), or null for the one in its audio file. */
	private String albumPic;

	private int track;

	private boolean ringtone;

	private long deleteTime;

	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public String getAlbumPic() {
		return albumPic;
	}

	public void setAlbumPic(String albumPic) {
		this.albumPic = albumPic;
	}

	public int getTrack() {
		return track;
	}

	public void setTrack(int track) {
		this.track = track;
	}

	public boolean isRingtone() {
		return ringtone;
	}

	public void setRingtone(boolean ringtone) {
		this.ringtone = ringtone;
	}

	/** The status (1 shown, 2 deleted or filtered, 0 kept hidden) is the stored type. */
	public int getStatus() {
		return type;
	}

	public void setStatus(int status) {
		this.type = status;
	}

	public int getState() {
		return type;
	}

	/**
	 * Writes the same type field as setStatus and setType, so a delete state replaces whatever
	 * status was there.
	 */
	public void setDeleteState(int state) {
		this.type = state;
	}

	public long getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(long deleteTime) {
		this.deleteTime = deleteTime;
	}

	/**
	 * Same effect as setPath; both write the path field.
	 */
	public void setData(String path) {
		this.path = path;
	}
}
