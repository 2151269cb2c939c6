package app.privacy;

/**
 * Literal resource ids; they must match the app's generated layout ids.
 */
public final class LayoutIds {
    public static final int layoutDialog = 2131492952;
    public static final int layoutPrivacyBottom = 2131493110;
}
