package drag;

/**
 * A view holder that shows when DragSortHelper picks it up and when it lets it go.
 */
public interface PressableItem {

    void onItemPressed();

    void onItemReleased();
}
