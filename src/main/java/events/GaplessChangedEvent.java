package events;

/**
 * The gapless setting was switched off; the fade duration applies again.
 */
public class GaplessChangedEvent {
}
