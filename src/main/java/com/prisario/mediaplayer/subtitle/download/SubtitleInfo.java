/*
 * Holds one subtitle search result as a mutable bean, filled through setters and passed between
 * components as a Parcelable. equals and hashCode both look only at id, so results that share an
 * id count as one in sets and maps even when their other fields differ. CREATOR rebuilds an
 * instance by reading the eight fields in the order writeToParcel writes them.
 */
package com.prisario.mediaplayer.subtitle.download;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;

/**
 * One subtitle file found by a search: its server id, file name, text encoding, format, language
 * and size, and the link it downloads from. Two results are equal when their ids are.
 */
public class SubtitleInfo implements Parcelable {
    private String id;
    private String fileName;
    private String encoding;
    private String format;
    private String languageCode;
    private String languageName;
    private long size;
    private String downloadLink;

    public static final Creator<SubtitleInfo> CREATOR = new Creator<SubtitleInfo>() {
        @Override
        public SubtitleInfo createFromParcel(Parcel in) {
            // No Parcel constructor exists, so the default constructor is used and the fields are
            // assigned directly in write order.
            SubtitleInfo info = new SubtitleInfo();
            info.id = in.readString();
            info.fileName = in.readString();
            info.encoding = in.readString();
            info.format = in.readString();
            info.languageCode = in.readString();
            info.languageName = in.readString();
            info.size = in.readLong();
            info.downloadLink = in.readString();
            return info;
        }

        @Override
        public SubtitleInfo[] newArray(int size) {
            return new SubtitleInfo[size];
        }
    };

    /**
     * There is no getter for id; it is read only by equals, hashCode and writeToParcel.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** The name shown to the user: the subtitle's file name. */
    public String getName() {
        return fileName;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * format has no getter and only travels in the parcel; languageName is read only through
     * getLanguage.
     */
    public void setFormat(String format) {
        this.format = format;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    /** The language's name, or its code when the server gave no name. */
    public String getLanguage() {
        // Only null is tested, so an empty name still wins over the code; with a null name and
        // code "eng" the result is "eng".
        return languageName != null ? languageName : languageCode;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null and for other types, so those are never equal.
        return o instanceof SubtitleInfo && StringUtils.isEqual(id, ((SubtitleInfo) o).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(fileName);
        dest.writeString(encoding);
        dest.writeString(format);
        dest.writeString(languageCode);
        dest.writeString(languageName);
        // size is the only non-String field and must stay in seventh place to match the read in
        // CREATOR.
        dest.writeLong(size);
        dest.writeString(downloadLink);
    }
}
