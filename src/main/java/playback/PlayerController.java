package playback;

import android.media.MediaPlayer;

/**
 * What a player source reads from and reports to its owner: the load state (0 idle, 1 preparing,
 * 2 prepared), the video output, the audio tracks, and the speed and volume to apply.
 */
public interface PlayerController {
    int getPlayerState();

    void setPlayerState(int state);

    VideoSink getVideoSink();

    void updateTrackInfo(MediaPlayer.TrackInfo[] tracks, int selectedTrack);

    PlayerState getTrackState();

    float getSpeed();

    float getVolumeLeft();

    float getVolumeRight();
}
