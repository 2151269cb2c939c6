package util;

/**
 * Set, clear and test bits in an int of flags.
 */
public class BitFlags {

    private BitFlags() {
    }

    /** True when every bit of flag is set in flags. */
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    /** flags with every given bit set. */
    public static int add(int flags, int... bits) {
        for (int bit : bits) {
            flags |= bit;
        }
        return flags;
    }

    public static int remove(int flags, int bit) {
        return flags & ~bit;
    }
}
