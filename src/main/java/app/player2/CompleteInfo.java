/*
 * Carries one completion result, built by create and passed through a completion message to the
 * player callback. It holds the finished item, the error code and two flags.
 */
package app.player2;

import com.prisario.music.entity.Music;

public class CompleteInfo {

    private Music music;       // 每次播放完成的music
    private int error;
    private boolean playingWhenComplete;
    private boolean playNext;

    /**
     * Fills the fields in the given argument order. The setters stay public, so an instance can be
     * changed after creation.
     */
    public static CompleteInfo create(Music music, boolean playingWhenComplete, boolean playNext, int error) {
        CompleteInfo info = new CompleteInfo();
        info.setPlayingWhenComplete(playingWhenComplete);
        info.setError(error);
        info.setMusic(music);
        info.setPlayNext(playNext);
        return info;
    }

    public int getError() {
        return error;
    }

    public Music getMusic() {
        return music;
    }

    public boolean isPlayNext() {
        return playNext;
    }

    /**
     * Any nonzero code counts as an error, negative ones included.
     */
    public boolean hasError() {
        return error != 0;
    }

    public boolean isPlayingWhenComplete() {
        return playingWhenComplete;
    }

    public void setPlayNext(boolean playNext) {
        this.playNext = playNext;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public void setPlayingWhenComplete(boolean playingWhenComplete) {
        this.playingWhenComplete = playingWhenComplete;
    }

    /**
     * Reads music.getPath(), so it expects music to be set.
     */
    @Override
    public String toString() {
        return "CompleteInfo{"
            + "isPlayingWhenComplete=" + playingWhenComplete
            + ", error=" + error
            + ", mMusic=" + music.getPath() + "}";
    }
}
