package event;

import android.content.Context;

import app.playback.AudioController;
import events.ListChangedEvent;

/**
 * Tells the music screens that the library changed, so that their lists reload.
 */
public class EventNotifier {
    private static final EventNotifier INSTANCE = new EventNotifier();

    public static EventNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyChanged(Context context) {
        AudioController.getInstance().notifyListeners(new ListChangedEvent());
    }
}
