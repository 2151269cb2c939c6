package util;

/**
 * Class name checks.
 */
public class ClassUtil {

    /** True when className names type or one of its subclasses that can be loaded. */
    public static boolean isClassNameMatch(String className, Class<?> type) {
        if (className == null || type == null) return false;
        if (className.equals(type.getName())) return true;
        try {
            return type.isAssignableFrom(Class.forName(className, false, type.getClassLoader()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
