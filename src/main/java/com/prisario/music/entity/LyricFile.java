/*
 * Parcelable record of a file-system entry used for lyrics: name, absolute path, parent path,
 * directory flag, sort index and modified time. The File constructor fills name, parent and path
 * from the file and asks the file system whether it is a directory, while modified time stays zero
 * until setModifiedTime is called. sortIndex has no setter and only gets a value from a parcel.
 * Equality compares paths only.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;

import java.io.File;

public class LyricFile implements Parcelable {

    public static final Parcelable.Creator<LyricFile> CREATOR = new Parcelable.Creator<LyricFile>() {

        public LyricFile createFromParcel(Parcel parcel) {
            return new LyricFile(parcel);
        }

        public LyricFile[] newArray(int size) {
            return new LyricFile[size];
        }
    };
    private boolean directory;
    private String name;
    private String parentPath;
    private String path;
    private int sortIndex;
    private long modifiedTime;

    /**
     * Reads in the same order writeToParcel writes: modified time, name, path, parent path,
     * directory byte, sort index.
     */
    protected LyricFile(Parcel parcel) {
        this.modifiedTime = parcel.readLong();
        this.name = parcel.readString();
        this.path = parcel.readString();
        this.parentPath = parcel.readString();
        this.directory = parcel.readByte() != 0;
        this.sortIndex = parcel.readInt();
    }

    public LyricFile(File file) {
        setName(file.getName());
        // File.getParent returns null when the path has no parent part, so parentPath can be null.
        setParentPath(file.getParent());
        setPath(file.getAbsolutePath());
        setDirectory(file.isDirectory());
    }

    public LyricFile(String path) {
        // The string is turned into a File first, so the stored path is absolute even when a
        // relative string is given.
        this(new File(path));
    }


    /**
     * Leaves every field at its default, with null strings.
     */
    public LyricFile() {

    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getParentPath() {
        return this.parentPath;
    }

    public String getPath() {
        return this.path;
    }

    public String getName() {
        return this.name;
    }

    public int describeContents() {
        return 0;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Paths decide equality through StringUtils.isSameString; name, directory flag and times
        // are ignored.
        return StringUtils.isSameString(this.path, ((LyricFile) obj).path);
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int hashCode() {
        // A constant hash never depends on the path, so any two objects that equals calls equal
        // always share a hash.
        return 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.modifiedTime);
        parcel.writeString(this.name);
        parcel.writeString(this.path);
        parcel.writeString(this.parentPath);
        parcel.writeByte(this.directory ? (byte) 1 : 0);
        parcel.writeInt(this.sortIndex);
    }
}
