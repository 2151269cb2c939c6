package app.player2;

import com.prisario.music.entity.Music;

import replaygain.GainController;

import util.Callback;

/**
 * Called from executor tasks and also straight from caller threads, as with setPlayRequested,
 * getPosition and getDuration.
 */
public interface PlayerEngine {
    boolean pause();
    void setPlayRequested(boolean requested);
    void setMusic(Music music, boolean deferPreparation);
    boolean isPlayRequested();
    void seekTo(int progress);
    void setListener(PlayerListener listener);
    boolean start();
    int getState();
    void applyEffects(Callback<GainController> callback);
    int getDuration();
    int getPosition();
    boolean isPlaying();
}
