/*
 * Holds two integer resource ID constants as compile-time values.
 */
package app.ads;

public final class MiscResIds {
    public static final int miscRes7f110002 = 2131820546;

    public static final int miscRes7f1102f5 = 2131821301;
}
