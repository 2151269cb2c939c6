/*
 * Builds display text and placeholder objects for music collections. Count labels join a number
 * with a plural word from the app's resources, and the number goes on the side that matches the
 * current layout direction. Fixed ids mark the built-in collections that the create methods return
 * and that describeSet, getDisplayPath and isSpecialSet test for. Sets are converted to and from a
 * flat JSON object, and the field names in the two JSON methods must stay in step.
 */
package app.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.entity.MusicSet;

import playlist.FolderNode;

import util.AppContext;
import util.Logger;
import util.StringUtils;

import java.io.File;

import org.json.JSONObject;

public class MusicSetUtil {

    /**
     * Fetches the application's Resources on first use and keeps them; the single static instance
     * below shares that cache across every formatting method.
     */
    private static final class LocaleResources {

        private Resources resources;

        private Resources loadResources() {
            if (resources == null) {
                resources = AppContext.getInstance().getApplication().getResources();
            }
            return resources;
        }

        /**
         * Chooses the plural form for num under the current locale's rules, so 1 and 5 can return
         * different words.
         */
        public String getQuantityText(int res, int num) {
            return loadResources().getQuantityString(res, num);
        }

        public boolean isRtl() {
            return loadResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
    }

    private static final LocaleResources localeHelper = new LocaleResources();

    /**
     * In left-to-right layouts 3 becomes "3 " followed by the plural word; in right-to-left
     * layouts the word comes first, then " 3". The song and album counts follow the same pattern
     * with their own plural resources.
     */
    public static String formatTrackCount(int num) {
        return localeHelper.isRtl()
                ? localeHelper.getQuantityText(R.plurals.plurals_track, num) + " " + num
                : num + " " + localeHelper.getQuantityText(R.plurals.plurals_track, num);
    }

    public static String formatSongCount(int num) {
        return localeHelper.isRtl()
                ? localeHelper.getQuantityText(R.plurals.plurals_song, num) + " " + num
                : num + " " + localeHelper.getQuantityText(R.plurals.plurals_song, num);
    }

    private static String formatAlbumCount(int num) {
        return localeHelper.isRtl()
                ? localeHelper.getQuantityText(R.plurals.plurals_album, num) + " " + num
                : num + " " + localeHelper.getQuantityText(R.plurals.plurals_album, num);
    }

    /**
     * Favorite uses id 1 and the other built-in sets below use fixed negative ids. Every create
     * method passes 0 as the third constructor argument.
     */
    public static MusicSet createFavoriteSet(Context context) {
        return new MusicSet(1, context.getString(R.string.favorite), 0);
    }

    public static MusicSet createRecentAddSet(Context context) {
        return new MusicSet(-3, context.getString(R.string.recent_add), 0);
    }

    public static MusicSet createRecentPlaySet(Context context) {
        return new MusicSet(-2, context.getString(R.string.recent_play), 0);
    }

    public static MusicSet createTracksSet(Context context) {
        return new MusicSet(-1, context.getString(R.string.tracks), 0);
    }

    public static MusicSet createHiddenFoldersSet(Context context) {
        return new MusicSet(-14, context.getString(R.string.hidden_folders), 0);
    }

    public static MusicSet createMostPlaySet(Context context) {
        return new MusicSet(-11, context.getString(R.string.most_play), 0);
    }

    public static MusicSet createMusicDirectorySet(Context context) {
        return new MusicSet(-16, context.getString(R.string.music_directory), 0);
    }

    /**
     * Id -5 shows the artist and then the track count, in reversed order for right-to-left
     * layouts, e.g. "Artist | 12" followed by the plural word. Id -4 shows the album count, then
     * the track count, in either direction. Any other id shows only the track count.
     */
    public static String describeSet(MusicSet set) {
        String trackCount = formatTrackCount(set.getMusicCount());
        return set.getId() == -5
                ? (localeHelper.isRtl()
                ? trackCount + " | " + set.getArtist()
                : set.getArtist() + " | " + trackCount)
                : set.getId() == -4
                ? (formatAlbumCount(set.getAlbumCount()) + " | " + trackCount)
                : trackCount;
    }

    /**
     * Files take priority: a folder with any files reports only its song count, and the folder
     * count is used only when countFiles is 0 or less.
     */
    public static String describeFolder(FolderNode folderNode) {
        int countFile = folderNode.countFiles();
        if (countFile > 0) {
            return formatSongCount(countFile);
        }
        int countFolder = folderNode.countFolders();
        return localeHelper.isRtl()
                ? localeHelper.getQuantityText(R.plurals.plurals_folder_item, countFolder) + " " + countFolder
                : countFolder + " " + localeHelper.getQuantityText(R.plurals.plurals_folder_item, countFolder);
    }

    /**
     * Missing fields take defaults: id 0 from optInt, name "", description and album net path
     * null, and the numbers 0. Text that does not parse as a JSON object is logged and gives null,
     * so callers must check the result.
     */
    public static MusicSet musicSetFromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            MusicSet set = new MusicSet(jsonObject.optInt("id"));
            set.setName(jsonObject.optString("name", ""));
            set.setDescription(jsonObject.optString("des", null));
            set.setAlbumId(jsonObject.optLong("album_id", 0));
            set.setAlbumNetPath(jsonObject.optString("album_net_path", null));
            set.setMusicCount(jsonObject.optInt("music_count", 0));
            set.setAlbumCount(jsonObject.optInt("album_count", 0));
            return set;
        } catch (Exception e) {
            Logger.error("MusicSetUtil", e);
            return null;
        }
    }

    /**
     * Putting a null value in org.json's JSONObject drops the key, so a null description or net
     * path is left out and reads back as null in musicSetFromJson. Any exception is logged and
     * null is returned.
     */
    public static String musicSetToJson(MusicSet set) {
        try {
            JSONObject object = new JSONObject();
            object.put("id", set.getId());
            object.put("name", set.getName());
            object.put("des", set.getDescription());
            object.put("album_id", set.getAlbumId());
            object.put("album_net_path", set.getAlbumNetPath());
            object.put("music_count", set.getMusicCount());
            object.put("album_count", set.getAlbumCount());
            return object.toString();
        } catch (Exception e) {
            Logger.error("MusicSetUtil", e);
            return null;
        }
    }

    /**
     * For id -6 the name is treated as a path and only its last segment is shown, e.g.
     * "/storage/Music/Rock" becomes "Rock"; for any other id the name is shown unchanged.
     */
    public static String getDisplayPath(MusicSet set) {
        return set.getId() == -6 ? new File(set.getName()).getName() : set.getName();
    }

    public static boolean isSpecialSet(MusicSet set) {
        return set.getId() == -5
                || set.getId() == -4
                || set.getId() == -8;
    }

    public static String trackCountText(int num) {
        return formatTrackCount(num);
    }

    /**
     * An old path whose StringUtils.length is 0 counts as changed only when the new path's length
     * is non-zero. Otherwise equals decides, so a null new path against a non-empty old path
     * counts as changed.
     */
    public static boolean isPathChanged(String oldPath, String newPath) {
        int oldLen = StringUtils.length(oldPath);
        int newLen = StringUtils.length(newPath);
        if (oldLen == 0) {
            return newLen != 0;
        }
        return !oldPath.equals(newPath);
    }
}
