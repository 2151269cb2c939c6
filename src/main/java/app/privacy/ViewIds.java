package app.privacy;

import audio.mediaplayer.ipod.musicplayer.R;

/**
 * View ids looked up in the layouts named by {@link LayoutIds}.
 */
public final class ViewIds {
    /** Views of {@link LayoutIds#layoutPrivacyBottom}. */
    public static final int agree = R.id.agree;
    public static final int disagree = R.id.disagree;
    public static final int tip = R.id.tip;
    /** Tag key under which the host view holds its PrivacyPolicyView. */
    public static final int tagView = R.id.privacy_tag;
    /** Views of the bottom sheet dialog layout ({@link LayoutIds#bottomSheetDialog}). */
    public static final int coordinatorLayout = R.id.coordinator;
    public static final int cornerFrame = R.id.design_bottom_sheet;
    public static final int touchOutside = R.id.touch_outside;
}
