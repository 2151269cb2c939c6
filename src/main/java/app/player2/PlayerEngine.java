package app.player2;

import com.prisario.music.entity.Music;

import replaygain.GainController;

import util.Callback;

/**
 * Called from executor tasks and also straight from caller threads, as with setLooping,
 * getPosition and getDuration.
 */
public interface PlayerEngine {
    boolean isPaused();
    void setLooping(boolean looping);
    void setMusic(Music music, boolean bubbleNotify);
    boolean hasNext();
    void seekTo(int progress);
    void setListener(PlayerListener service);
    boolean isReady();
    int getState();
    void applyEffects(Callback<GainController> callback);
    int getDuration();
    int getPosition();
    boolean isPlaying();
}
