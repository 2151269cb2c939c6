package app.list;

/**
 * One row of a search or pick list: a song (MusicItem) or a set (SetSearchItem).
 */
public interface ListItem {

    /** Whether the lower-cased query occurs in the item's name or description. */
    boolean matches(String query);

    boolean isMusic();

    String getName();

    String getDescription();
}
