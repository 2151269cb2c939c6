/*
 * Picks day or night drawable resources according to ThemeManager's current theme, and builds the
 * all-videos MediaSet with id -1 and the given sort.
 */
package app.hide;

import android.content.Context;

import audio.mediaplayer.ipod.musicplayer.R;

import app.theme.ThemeManager;

import com.prisario.mediaplayer.entity.MediaSet;

public class VideoThemeIcons {

    public static MediaSet createAllVideosSet(Context context, int sort) {
        MediaSet mediaSet = new MediaSet(-1, context.getString(R.string.video_player_queue_all_videos), 0);
        mediaSet.setSort(sort);
        return mediaSet;
    }

    public static int getLrcOrSubtitleIcon(int iconType) {
        boolean dayTheme = ThemeManager.getInstance().getTheme().isDayTheme();
        // Type 0 picks the lrc drawable; every other value picks the subtitle drawable.
        if (iconType == 0) {
            return dayTheme ? R.drawable.video_vector_icon_lrc_day : R.drawable.video_vector_icon_lrc_night;
        } else {
            return dayTheme ? R.drawable.video_vector_icon_subtitle_day : R.drawable.video_vector_icon_subtitle_night;
        }
    }

    public static int getPlaylistOrFolderIcon(int id) {
        boolean dayTheme = ThemeManager.getInstance().getTheme().isDayTheme();
        // Only id -6 gets the folder icon; every other id gets the playlist icon.
        return id != -6 ? dayTheme ? R.drawable.video_ic_playlist_day : R.drawable.video_ic_playlist_night :
                dayTheme ? R.drawable.video_vector_icon_folder_day : R.drawable.video_vector_icon_folder_night;
    }

    /**
     * grid_size selects the album default image, otherwise the default frame vector; each has a
     * day and a night variant.
     */
    public static int getDefaultFrameIcon(boolean hasThumbnail, boolean grid_size) {
        boolean dayTheme = ThemeManager.getInstance().getTheme().isDayTheme();
        return grid_size ?
                (dayTheme ? R.drawable.video_item_ablum_default_2 : R.drawable.video_item_ablum_default) :
                (dayTheme ? R.drawable.video_vector_video_default_frame_icon_2 : R.drawable.video_vector_video_default_frame_icon);
    }

}
