/*
 * Converts the playlist limit preference between a time span in milliseconds, a choice index 0–7
 * and a display string. A stored time of -1 means no limit, and 0 means the limit is a track count
 * kept under a separate key. getPlaylistLimitTime reports 0 when only the count key exists and
 * defaults to 180 days when neither key exists. setPlaylistLimit writes both keys in one putAll
 * and then notifies the audio controller and its listeners.
 */
package app.database;

import android.content.Context;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;

import app.ui.util.MusicPreferences;

import preference.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

public class PlaylistLimits {

    /**
     * Index 7 covers every other time, including 0 (count mode). The 180-day default gives index
     * 4.
     */
    public static int getPlaylistHeartLimitType() {
        long heartLimitTime = getPlaylistLimitTime();
        if (heartLimitTime == 24 * 60 * 60 * 1000L) {
            return 0;
        } else if (heartLimitTime == 7 * 24 * 60 * 60 * 1000L) {
            return 1;
        } else if (heartLimitTime == 30 * 24 * 60 * 60 * 1000L) {
            return 2;
        } else if (heartLimitTime == 90 * 24 * 60 * 60 * 1000L) {
            return 3;
        } else if (heartLimitTime == 180 * 24 * 60 * 60 * 1000L) {
            return 4;
        } else if (heartLimitTime == 360 * 24 * 60 * 60 * 1000L) {
            return 5;
        } else if (heartLimitTime == -1L) {
            return 6;
        } else {
            return 7;
        }
    }

    /**
     * -1 when no count has been stored.
     */
    public static int getPlaylistTrackLimit() {
        return MusicPreferences.getInstance().getInt("preference_playlist_track_limit", -1);
    }

    /**
     * In count mode a positive count is returned as the number itself, so a limit of 50 shows
     * "50"; otherwise the default string is used.
     */
    public static String getPlaylistLimitText(Context context) {
        int resId;
        long heartLimitTime = getPlaylistLimitTime();
        if (heartLimitTime == 24 * 60 * 60 * 1000L) {
            resId = R.string.playlist_limit_day;
        } else if (heartLimitTime == 7 * 24 * 60 * 60 * 1000L) {
            resId = R.string.playlist_limit_week;
        } else if (heartLimitTime == 30 * 24 * 60 * 60 * 1000L) {
            resId = R.string.playlist_limit_month;
        } else if (heartLimitTime == 90 * 24 * 60 * 60 * 1000L) {
            resId = R.string.playlist_limit_month_3;
        } else if (heartLimitTime == 180 * 24 * 60 * 60 * 1000L) {
            resId = R.string.playlist_limit_month_6;
        } else if (heartLimitTime == 360 * 24 * 60 * 60 * 1000L) {
            resId = R.string.playlist_limit_year;
        } else if (heartLimitTime == -1L) {
            resId = R.string.playlist_limit_forever;
        } else {
            int trackLimitCount = getTrackLimitCount();
            if (trackLimitCount > 0) {
                return String.valueOf(trackLimitCount);
            } else {
                resId = R.string.playlist_track_limit_default;
            }
        }
        return context.getString(resId);
    }

    /**
     * The count applies only while the time is 0; any other time gives -1, which
     * getPlaylistLimitText treats as no count.
     */
    public static int getTrackLimitCount() {
        long heartLimitTime = getPlaylistLimitTime();
        return heartLimitTime == 0 ? getPlaylistTrackLimit() : -1;
    }

    public static long getPlaylistLimitTime() {
        PreferenceStore preference = MusicPreferences.getInstance();
        // A count stored with no time key is read as count mode rather than falling back to the
        // 180-day default.
        if (!preference.contains("playlist_track_limit_time")
                && preference.contains("preference_playlist_track_limit")) {
            return 0;
        }
        return preference.getLong("playlist_track_limit_time", 6 * 30 * 24 * 60 * 60 * 1000L);
    }

    /**
     * An index outside 0–6, such as 7, leaves limitTime at 0 and also stores trackLimit. For a
     * time span, the old count key stays but is ignored because the time is no longer 0.
     */
    public static void setPlaylistLimit(int index, int trackLimit) {
        long limitTime = 0;
        switch (index) {
            case 0:
                limitTime = 24 * 60 * 60 * 1000L;
                break;
            case 1:
                limitTime = 7 * 24 * 60 * 60 * 1000L;
                break;
            case 2:
                limitTime = 30 * 24 * 60 * 60 * 1000L;
                break;
            case 3:
                limitTime = 90 * 24 * 60 * 60 * 1000L;
                break;
            case 4:
                limitTime = 180 * 24 * 60 * 60 * 1000L;
                break;
            case 5:
                limitTime = 360 * 24 * 60 * 60 * 1000L;
                break;
            case 6:
                limitTime = -1L;
                break;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("playlist_track_limit_time", limitTime);
        if (limitTime == 0) {
            map.put("preference_playlist_track_limit", trackLimit);
        }
        MusicPreferences.getInstance().putAll(map);
        AudioController.getInstance().notifyQueueChanged();
        AudioController.getInstance().notifyListeners(new LimitChangeEvent());
    }

    /**
     * Empty marker passed to notifyListeners when the limit changes.
     */
    public static final class LimitChangeEvent {
    }
}
