/*
 * Chooses the next or previous list index and a playing flag from the repeat code, the auto flag
 * and the pending counter. When items are pending, on repeat code 1, or on a manual skip, it
 * advances with wraparound. Otherwise repeat codes 2 and 3 and any other code each give a
 * different result.
 */
package playmode;

import java.util.List;

public class ListPlayMode<T> extends PlayMode<T> {
    ListPlayMode(int randomCode, int repeatCode) {
        super(randomCode, repeatCode);
    }

    @Override
    public PlayStep next(List<T> list, int index, boolean auto) {
        boolean playing;
        // This is the last valid index rather than the count; for example, a list of three gives
        // 2.
        int size = list.size() - 1;
        // Pending items, repeat code 1 or a manual skip simply advance and wrap around.
        if (this.counter.hasPending() || this.repeatCode == 1 || !auto) {
            this.counter.decrement();
            int nextIndex = index + 1;
            // Wraps past the end; for example, with three items and index 2 this gives 0.
            int wrapped = nextIndex > size ? 0 : nextIndex;
            playing = false;
            index = wrapped;
        } else {
            // With repeat code 3 the index stays the same. With code 2 it advances, or wraps to 0
            // with playing set at the end. Any other code keeps the index with playing false.
            if (this.repeatCode == 3) {
                playing = true;
            } else if (this.repeatCode == 2) {
                if (size == 0 || index == size) {
                    index = 0;
                    playing = true;
                } else {
                    index++;
                    playing = false;
                }
            } else {
                playing = false;
            }
        }
        PlayStep playStep = new PlayStep(index, playing);
        return playStep;
    }

    @Override
    public PlayStep previous(List<T> list, int index) {
        int previousIndex = index - 1;
        if (previousIndex < 0) {
            // Moving back from index 0 goes to the last item, and an empty list would give -1.
            previousIndex = list.size() - 1;
        }
        PlayStep playStep = new PlayStep(previousIndex, false);
        return playStep;
    }
}
