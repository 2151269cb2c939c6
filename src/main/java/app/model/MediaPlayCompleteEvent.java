package app.model;

/**
 * Posted on the event bus when the queue has played to its end, so the video screen closes.
 */
public class MediaPlayCompleteEvent {
}
