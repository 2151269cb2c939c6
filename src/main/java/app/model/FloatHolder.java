/*
 * Holds a single float scale that is created only through of and read through getScale.
 */
package app.model;

// 浮点数值持有者
public class FloatHolder {
    private float scale;
    private FloatHolder(float scale) {
        this.scale = scale;
    }
    public static FloatHolder of(float scale) {
        return new FloatHolder(scale);
    }
    public float getScale() {
        return scale;
    }
}
