package app.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import source.PlaySource;

/**
 * The list of items that the video player plays, its current index and the play source that says
 * how it moves on. Each change returns a QueueResult telling whether the list or the current
 * item changed.
 */
public class PlayQueue<T> {
    private final List<T> items = new ArrayList<>();
    private final Random random = new Random();
    private PlaySource source;
    private int index = -1;

    public PlayQueue(PlaySource source) {
        this.source = source;
    }

    public PlaySource getSource() {
        return source;
    }

    public void changeSource(PlaySource source) {
        this.source = source;
    }

    public List<T> getItems() {
        return items;
    }

    public int size() {
        return items.size();
    }

    public int count() {
        return items.size();
    }

    public int getIndex() {
        return index;
    }

    public T getCurrent() {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public QueueResult setItems(List<T> list, int position) {
        T old = getCurrent();
        items.clear();
        items.addAll(list);
        index = items.isEmpty() ? -1 : Math.max(0, Math.min(position, items.size() - 1));
        return QueueResult.of(old == null || !old.equals(getCurrent()), true);
    }

    public QueueResult setIndex(int position) {
        if (position < 0 || position >= items.size()) {
            return QueueResult.FAILURE;
        }
        boolean changed = position != index;
        index = position;
        return QueueResult.of(changed, false);
    }

    /** Same as setIndex, except that the current item counts as changed even when it is the same. */
    public QueueResult jumpTo(int position) {
        if (position < 0 || position >= items.size()) {
            return QueueResult.FAILURE;
        }
        index = position;
        return QueueResult.of(true, false);
    }

    /**
     * auto is true when the current item ended by itself. Then repeat one plays it again, and in
     * order stops after the last item; a user's next always moves on, round to the first.
     */
    public QueueResult next(boolean auto) {
        int size = items.size();
        if (size == 0) {
            return QueueResult.FAILURE;
        }
        int type = source == null ? 1 : source.getType();
        if (auto && type == 3) {
            return QueueResult.of(true, false);
        }
        if (type == 2 && size > 1) {
            int next = random.nextInt(size - 1);
            index = next >= index ? next + 1 : next;
            return QueueResult.of(true, false);
        }
        if (index + 1 >= size && auto && type == 1) {
            return QueueResult.FAILURE;
        }
        int old = index;
        index = (index + 1) % size;
        return QueueResult.of(old != index, false);
    }

    /** Steps back one item, round to the last. */
    public QueueResult previous() {
        int size = items.size();
        if (size == 0) {
            return QueueResult.FAILURE;
        }
        int old = index;
        index = (index - 1 + size) % size;
        return QueueResult.of(old != index, false);
    }

    /** Moves the item at from to to; the current item stays current. */
    public QueueResult move(int from, int to) {
        if (from < 0 || to < 0 || from >= items.size() || to >= items.size() || from == to) {
            return QueueResult.FAILURE;
        }
        T current = getCurrent();
        items.add(to, items.remove(from));
        index = items.indexOf(current);
        return QueueResult.of(false, true);
    }

    /** Appends the items that the queue doesn't hold yet. */
    public QueueResult addAll(List<T> list) {
        if (list == null) {
            return QueueResult.FAILURE;
        }
        boolean wasEmpty = items.isEmpty();
        boolean added = false;
        for (T item : list) {
            if (!items.contains(item)) {
                items.add(item);
                added = true;
            }
        }
        if (added && index < 0) {
            index = 0;
        }
        return added ? QueueResult.of(wasEmpty, true) : QueueResult.FAILURE;
    }

    /**
     * Takes the given items (deleted or hidden) out of the queue. If the current one goes, the
     * item that took its place becomes current.
     */
    public QueueResult removeAll(List<T> list) {
        if (list == null || list.isEmpty()) {
            return QueueResult.FAILURE;
        }
        boolean removed = false;
        boolean currentRemoved = false;
        int removedBefore = 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (list.contains(items.get(i))) {
                removed = true;
                if (i == index) {
                    currentRemoved = true;
                } else if (i < index) {
                    removedBefore++;
                }
                items.remove(i);
            }
        }
        if (!removed) {
            return QueueResult.FAILURE;
        }
        index -= removedBefore;
        if (items.isEmpty()) {
            index = -1;
        } else if (index >= items.size()) {
            index = 0;
        }
        return QueueResult.of(currentRemoved, true);
    }

    public QueueResult clear() {
        boolean hadItems = !items.isEmpty();
        items.clear();
        index = -1;
        return hadItems ? QueueResult.of(true, true) : QueueResult.FAILURE;
    }

    /** Lets the updater copy from item into each equal entry of the queue. */
    public QueueResult update(T item, ItemUpdater<T> updater) {
        return updateAll(Collections.singletonList(item), updater);
    }

    public QueueResult updateAll(List<T> list, ItemUpdater<T> updater) {
        boolean updated = false;
        for (T source : list) {
            for (T target : items) {
                if (target.equals(source)) {
                    updater.update(target, source);
                    updated = true;
                }
            }
        }
        return updated ? QueueResult.of(false, true) : QueueResult.FAILURE;
    }

    public interface ItemUpdater<T> {
        void update(T target, T source);
    }

    public static class QueueResult {
        public static final QueueResult FAILURE = new QueueResult(false, false, false);
        private final boolean success;
        private final boolean currentChanged;
        private final boolean listChanged;

        private QueueResult(boolean success, boolean currentChanged, boolean listChanged) {
            this.success = success;
            this.currentChanged = currentChanged;
            this.listChanged = listChanged;
        }

        public static QueueResult of(boolean currentChanged, boolean listChanged) {
            return new QueueResult(true, currentChanged, listChanged);
        }

        public boolean isSuccess() {
            return success;
        }

        public boolean isCurrentChanged() {
            return currentChanged;
        }

        public boolean isListChanged() {
            return listChanged;
        }

        @Override
        public String toString() {
            return "QueueResult{success=" + success + ", current=" + currentChanged + ", list=" + listChanged + "}";
        }
    }
}
