package view;

import audio.mediaplayer.ipod.musicplayer.R;

/**
 * Keys for View.setTag(int, Object).
 */
public final class ViewTags {
    /** The click listener a SelectionGroup set on a view. */
    public static final int selectionTag = R.id.selection_tag;
}
