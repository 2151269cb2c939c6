package ui;

/**
 * The type that ListenerRegistry keeps and is itself.
 */
public interface Listener {
}
