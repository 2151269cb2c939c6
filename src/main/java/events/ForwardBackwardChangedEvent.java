package events;

/**
 * The forward/backward button preference changed.
 */
public class ForwardBackwardChangedEvent {
}
