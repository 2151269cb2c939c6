/*
 * Carries one immutable enabled flag, which isEnabled reads back.
 */
package events;

public class ModeEvent {

    private final boolean enabled;

    public ModeEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
