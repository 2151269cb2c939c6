package app.permission;

/**
 * Keeps every base check unchanged. create returns it for the default ROM.
 */
public class DefaultPermissionAdapter extends PermissionAdapter {

}
