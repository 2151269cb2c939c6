/*
 * Holds one media group's id, display fields, item count and sort data, and carries it between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor write and
 * read the same nine fields in the same order, and CREATOR is the entry point the platform uses to
 * rebuild an instance from a Parcel.
 */
package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of media items of the video side: a fixed list by its negative id (-1 all, -2 recently
 * played, -14 hidden), or a folder (id -6) named by its own name, its path in path.
 */
public class MediaSet implements Parcelable {
    private int id;
    private String name;
    private String path;
    private String artist;
    private int count;
    /**
     * Starts at 1, so both public constructors give a set of media type 1 until setMediaType
     * changes it.
     */
    private int mediaType = 1;
    private int priority;
    private int sort;
    private long date;

    /**
     * Only the id is set; name, path and artist stay null and the numeric fields other than
     * mediaType stay zero until their setters run.
     */
    public MediaSet(int id) {
        this.id = id;
    }

    public MediaSet(int id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /**
     * Reads the same field as getName, so setName changes both results.
     */
    public String getTitle() { return name; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getMediaType() { return mediaType; }
    public void setMediaType(int mediaType) { this.mediaType = mediaType; }
    public int getPriority() { return priority; }
    public int getSort() { return sort; }
    public void setSort(int sort) { this.sort = sort; }
    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (id, name, path, artist, count, mediaType, priority, sort, date) must
        // match the read order in the Parcel constructor exactly; moving or adding a field on one
        // side only shifts every later read into the wrong field.
        dest.writeInt(id); dest.writeString(name); dest.writeString(path); dest.writeString(artist);
        dest.writeInt(count); dest.writeInt(mediaType); dest.writeInt(priority); dest.writeInt(sort);
        dest.writeLong(date);
    }

    /**
     * Reached only through CREATOR.createFromParcel.
     */
    private MediaSet(Parcel in) {
        id = in.readInt(); name = in.readString(); path = in.readString(); artist = in.readString();
        count = in.readInt(); mediaType = in.readInt(); priority = in.readInt(); sort = in.readInt();
        date = in.readLong();
    }

    public static final Creator<MediaSet> CREATOR = new Creator<MediaSet>() {
        @Override
        public MediaSet createFromParcel(Parcel in) {
            return new MediaSet(in);
        }

        @Override
        public MediaSet[] newArray(int size) {
            return new MediaSet[size];
        }
    };
}
