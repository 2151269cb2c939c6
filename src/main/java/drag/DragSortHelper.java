/*
 * Lets a list be reordered by dragging rows up or down, with swiping turned off. ItemTouchHelper
 * asks getMovementFlags and canDropOver whether a row may move and where it may land; both go
 * through canDrag, which rejects rows without an adapter position and otherwise defers to the
 * optional DragCallback. Each step of a drag reaches onMove, which has the adapter move its data
 * and then announces the move. Picking a row up and letting it go are passed on to the holder when
 * it implements PressableItem.
 */
package drag;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback that sorts a list by dragging up and down. The adapter moves its data
 * through ItemMoveListener; the held holder hears of it through PressableItem. A DragCallback, when
 * given, decides which positions may be dragged and dropped onto.
 */
public class DragSortHelper extends ItemTouchHelper.Callback {

    public interface DragCallback {
        boolean canDrag(int position);
    }

    /**
     * May be null, in which case every row with a known position can be dragged.
     */
    private final DragCallback callback;
    /**
     * Starts true, so a long press picks up a row until this is turned off.
     */
    private boolean longPressDragEnabled = true;

    public DragSortHelper(DragCallback callback) {
        this.callback = callback;
    }

    /**
     * false leaves only drags started through ItemTouchHelper.startDrag.
     */
    public void setDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    private boolean canDrag(int position) {
        // NO_POSITION covers holders whose adapter position is unknown, such as rows being
        // removed, so they neither move nor take a drop.
        return position != RecyclerView.NO_POSITION && (callback == null || callback.canDrag(position));
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (!canDrag(viewHolder.getAdapterPosition())) {
            // Zero flags means ItemTouchHelper will not start a drag on this row.
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
        return canDrag(target.getAdapterPosition());
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Returning false tells ItemTouchHelper that the move did not happen, so the row keeps its
        // place.
        if (!(adapter instanceof ItemMoveListener) || from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
            return false;
        }
        ((ItemMoveListener) adapter).onItemMove(from, to);
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // For the idle state ItemTouchHelper passes a null holder, which fails the instanceof
        // test, so only a pick-up reaches onItemPressed.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof PressableItem) {
            ((PressableItem) viewHolder).onItemPressed();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Super runs first and resets what the drag changed on the view; only then is the holder
        // told that it was released.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof PressableItem) {
            ((PressableItem) viewHolder).onItemReleased();
        }
    }
}
