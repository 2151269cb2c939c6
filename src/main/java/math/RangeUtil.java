package math;

/**
 * Keeps a value inside [min, max].
 */
public class RangeUtil {

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
