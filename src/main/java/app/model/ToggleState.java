/*
 * Wraps a single boolean enabled flag that is created only through of and read through getEnabled.
 */
package app.model;

// 布尔状态包装器
public class ToggleState {
    private  boolean enabled;
    private ToggleState(boolean enabled){
        this.enabled = enabled;
    }
    public static ToggleState of(boolean enabled) {
        return new ToggleState(enabled);
    }
    public boolean getEnabled() { return enabled; }
}
