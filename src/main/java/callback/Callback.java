package callback;

/**
 * Something that is started once its host is ready.
 */
public interface Callback {
    void start();
}
