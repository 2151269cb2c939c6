/*
 * Wraps a single boolean visibility flag that is created only through of and read through
 * isVisible.
 */
package app.model;

// 布尔状态包装器
public class EnabledState {
    private boolean visible;
    private EnabledState(boolean visible){this.visible = visible;}
    public static EnabledState of(boolean visible) {
        return new EnabledState(visible);
    }
    public boolean isVisible() { return visible; }
}
