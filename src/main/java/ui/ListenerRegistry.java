/*
 * Lazily created singleton that holds Listener registrations in insertion order. addListener skips
 * an entry that equals() one already present, and removeListener drops the first equal entry or
 * does nothing.
 */
package ui;

import java.util.LinkedList;
import java.util.List;

public class ListenerRegistry implements Listener {
    private static ListenerRegistry instance = null;
    private final List<Listener> listeners = new LinkedList<>();

    private ListenerRegistry() {
    }

    public static ListenerRegistry getInstance() {
        synchronized (ListenerRegistry.class) {
            if (instance == null) {
                instance = new ListenerRegistry();
            }
            return instance;
        }
    }

    public void addListener(Listener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }
}
