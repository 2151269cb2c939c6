package events;

/**
 * The content of a playlist or of the library changed; lists reload.
 */
public class ListChangedEvent {
}
