package events;

/**
 * The lock screen was turned on.
 */
public class LockScreenEvent {
}
