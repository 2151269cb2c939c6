package editor;

/**
 * Sent to the player's listeners when the audio editor opens, after it has paused main playback.
 */
public class EditorOpenEvent {
}
