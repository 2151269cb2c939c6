package audio;

/**
 * Holds the audio session that the video player's media players share, so effects such as the
 * volume boost attach to the session that is playing.
 */
public class AudioSessionHolder {
    private static final AudioSessionHolder instance = new AudioSessionHolder();
    private volatile int sessionId;

    public static AudioSessionHolder getInstance() {
        return instance;
    }

    public void store(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getSessionId() {
        return sessionId;
    }
}
