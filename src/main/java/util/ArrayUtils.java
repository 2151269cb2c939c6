package util;

/**
 * Null-safe array helpers.
 */
public class ArrayUtils {

    public static int size(Object[] array) {
        return array == null ? 0 : array.length;
    }

    public static int getLength(Object[] array) {
        return size(array);
    }

    public static int getLength(int[] array) {
        return array == null ? 0 : array.length;
    }

    /** The first index of value in array, or -1. */
    public static int indexOf(int[] array, int value) {
        for (int i = 0; i < getLength(array); i++) {
            if (array[i] == value) return i;
        }
        return -1;
    }
}
