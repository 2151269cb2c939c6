package naming;

/**
 * Renaming the folder of a path.
 */
public class FileNameUtil {

    private FileNameUtil() {
    }

    /** path with its folder prefix oldValue replaced by newValue; a path outside oldValue stays. */
    public static String replaceName(String path, String oldValue, String newValue) {
        return path.startsWith(oldValue + "/") ? newValue + path.substring(oldValue.length()) : path;
    }
}
