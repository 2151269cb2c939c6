package app.videocut;

/**
 * Pairs each source track of a cut with the muxer track it is written to. A track index of -1
 * means the source has no such track. maxInputSize keeps the largest sample size of all tracks,
 * so one buffer fits every sample.
 */
public class TrackMap {
    private int audioTrack = -1;
    private int videoTrack = -1;
    private int audioMuxerTrack = -1;
    private int videoMuxerTrack = -1;
    private int maxInputSize;

    public boolean hasAudio() {
        return audioTrack != -1;
    }

    public boolean hasVideo() {
        return videoTrack != -1;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(int audioTrack) {
        this.audioTrack = audioTrack;
    }

    public int getVideoTrack() {
        return videoTrack;
    }

    public void setVideoTrack(int videoTrack) {
        this.videoTrack = videoTrack;
    }

    public int getAudioMuxerTrack() {
        return audioMuxerTrack;
    }

    public void setAudioMuxerTrack(int audioMuxerTrack) {
        this.audioMuxerTrack = audioMuxerTrack;
    }

    public int getVideoMuxerTrack() {
        return videoMuxerTrack;
    }

    public void setVideoMuxerTrack(int videoMuxerTrack) {
        this.videoMuxerTrack = videoMuxerTrack;
    }

    public int getMaxInputSize() {
        return maxInputSize;
    }

    public void setMaxInputSize(int size) {
        maxInputSize = Math.max(maxInputSize, size);
    }

    @Override
    public String toString() {
        return "TrackMap{audioTrack=" + audioTrack + ", videoTrack=" + videoTrack + ", audioMuxerTrack=" + audioMuxerTrack
                + ", videoMuxerTrack=" + videoMuxerTrack + ", maxInputSize=" + maxInputSize + '}';
    }
}
