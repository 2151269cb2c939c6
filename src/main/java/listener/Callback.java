package listener;

/**
 * Told when the mounted storage changes.
 */
public interface Callback {
    void onStorageChanged();
}
