/*
 * Marker interface with no members, typed by the wrapped value.
 */
package app.playback;

public interface Wrapper<T> {
}
