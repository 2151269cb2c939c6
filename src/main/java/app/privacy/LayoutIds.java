package app.privacy;

/**
 * Literal resource ids; they must match the app's generated layout ids.
 */
public final class LayoutIds {
    public static final int layoutDialog = 2131492952;
    public static final int layoutPrivacyBottom = 2131493110;
    /** Material's bottom sheet dialog frame with a MyCornerFrameLayout sheet, with the views of {@link ViewIds}. */
    public static final int bottomSheetDialog = audio.mediaplayer.ipod.musicplayer.R.layout.dialog_bottom_sheet;
}
