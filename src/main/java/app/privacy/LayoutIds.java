package app.privacy;

/**
 * Literal resource ids; they must match the app's generated layout ids.
 */
public final class LayoutIds {
    public static final int layoutDialog = 2131492952;
    public static final int layoutPrivacyBottom = 2131493110;
    /** The bottom sheet dialog frame (Material's, with a rounded-corner sheet), with the views of {@link ViewIds}. */
    public static final int bottomSheetDialog = audio.mediaplayer.ipod.musicplayer.R.layout.layout_bottom_sheet_dialog;
}
