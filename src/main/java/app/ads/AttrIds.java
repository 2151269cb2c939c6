/*
 * Holds one integer attribute resource ID as a compile-time constant.
 */
package app.ads;

public final class AttrIds {
    public static final int attrId = 2130772019;
}
