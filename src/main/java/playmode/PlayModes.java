/*
 * Maps play modes to icons and labels, steps through modes and stores the current mode in
 * MusicPreferences. A combined index flattens both codes into four states: 0 single loop, 1 order,
 * 2 loop all and 3 random. nextCombinedMode cycles through these, while nextRepeatMode and
 * nextRandomMode each change one code of the controller's current mode and keep the other. The
 * next* methods only build a new mode, and saveMode writes both codes back.
 */
package playmode;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;

import com.prisario.music.entity.Music;

import app.ui.util.MusicPreferences;

public class PlayModes {

    // Maps the combined index (0 single, 1 order, 2 all, 3 random) back to a play mode.
    private static PlayMode fromCombinedIndex(int index) {
        if (index == 0) {
            return PlayMode.create(1, 0);
        }
        if (index == 2) {
            return PlayMode.create(1, 1);
        }
        if (index == 3) {
            return PlayMode.create(0, 1);
        }
        // Index 1 and any other unmatched value give random code 1 with repeat code 2.
        return PlayMode.create(1, 2);
    }

    public static int lrcRepeatIcon(PlayMode playMode) {
        int repeatCode = playMode.getRepeatCode();
        // Repeat 0 shows the single-loop icon, repeat 1 shows loop-all, and every other code shows
        // the order icon.
        if (repeatCode != 0) {
            if (repeatCode != 1) {
                return R.drawable.vector_desk_lrc_mode_order;
            }
            return R.drawable.vector_desk_lrc_mode_loop_all;
        }
        return R.drawable.vector_desk_lrc_mode_loop_single;
    }

    public static int lrcRandomIcon(PlayMode playMode) {
        return playMode.isRandom() ? R.drawable.vector_desk_lrc_mode_random_on : R.drawable.vector_desk_lrc_mode_random_off;
    }

    private static int toCombinedIndex(PlayMode playMode) {
        // Random takes precedence over the repeat code. After that, repeat 1 gives 2, repeat 0
        // gives 0, and any other repeat code gives 1.
        if (playMode.isRandom()) {
            return 3;
        }
        if (playMode.getRepeatCode() == 1) {
            return 2;
        }
        return playMode.getRepeatCode() == 0 ? 0 : 1;
    }

    /**
     * Only newMode is read, so the label depends on the target mode alone.
     */
    public static int modeLabel(PlayMode oldMode, PlayMode newMode) {
        if (newMode.isRandom()) {
            return R.string.shuffle;
        }
        if (newMode.getRepeatCode() == 0) {
            return R.string.loop_single;
        }
        return newMode.getRepeatCode() == 1 ? R.string.loop_all : R.string.loop_off;
    }

    public static int repeatIcon(PlayMode playMode) {
        int repeatCode = playMode.getRepeatCode();
        if (repeatCode != 0) {
            if (repeatCode != 1) {
                return R.drawable.vector_mode_order;
            }
            return R.drawable.vector_mode_loop_all;
        }
        return R.drawable.vector_mode_loop_single;
    }

    public static int randomIcon(PlayMode playMode) {
        return playMode.isRandom() ? R.drawable.vector_mode_random_on : R.drawable.vector_mode_random_off;
    }

    public static int modeIcon(PlayMode playMode) {
        int combinedIndex = toCombinedIndex(playMode);
        if (combinedIndex != 0) {
            if (combinedIndex != 2) {
                if (combinedIndex != 3) {
                    return R.drawable.vector_mode_order;
                }
                return R.drawable.vector_mode_random_on;
            }
            return R.drawable.vector_mode_loop_all;
        }
        return R.drawable.vector_mode_loop_single;
    }

    public static PlayMode nextRepeatMode() {
        PlayMode<Music> playMode = AudioController.getInstance().getPlayMode();
        // Cycles the repeat code 0 to 1 to 2 and back to 0; for example, (2 + 1) % 3 is 0. The
        // random code is kept.
        return PlayMode.create(playMode.getRandomCode(), (playMode.getRepeatCode() + 1) % 3);
    }

    public static PlayMode nextCombinedMode() {
        // For example, a random mode has index 3, and (3 + 1) % 4 gives 0, which is a non-random
        // single loop, so the shuffle setting is dropped.
        return fromCombinedIndex((toCombinedIndex(AudioController.getInstance().getPlayMode()) + 1) % 4);
    }

    public static PlayMode nextRandomMode() {
        PlayMode<Music> playMode = AudioController.getInstance().getPlayMode();
        // Toggles the random code between 0 and 1 and keeps the repeat code.
        return PlayMode.create((playMode.getRandomCode() + 1) % 2, playMode.getRepeatCode());
    }

    public static PlayMode currentMode() {
        return PlayMode.create(MusicPreferences.getInstance().getRandomMode(), MusicPreferences.getInstance().getLoopMode());
    }

    public static void saveMode(PlayMode playMode) {
        MusicPreferences.getInstance().setRandomMode(playMode.getRandomCode());
        MusicPreferences.getInstance().setLoopMode(playMode.getRepeatCode());
    }
}
