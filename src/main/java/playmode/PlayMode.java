/*
 * Base class for play modes, identified by a random code and a repeat code, which equality
 * compares along with the exact class. create always builds a ListPlayMode. The list-change hooks
 * adjust a shared PlayCounter: onItemChanged adds pending steps, while removals, replacements and
 * moves clear them. ListPlayMode.next uses up one pending step each time it advances, and while
 * any step is pending the next call always moves forward with wraparound.
 */
package playmode;

import android.util.Log;

import app.playback.Wrapper;

import util.Logger;

import java.util.List;

public abstract class PlayMode<T> {
    protected final int randomCode;
    protected final int repeatCode;
    protected Wrapper<T> listener;
    protected final PlayCounter counter;

    PlayMode(int randomCode, int repeatCode) {
        this.randomCode = randomCode;
        this.repeatCode = repeatCode;
        this.counter = new PlayCounter();
    }

    public static <T> PlayMode<T> create(int randomCode, int repeatCode) {
        return new ListPlayMode<>(randomCode, repeatCode);
    }

    public int getRepeatCode() {
        return this.repeatCode;
    }

    public int getRandomCode() {
        return this.randomCode;
    }

    public boolean isRandom() {
        // A random code of 0 means random, and any other value means not random.
        return this.randomCode == 0;
    }

    public abstract PlayStep next(List<T> list, int index, boolean auto);

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PlayMode playMode = (PlayMode) obj;
        if (this.randomCode == playMode.randomCode && this.repeatCode == playMode.repeatCode) {
            return true;
        }
        return false;
    }

    public abstract PlayStep previous(List<T> list, int index);

    public void onItemAdded(List<T> list, List<T> items, int index, T item) {
    }

    public void onItemChanged(List<T> list, List<T> items, int index, T item) {
        int size = list.size();
        int itemCount = items.size();
        if (itemCount > 0) {
            // Adds one step per changed item, less one when the items make up the whole list. For
            // example, a list of 5 with 5 items adds 4, and a list of 5 with 2 items adds 2.
            counter.add(size == itemCount ? itemCount - 1 : itemCount);
        }
    }

    public void onItemRemoved(List<T> list, int index, T item) {
        counter.reset();
    }

    public void onItemShown(List<T> list, int index, T item) {
    }

    public void onItemHidden(List<T> list, int index, T item) {
    }

    public void onItemsReplaced(List<T> list, List<T> removed, int index, T item) {
        counter.reset();
    }

    public void onItemsMoved(List<T> list, int from, int to) {
        counter.reset();
    }

    public void setListener(Wrapper<T> listener) {
        this.listener = listener;
    }

    /**
     * An immutable result holding the chosen index and the playing flag.
     */
    public static class PlayStep<T> {
        private final int index;
        private final boolean playing;

        public PlayStep(int index, boolean playing) {
            this.index = index;
            this.playing = playing;
        }

        public int getIndex() {
            return this.index;
        }

        public boolean isPlaying() {
            return this.playing;
        }
    }

    protected static class PlayCounter {
        private int count;

        public void add(int amount) {
            this.count += amount;
            if (Logger.DEBUG) {
                Log.e("dev", "append :" + this.count);
            }
        }

        public void reset() {
            // Clears the count only when it is positive, so a count of zero or below stays
            // unchanged.
            if (this.count > 0) {
                this.count = 0;
            }
        }

        public void decrement() {
            int current = this.count;
            // Never lowers the count below zero, so extra calls when nothing is pending do
            // nothing.
            if (current > 0) {
                this.count = current - 1;
            }
        }

        public boolean hasPending() {
            return this.count > 0;
        }
    }
}
