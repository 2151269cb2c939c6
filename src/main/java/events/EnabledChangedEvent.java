/*
 * Wraps a single enabled flag that is fixed when the event is built.
 */
package events;

public class EnabledChangedEvent {

    public EnabledChangedEvent(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean enabled;
}
