package playback;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio tracks of the loaded media. Track numbers are indexes into the player's full track
 * list; audio indexes count the audio tracks only. The selected track is the one asked for, the
 * current track the one the player plays.
 */
public class PlayerState {
    private final List<MediaPlayer.TrackInfo> audioTracks = new ArrayList<>();
    private final List<Integer> audioIndexes = new ArrayList<>();
    private int currentTrack = -1;
    private int selectedTrack = -1;

    /**
     * Replaces the track list; both the current and the selected track become the player's
     * selected one.
     */
    void update(MediaPlayer.TrackInfo[] tracks, int selected) {
        audioTracks.clear();
        audioIndexes.clear();
        if (tracks != null) {
            for (int i = 0; i < tracks.length; i++) {
                if (tracks[i] != null && tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    audioTracks.add(tracks[i]);
                    audioIndexes.add(i);
                }
            }
        }
        currentTrack = selected;
        selectedTrack = selected;
    }

    public int getAudioTrackCount() {
        return audioTracks.size();
    }

    public MediaPlayer.TrackInfo getAudioTrack(int audioIndex) {
        return audioTracks.get(audioIndex);
    }

    /** The track number of the audio track at audioIndex. */
    public int getAudioIndex(int audioIndex) {
        return audioIndexes.get(audioIndex);
    }

    /** The audio index of the current track, or -1 when it is not an audio track. */
    public int getCurrentAudioIndex() {
        return audioIndexes.indexOf(currentTrack);
    }

    public int getCurrentTrack() {
        return currentTrack;
    }

    public void setCurrentTrack(int currentTrack) {
        this.currentTrack = currentTrack;
    }

    public int getSelectedTrack() {
        return selectedTrack;
    }

    void setSelectedTrack(int selectedTrack) {
        this.selectedTrack = selectedTrack;
    }
}
