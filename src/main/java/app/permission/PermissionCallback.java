/*
 * Receives whether a permission recheck ended granted.
 */
package app.permission;

public interface PermissionCallback {
    void onResult(boolean granted);
}
