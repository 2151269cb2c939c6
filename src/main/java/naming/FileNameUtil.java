package naming;

/**
 * Renaming inside the last segment of a path.
 */
public class FileNameUtil {

    private FileNameUtil() {
    }

    /** path with every oldValue in its file name replaced by newValue; the folder part stays. */
    public static String replaceName(String path, String oldValue, String newValue) {
        int slash = path.lastIndexOf('/');
        String folder = path.substring(0, slash + 1);
        String name = path.substring(slash + 1);
        return folder + name.replace(oldValue, newValue);
    }
}
