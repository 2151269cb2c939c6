/*
 * Describes one file or folder in a lyric or subtitle browser as a mutable value that can be built
 * from a File, copied in place with copyFrom, or sent through a Parcel. The File constructors fill
 * name, path, parent and the directory flag from the file system, and they leave level and type at
 * zero for the caller to set. writeToParcel and the protected Parcel constructor keep the same
 * six-field order, so the two must change together.
 */
package com.prisario.mediaplayer.lyric.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A lyric or subtitle file (or a folder while browsing) for a video or song. type is the media
 * type it belongs to (0 audio, else video); level is its depth below the browse root.
 */
public class VideoLyricFile implements Parcelable {
    private String name;
    private String path;
    private String parentPath;
    private boolean directory;
    private int level;
    private int type;

    public VideoLyricFile() {
    }

    /**
     * The string is only wrapped in a File; nothing is opened or read beyond what the File
     * constructor queries.
     */
    public VideoLyricFile(String path) {
        this(new File(path));
    }

    /**
     * getAbsolutePath resolves a relative path against the working directory, getParent is null
     * for a root, and isDirectory is false for a path that does not exist, so a missing path is
     * recorded as a plain file.
     */
    public VideoLyricFile(File file) {
        name = file.getName();
        path = file.getAbsolutePath();
        parentPath = file.getParent();
        directory = file.isDirectory();
    }

    protected VideoLyricFile(Parcel in) {
        name = in.readString();
        path = in.readString();
        parentPath = in.readString();
        directory = in.readByte() != 0;
        level = in.readInt();
        type = in.readInt();
    }

    /**
     * Overwrites every field, including level and type, so a holder can keep its own reference
     * while taking on another instance's full state.
     */
    public void copyFrom(VideoLyricFile other) {
        name = other.name;
        path = other.path;
        parentPath = other.parentPath;
        directory = other.directory;
        level = other.level;
        type = other.type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * Same flag as isDirectory; getDepth likewise returns the same value as getLevel.
     */
    public boolean isFolder() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public int getLevel() {
        return level;
    }

    public int getDepth() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(parentPath);
        // The boolean goes out as one byte, 1 or 0, matching the readByte() != 0 test in the
        // Parcel constructor.
        dest.writeByte((byte) (directory ? 1 : 0));
        dest.writeInt(level);
        dest.writeInt(type);
    }

    public static final Creator<VideoLyricFile> CREATOR = new Creator<VideoLyricFile>() {
        @Override
        public VideoLyricFile createFromParcel(Parcel in) {
            return new VideoLyricFile(in);
        }

        @Override
        public VideoLyricFile[] newArray(int size) {
            return new VideoLyricFile[size];
        }
    };
}
