package util;

/**
 * Hands a value on to the code that waits for it; the result says whether it was taken.
 */
public interface Callback<T> {
    boolean apply(T value);
}
