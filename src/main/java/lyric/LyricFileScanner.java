/*
 * Finds lyric or subtitle files for a media item in two ways. findLyricFiles searches one app
 * folder, for lyrics or for subtitles depending on whether the item is audio or video. It keeps
 * files whose path contains the item's title or file name, then moves the item's linked file to
 * the front. queryLyricFiles asks the MediaStore files table on both the external and internal
 * volumes for indexed files with a matching extension, keeps those still on disk and sorts them by
 * name. Both return a new list, never null.
 */
package lyric;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import app.ui.util.AudioFileUtil;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.lyric.entity.VideoLyricFile;
import util.AppContext;
import subtitle.SubtitleFormats;
import util.IoUtils;
import util.Logger;
import util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LyricFileScanner {
    public static List<VideoLyricFile> findLyricFiles(MediaItem mediaItem) {
        String directoryPath;
        ArrayList<VideoLyricFile> lyricFiles = new ArrayList<>();
        // A null item, path or title gives an empty list.
        if (!(mediaItem == null || mediaItem.getPath() == null || mediaItem.getTitle() == null)) {
            // Matching ignores case because the title, the file name and each candidate path are
            // all lowercased.
            String titleLower = mediaItem.getTitle().toLowerCase();
            String nameLower = PathUtils.getNameWithoutExtension(mediaItem.getPath()).toLowerCase();
            if (mediaItem.isAudio()) {
                directoryPath = AudioFileUtil.lyricDir();
            } else {
                directoryPath = AudioFileUtil.getDirectory(AppContext.getInstance().getContext(), "Subtitles");
            }
            File directory = new File(directoryPath);
            if (directory.exists() && directory.isDirectory()) {
                File[] children = directory.listFiles();
                List<String> extensions = SubtitleFormats.getExtensions(true);
                if (children != null && children.length != 0) {
                    for (File child : children) {
                        if (child != null) {
                            // The whole absolute path is tested, so a match can come from a folder
                            // name as well as the file name.
                            String pathLower = child.getAbsolutePath().toLowerCase();
                            // A file matches when its path contains the title or the media file name
                            if (pathLower.contains(titleLower) || pathLower.contains(nameLower)) {
                                // Audio items take only .lrc files. Video items take the subtitle
                                // extensions below, and a file is added once for each of those
                                // extensions its path ends with.
                                if (mediaItem.isAudio() && pathLower.endsWith(".lrc")) {
                                    VideoLyricFile lyricFile = new VideoLyricFile(child);
                                    lyricFile.setType(mediaItem.getMediaType());
                                    lyricFiles.add(lyricFile);
                                }
                                if (mediaItem.isVideo()) {
                                    for (String extension : extensions) {
                                        if (pathLower.endsWith(extension)) {
                                            VideoLyricFile subtitleFile = new VideoLyricFile(child);
                                            subtitleFile.setType(mediaItem.getMediaType());
                                            lyricFiles.add(subtitleFile);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The file already linked to the item goes first
            if (mediaItem.getLyricPath() != null && mediaItem.getLyricPath().startsWith("/") && new File(mediaItem.getLyricPath()).exists()) {
                // Only an absolute path to an existing file is promoted. List.remove finds an
                // equal entry through VideoLyricFile.equals, so the file is not listed twice. It
                // is added even when it lies outside the scanned folder or matches neither name.
                VideoLyricFile linkedFile = new VideoLyricFile(mediaItem.getLyricPath());
                linkedFile.setType(mediaItem.getMediaType());
                lyricFiles.remove(linkedFile);
                lyricFiles.add(0, linkedFile);
            }
        }
        return lyricFiles;
    }

    public static List<VideoLyricFile> queryLyricFiles(Context context, MediaItem mediaItem) {
        String selection;
        // Only the file path column is read.
        String[] projection = {"_data"};
        Uri externalUri = MediaStore.Files.getContentUri("external");
        Uri internalUri = MediaStore.Files.getContentUri("internal");
        StringBuilder sb = new StringBuilder();
        // Zero-byte files are excluded; for audio the selection reads "_size > 0 and _data like
        // '%.lrc'".
        sb.append("_size > 0");
        sb.append(" and ");
        // mediaItem is used here without a null check, so callers must pass a non-null item.
        Log.d("akljdakj", "queryLyricFileFromMediaStore: " + mediaItem.isAudio());
        if (mediaItem.isAudio()) {
            sb.append("_data");
            sb.append(" like '%");
            sb.append(".lrc");
            sb.append("'");
            selection = sb.toString();
        } else {
            // With extensions a and b the selection becomes "_size > 0 and (_data like '%a' or
            // _data like '%b')": the bracket opens before the first term and closes after the
            // last.
            List<String> extensions = SubtitleFormats.getExtensions(false);
            int i = 0;
            while (i < extensions.size()) {
                if (i == 0) {
                    sb.append("(");
                }
                sb.append("_data");
                sb.append(" like '%");
                sb.append(extensions.get(i));
                sb.append("'");
                if (i != extensions.size() - 1) {
                    sb.append(" or ");
                } else {
                    sb.append(")");
                }
                i++;
            }
            selection = sb.toString();
        }
        List<VideoLyricFile> lyricFiles = null;
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor externalCursor = contentResolver.query(externalUri, projection, selection, null, null);
            Cursor internalCursor = contentResolver.query(internalUri, projection, selection, null, null);
            // The merged cursor walks the external rows, then the internal ones.
            cursor = new MergeCursor(new Cursor[]{externalCursor, internalCursor});
            lyricFiles = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                // Index rows whose file no longer exists on disk are skipped.
                if (file.exists()) {
                    VideoLyricFile lyricFile = new VideoLyricFile(file);
                    lyricFile.setType(mediaItem.getMediaType());
                    lyricFiles.add(lyricFile);
                }
            }
        } catch (Exception e) {
            // Any failure is swallowed and printed only when Logger.debug is set; rows read before
            // the failure are kept.
            if (Logger.debug) {
                e.printStackTrace();
            }
        } finally {
            IoUtils.close(cursor);
        }
        // A failure before the list was created leaves it null, so an empty list is returned
        // instead.
        if (lyricFiles == null) {
            lyricFiles = new ArrayList<>();
        }
        // Entries are ordered by file name, ignoring case, not by folder.
        Collections.sort(lyricFiles, new Comparator<VideoLyricFile>() {
            public int compare(VideoLyricFile first, VideoLyricFile second) {
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        return lyricFiles;
    }
}
