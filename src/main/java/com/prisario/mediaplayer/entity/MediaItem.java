/*
 * Holds the fields of one media item as plain values, with copy, refresh and parcel support.
 * copyFrom takes every field of another item, updateFrom takes only the stored ones, and the
 * parcel constructor reads the fields back in the order writeToParcel writes them. equals and
 * hashCode look only at the path, so lists and sets treat two objects with the same path as one
 * item whatever their ids. Several getters and setters are aliases of one field: the lyric, lrc
 * and subtitle paths; play time and recent play time; remember time and play position.
 */
package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

import util.PathUtils;

/**
 * One video or audio item of the video side: a row of the app's media table, read from MediaStore,
 * or an entry of the hidden list. Two items are equal when their paths are.
 */
public class MediaItem implements Parcelable {
    /**
     * Shared by all items: the first generated id is -1000, the next -1001, and so on. The atomic
     * counter keeps ids distinct when items are built on several threads.
     */
    private static final AtomicInteger nextGeneratedId = new AtomicInteger(-1000);

    /**
     * Stays -1 until an id is set, copied or read from a parcel.
     */
    private int id = -1;
    private String path;
    private String title;
    private String artist;
    private String album;
    private long albumId;
    private String genres;
    private int year;
    private int track;
    private String albumNetPath;
    private String lyricPath;
    private int duration;
    private long size;
    private int width;
    private int height;
    private long dateAdded;
    private long dateModified;
    private long dateTaken;
    private int mediaType;
    private boolean hidden;
    private boolean favorite;
    private boolean checked;
    private long playTime;
    private int rememberTime;
    private int subtitleOffset;
    private int subtitleSource;
    private String newPath;

    public MediaItem() {
    }

    public MediaItem(MediaItem other) {
        copyFrom(other);
    }

    /** An empty item of the given media type (0 audio, 1 video), with an empty path. */
    public static MediaItem createDefault(int mediaType) {
        MediaItem item = new MediaItem();
        item.mediaType = mediaType;
        // The path is empty rather than null, so isLocal returns false and equals matches any
        // other item with an empty path.
        item.path = "";
        return item;
    }

    public static MediaItem getEmpty(int mediaType) {
        return createDefault(mediaType);
    }

    /** A negative id that no stored row has, for items that come without one. */
    public int generateId() {
        // Does not assign the id; callers pass the result to setId.
        return nextGeneratedId.getAndDecrement();
    }

    public void copyFrom(MediaItem o) {
        id = o.id; path = o.path; title = o.title; artist = o.artist; album = o.album; albumId = o.albumId;
        genres = o.genres; year = o.year; track = o.track; albumNetPath = o.albumNetPath; lyricPath = o.lyricPath;
        duration = o.duration; size = o.size; width = o.width; height = o.height; dateAdded = o.dateAdded;
        dateModified = o.dateModified; dateTaken = o.dateTaken; mediaType = o.mediaType; hidden = o.hidden;
        favorite = o.favorite; checked = o.checked; playTime = o.playTime; rememberTime = o.rememberTime;
        newPath = o.newPath;
        // copySubtitleFrom then copies the subtitle offset and source, which the lines above leave
        // out.
        copySubtitleFrom(o);
    }

    public void copySubtitleFrom(MediaItem o) {
        lyricPath = o.lyricPath;
        subtitleOffset = o.subtitleOffset;
        subtitleSource = o.subtitleSource;
    }

    /** Takes the stored fields of the same item read again; play state and check mark stay. */
    public void updateFrom(MediaItem o) {
        // Leaves id, play time, remember time, hidden flag, check mark and subtitle offset and
        // source as they are, so a refresh from a new read keeps the playback state.
        path = o.path; title = o.title; artist = o.artist; album = o.album; duration = o.duration; size = o.size;
        width = o.width; height = o.height; dateModified = o.dateModified; favorite = o.favorite;
        lyricPath = o.lyricPath;
    }

    public boolean isAudio() { return mediaType == 0; }
    public boolean isMusic() { return mediaType == 0; }
    public boolean isVideo() { return mediaType == 1; }

    /** A file on the device, not a stream. */
    public boolean isLocal() {
        return !TextUtils.isEmpty(path) && !path.contains("://");
    }

    public String getDisplayName() {
        // Falls back to the title only when the path is null; an empty path still goes to
        // PathUtils.
        return path == null ? title : PathUtils.getFileName(path);
    }

    /** The latest of the taken, modified and added dates, in milliseconds. */
    public long getDate() {
        // A date that was never set stays 0, so the latest of the dates that are set wins.
        return Math.max(dateTaken, Math.max(dateModified, dateAdded));
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    /**
     * Returns the media type.
     */
    public int getSourceId() { return mediaType; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }
    public String getAlbum() { return album; }
    public void setAlbum(String album) { this.album = album; }
    public long getAlbumId() { return albumId; }
    public void setAlbumId(long albumId) { this.albumId = albumId; }
    public String getGenre() { return genres; }
    public String getGenres() { return genres; }
    public void setGenres(String genres) { this.genres = genres; }
    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public int getTrack() { return track; }
    public void setTrack(int track) { this.track = track; }
    public String getAlbumNetPath() { return albumNetPath; }
    public void setAlbumNetPath(String albumNetPath) { this.albumNetPath = albumNetPath; }
    public String getLyricPath() { return lyricPath; }
    public void setLyricPath(String lyricPath) { this.lyricPath = lyricPath; }
    /**
     * The lyric, lrc and subtitle accessors all read and write lyricPath, so setting one replaces
     * the others.
     */
    public String getLrcPath() { return lyricPath; }
    public void setLrcPath(String lrcPath) { this.lyricPath = lrcPath; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public long getDateAdded() { return dateAdded; }
    public void setDateAdded(long dateAdded) { this.dateAdded = dateAdded; }
    public long getDateModified() { return dateModified; }
    public void setDateModified(long dateModified) { this.dateModified = dateModified; }
    public long getDateTaken() { return dateTaken; }
    public void setDateTaken(long dateTaken) { this.dateTaken = dateTaken; }
    public int getMediaType() { return mediaType; }
    public void setMediaType(int mediaType) { this.mediaType = mediaType; }
    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public long getPlayTime() { return playTime; }
    public void setPlayTime(long playTime) { this.playTime = playTime; }
    /**
     * Alias of the play time.
     */
    public long getRecentPlayTime() { return playTime; }
    public void setRecentPlayTime(long recentPlayTime) { this.playTime = recentPlayTime; }
    public int getRememberTime() { return rememberTime; }
    public void setRememberTime(int rememberTime) { this.rememberTime = rememberTime; }
    /**
     * Both of these read rememberTime.
     */
    public int getPosition() { return rememberTime; }
    public int getPlayPosition() { return rememberTime; }
    /** The subtitle of a video is kept as its lyric path, the one that the database stores. */
    public String getSubtitlePath() { return lyricPath; }
    public void setSubtitlePath(String subtitlePath) { this.lyricPath = subtitlePath; }
    public int getSubtitleOffset() { return subtitleOffset; }
    public void setSubtitleOffset(int subtitleOffset) { this.subtitleOffset = subtitleOffset; }
    public int getSubtitleSource() { return subtitleSource; }
    /**
     * Alias of getSubtitleSource; setTextSource below is its setter.
     */
    public int getSubtitleExtra() { return subtitleSource; }
    public void setTextSource(int source) { this.subtitleSource = source; }
    public String getNewPath() { return newPath; }
    public void setNewPath(String newPath) { this.newPath = newPath; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaItem)) return false;
        // Two items with null paths are equal, since TextUtils.equals treats two nulls as equal.
        // hashCode uses the same path, so the two stay consistent.
        return TextUtils.equals(path, ((MediaItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public String toString() {
        return "MediaItem{" + id + ", " + path + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the parcel constructor exactly, so a new field has to be
        // written and read at the same place in both. The check mark is not written, so an item
        // read from a parcel has it false.
        dest.writeInt(id); dest.writeString(path); dest.writeString(title); dest.writeString(artist);
        dest.writeString(album); dest.writeLong(albumId); dest.writeString(genres); dest.writeInt(year);
        dest.writeInt(track); dest.writeString(albumNetPath); dest.writeString(lyricPath); dest.writeInt(duration);
        dest.writeLong(size); dest.writeInt(width); dest.writeInt(height); dest.writeLong(dateAdded);
        dest.writeLong(dateModified); dest.writeLong(dateTaken); dest.writeInt(mediaType);
        // Booleans go into the parcel as 1 or 0 ints and are read back by comparing with 1.
        dest.writeInt(hidden ? 1 : 0); dest.writeInt(favorite ? 1 : 0); dest.writeLong(playTime);
        dest.writeInt(rememberTime); dest.writeInt(subtitleOffset);
        dest.writeInt(subtitleSource); dest.writeString(newPath);
    }

    private MediaItem(Parcel in) {
        id = in.readInt(); path = in.readString(); title = in.readString(); artist = in.readString();
        album = in.readString(); albumId = in.readLong(); genres = in.readString(); year = in.readInt();
        track = in.readInt(); albumNetPath = in.readString(); lyricPath = in.readString(); duration = in.readInt();
        size = in.readLong(); width = in.readInt(); height = in.readInt(); dateAdded = in.readLong();
        dateModified = in.readLong(); dateTaken = in.readLong(); mediaType = in.readInt();
        hidden = in.readInt() == 1; favorite = in.readInt() == 1; playTime = in.readLong();
        rememberTime = in.readInt(); subtitleOffset = in.readInt();
        subtitleSource = in.readInt(); newPath = in.readString();
    }

    /**
     * Used by Parcel and by Intent extras to rebuild items through the private constructor.
     */
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
