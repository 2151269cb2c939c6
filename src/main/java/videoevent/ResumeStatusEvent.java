package videoevent;

/**
 * The "resume where left" setting changed; video lists refresh.
 */
public class ResumeStatusEvent {
}
