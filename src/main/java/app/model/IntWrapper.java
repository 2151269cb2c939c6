/*
 * Wraps a single final int value, created only through the of factory.
 */
package app.model;

// 整型数值包装器
public class IntWrapper {
    private final int value;
    private IntWrapper(int value) { this.value = value; }
    public static IntWrapper of(int value) { return new IntWrapper(value); }
}
