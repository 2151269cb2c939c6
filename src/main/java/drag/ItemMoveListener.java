package drag;

/**
 * An adapter that lets DragSortHelper move its items: called once for each step of a drag, from
 * the dragged item's position to the position it passes over.
 */
public interface ItemMoveListener {

    void onItemMove(int fromPosition, int toPosition);
}
