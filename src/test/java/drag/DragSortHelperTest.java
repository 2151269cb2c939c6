/*
 * Tests DragSortHelper by calling its drag callback methods directly, with no touch events. A
 * predicate passed to the helper decides which positions may move. Holder records press and
 * release notices, and Adapter swaps items on each move. After one drag step, the test can check
 * both the list order and the pressed-state calls.
 */
package drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragSortHelperTest {

    /**
     * Records each press and release call in the order it arrives.
     */
    static class Holder extends RecyclerView.ViewHolder implements PressableItem {
        final List<String> states = new ArrayList<>();

        Holder(View view) {
            super(view);
        }

        @Override
        public void onItemPressed() {
            states.add("pressed");
        }

        @Override
        public void onItemReleased() {
            states.add("released");
        }
    }

    /**
     * Holds four items, a to d, whose order the move callback changes.
     */
    static class Adapter extends RecyclerView.Adapter<Holder> implements ItemMoveListener {
        final List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));

        /**
         * Swaps the two positions, so a move from 1 to 2 turns a,b,c,d into a,c,b,d.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            Collections.swap(items, fromPosition, toPosition);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // Each row is 100x20, so all four fit in the 200 px list and get view holders after
            // layout.
            view.setLayoutParams(new RecyclerView.LayoutParams(100, 20));
            return new Holder(view);
        }

        /**
         * Binding does nothing; the test reads only positions and holders, never row text.
         */
        @Override
        public void onBindViewHolder(Holder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    @Test
    public void dragMovesTheHeldItemAndKeepsLockedRowsInPlace() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        Adapter adapter = new Adapter();
        list.setAdapter(adapter);
        // Measured and laid out by hand, so holders for positions 0 to 2 exist when
        // findViewHolderForAdapterPosition is called.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 200);
        // As on the playlist page: the first row is a header that can't be dragged or dropped on.
        DragSortHelper helper = new DragSortHelper(position -> position > 0);
        Holder first = (Holder) list.findViewHolderForAdapterPosition(0);
        Holder second = (Holder) list.findViewHolderForAdapterPosition(1);
        Holder third = (Holder) list.findViewHolderForAdapterPosition(2);

        // Position 0 fails the predicate, so the header gets no movement flags.
        assertEquals(0, helper.getMovementFlags(list, first));
        // A row may not be dropped onto the header, but it may be dropped onto another row.
        assertFalse(helper.canDropOver(list, second, first));
        assertTrue(helper.canDropOver(list, second, third));

        // Selecting the second row for dragging sends onItemPressed to its holder.
        helper.onSelectedChanged(second, ItemTouchHelper.ACTION_STATE_DRAG);
        // Moving the second row onto the third reaches the adapter as a move from 1 to 2.
        assertTrue(helper.onMove(list, second, third));
        // clearView ends the drag and sends onItemReleased, completing the pressed-then-released
        // pair.
        helper.clearView(list, second);
        assertEquals(Arrays.asList("a", "c", "b", "d"), adapter.items);
        assertEquals(Arrays.asList("pressed", "released"), second.states);
    }
}
