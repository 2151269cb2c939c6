/*
 * Collects the inputs of one subtitle search through chained setters and turns them into argument
 * arrays for a search call. getPrimaryQuery tries to hash the video file and, if the file is
 * missing or unreadable, returns the same one-element text-only array as getFallbackQuery.
 * Languages are stored already converted to three-letter ids, so the queries, equals and the
 * parcel all use that one string. The hashing helpers are static and keep no state.
 */
package com.prisario.mediaplayer.subtitle.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.lb.country.Language;
import com.prisario.mediaplayer.entity.MediaItem;

import util.IoUtils;
import util.Logger;
import util.StringUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A subtitle search for one video: the video, the languages wanted, the text typed by the user and
 * the user agent the search service knows the app by. Builds the SearchSubtitles queries: the
 * primary one matches the video file's hash and, as a second criterion, the text; the fallback one
 * matches the text alone.
 */
public class SubtitleRequest implements Parcelable {
    private MediaItem mediaItem;
    /**
     * Starts empty, so a request with no languages sends an empty sublanguageid; setLanguages with
     * null, or with no convertible codes, also leaves it empty.
     */
    private String languageIds = "";
    private String searchText;
    private String source;

    public static final Creator<SubtitleRequest> CREATOR = new Creator<SubtitleRequest>() {
        @Override
        public SubtitleRequest createFromParcel(Parcel in) {
            SubtitleRequest request = new SubtitleRequest();
            request.mediaItem = in.readParcelable(MediaItem.class.getClassLoader());
            request.languageIds = in.readString();
            request.searchText = in.readString();
            request.source = in.readString();
            return request;
        }

        @Override
        public SubtitleRequest[] newArray(int size) {
            return new SubtitleRequest[size];
        }
    };

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public SubtitleRequest setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        return this;
    }

    /**
     * Keeps the languages as the service's comma-separated three-letter ids, e.g. "eng,fre".
     */
    public SubtitleRequest setLanguages(List<Language> languages) {
        StringBuilder ids = new StringBuilder();
        if (languages != null) {
            for (Language language : languages) {
                String id = toLanguageId(language.getCode());
                if (id != null) {
                    // A comma goes before every id but the first, and skipped codes leave no empty
                    // slot; for example codes "en" and "fr" become "eng" and "fra"→"fre", giving
                    // "eng,fre".
                    ids.append(ids.length() > 0 ? "," : "").append(id);
                }
            }
        }
        this.languageIds = ids.toString();
        return this;
    }

    public SubtitleRequest setSearchText(String searchText) {
        this.searchText = searchText;
        return this;
    }

    public SubtitleRequest setSource(String source) {
        this.source = source;
        return this;
    }

    public String getUserAgent() {
        return source;
    }

    private String videoPath() {
        return mediaItem == null ? null : mediaItem.getPath();
    }

    public Object[] getPrimaryQuery() {
        HashMap<String, Object> hashQuery = hashQuery();
        // Order matters: the hash query comes first and the text query second.
        return hashQuery == null ? getFallbackQuery() : new Object[]{hashQuery, textQuery()};
    }

    public Object[] getFallbackQuery() {
        return new Object[]{textQuery()};
    }

    private HashMap<String, Object> textQuery() {
        HashMap<String, Object> query = new HashMap<>();
        query.put("sublanguageid", languageIds);
        // A null search text is sent as an empty string.
        query.put("query", searchText == null ? "" : searchText);
        return query;
    }

    /**
     * Null when the video file can't be read.
     */
    private HashMap<String, Object> hashQuery() {
        String path = videoPath();
        // Only a regular file is hashed; a missing path or a directory gives null and so the
        // text-only query.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        String hash = computeHash(new File(path));
        if (hash == null) {
            return null;
        }
        HashMap<String, Object> query = new HashMap<>();
        query.put("sublanguageid", languageIds);
        query.put("moviehash", hash);
        // The size is read again with File.length, apart from the length computeHash used.
        query.put("moviebytesize", String.valueOf(new File(path).length()));
        return query;
    }

    /**
     * The service's file hash: the file size plus the sum of the first and the last 64 KiB read as
     * little-endian 64-bit words, as 16 hex digits.
     */
    static String computeHash(File file) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            long size = raf.length();
            // chunk is the smaller of 64 KiB and the file size. For a 1000-byte file, chunk is
            // 1000 and the second offset is max(0, 1000 - 65536) = 0, so both reads cover the
            // whole file and its words are counted twice.
            int chunk = (int) Math.min(65536, size);
            // Long addition wraps modulo 2^64, and %016x prints the long's bits as unsigned hex
            // padded to 16 digits, so a negative sum still gives 16 digits.
            long hash = size + sumWords(raf, 0, chunk) + sumWords(raf, Math.max(0, size - 65536), chunk);
            return String.format(Locale.US, "%016x", hash);
        } catch (Exception e) {
            Logger.e("SubtitleRequest", e);
            return null;
        } finally {
            // Runs on both the success and the error path, so the file is closed either way.
            IoUtils.close(raf);
        }
    }

    private static long sumWords(RandomAccessFile raf, long offset, int length) throws java.io.IOException {
        byte[] bytes = new byte[length];
        raf.seek(offset);
        raf.readFully(bytes);
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        long sum = 0;
        // Only whole 8-byte words are summed; a 1003-byte chunk gives 125 words and its last 3
        // bytes are ignored.
        while (buffer.remaining() >= 8) {
            sum += buffer.getLong();
        }
        return sum;
    }

    private static String toLanguageId(String code) {
        try {
            // getISO3Language throws MissingResourceException when the code has no three-letter
            // form; the catch turns that into null, and setLanguages then skips that language.
            return code == null ? null : toBibliographicId(new Locale(code).getISO3Language());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Turns an ISO 639-2 terminology id into the bibliographic id where the two differ.
     */
    private static String toBibliographicId(String id) {
        // Codes without a separate bibliographic form are returned unchanged, so "eng" stays "eng"
        // while "deu" becomes "ger".
        switch (id) {
            case "sqi": return "alb";
            case "hye": return "arm";
            case "eus": return "baq";
            case "bod": return "tib";
            case "mya": return "bur";
            case "ces": return "cze";
            case "zho": return "chi";
            case "cym": return "wel";
            case "deu": return "ger";
            case "nld": return "dut";
            case "ell": return "gre";
            case "fas": return "per";
            case "fra": return "fre";
            case "kat": return "geo";
            case "isl": return "ice";
            case "mkd": return "mac";
            case "mri": return "mao";
            case "msa": return "may";
            case "ron": return "rum";
            case "slk": return "slo";
            default: return id;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SubtitleRequest)) {
            return false;
        }
        SubtitleRequest other = (SubtitleRequest) o;
        // All four fields must match; comparing videoPath instead of the MediaItem means two items
        // with the same path count as the same video.
        return StringUtils.isEqual(videoPath(), other.videoPath()) && StringUtils.isEqual(languageIds, other.languageIds)
                && StringUtils.isEqual(searchText, other.searchText) && StringUtils.isEqual(source, other.source);
    }

    @Override
    public int hashCode() {
        String path = videoPath();
        // Uses only path and search text, a subset of what equals compares, so equal requests
        // always get equal hashes.
        return (path == null ? 0 : path.hashCode()) * 31 + (searchText == null ? 0 : searchText.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The MediaItem is written first and read back with MediaItem's class loader; the three
        // strings follow in the same order CREATOR reads them.
        dest.writeParcelable(mediaItem, flags);
        dest.writeString(languageIds);
        dest.writeString(searchText);
        dest.writeString(source);
    }
}
