package util;

/**
 * Float comparison with a tolerance.
 */
public class FloatUtil {

    private static final float EPSILON = 1e-5f;

    public static boolean isEqual(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }
}
