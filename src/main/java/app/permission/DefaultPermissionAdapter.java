package app.permission;

/**
 * Keeps every base check unchanged. create returns it for the default ROM and for any ROM it does
 * not know.
 */
public class DefaultPermissionAdapter extends PermissionAdapter {

}
