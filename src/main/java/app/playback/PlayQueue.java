/*
 * Keeps the playing list in a MusicQueue, which holds a current index and a random mode, and pairs
 * it with a PlayMode that chooses the next and previous steps. Each change to the list or cursor
 * ends by telling the play mode what happened. It passes the queue, the current index and the
 * current item, so the mode can keep its own order in step. Most public methods refuse to run off
 * the main thread. Results come back as a QueueResult saying whether the current item and the list
 * changed. Whenever the mode is replaced, the queue's random mode is set to match it.
 */
package app.playback;

import android.util.Log;

import com.prisario.music.entity.Music;

import playmode.PlayMode;
import playmode.PlayModes;

import executor.BackgroundExecutor;

import util.ListUtils;
import util.Logger;
import util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayQueue {
    /**
     * Handed to every play mode as its listener when that mode is installed.
     */
    private final Wrapper<Music> source;
    private final MusicQueue queue;
    private PlayMode<Music> playMode;

    public PlayQueue(Wrapper<Music> source) {
        this.source = source;
        this.queue = new MusicQueue();

        this.playMode = PlayModes.currentMode();
        this.playMode.setListener(source);
        queue.setRandomMode(playMode.isRandom());
    }


    /**
     * Guard for methods that touch the queue. It throws IllegalThreadStateException off the main
     * thread, which keeps list edits on one thread.
     */
    private void assertOnMainThread() {
        if (BackgroundExecutor.isMainThread()) {
            return;
        }
        throw new IllegalThreadStateException("Cannot run in work thread!");
    }

    private void resetQueue() {
        queue.clear();
        queue.setCurrentIndex(0);
        // The mode is told about a removal, with cursor 0 of the now empty queue.
        playMode.onItemRemoved(queue, queue.getCurrentIndex(), queue.getCurrentMusic());
    }

    private static boolean notContained(Set set, Music item) {
        return !set.contains(item);
    }

    /**
     * index counts calls, so it equals an item's original position only if the predicate runs once
     * per item in queue order. A match before selectedIndex lowers that index by one. A match at
     * selectedIndex only marks the cursor as affected. Both cases set indexMoved, which stays true
     * once set.
     */
    private static boolean matchAndTrack(AtomicInteger index, MusicIndexPredicate predicate, AtomicInteger selectedIndex, AtomicBoolean indexMoved, Music item) {
        int currentIndex = index.get();
        boolean matched = predicate.test(item, currentIndex);
        if (matched) {
            int currentSelected = selectedIndex.get();
            if (currentIndex < currentSelected) {
                selectedIndex.decrementAndGet();
                indexMoved.set(true);
            } else if (currentIndex == currentSelected && !indexMoved.get()) {
                indexMoved.set(true);
            }
        }
        index.incrementAndGet();
        return matched;
    }

    /**
     * Uses List.contains, so matching is by equals and the position is ignored.
     */
    private static boolean containedIn(List<Music> others, Music item, int idx) {
        return others.contains(item);
    }

    private static boolean isIndexEqual(int target, Music item, int idx) {
        return target == idx;
    }

    /**
     * An item already in the queue is selected rather than added again. Example: with [A, B] and
     * cursor 0, addOrSelect(B) moves the cursor to 1 and reports (true, false). addOrSelect(C)
     * appends at 2, selects it and reports (true, true). wasEmpty forces a cursor set on the first
     * add, where index 0 already equals the cursor.
     */
    public QueueResult addOrSelect(Music entity) {
        assertOnMainThread();
        boolean wasEmpty = queue.isEmpty();
        int index = queue.indexOf(entity);
        // check exist.
        boolean added = false;
        if (index == -1) {
            queue.add(entity);
            index = queue.size() - 1;
            added = true;
        }
        boolean cursorChanged = wasEmpty || queue.getCurrentIndex() != index;
        if (cursorChanged) {
            queue.setCurrentIndex(index);
        }
        if (added) {
            playMode.onItemAdded(queue, ListUtils.singletonList(entity), queue.getCurrentIndex(), queue.getCurrentMusic());
        }
        return QueueResult.of(cursorChanged, added);
    }

    /**
     * Runs without the main-thread check. Here the queueChanged flag reports a switch between
     * random and ordered modes, not a change of items.
     */
    public QueueResult changePlayMode(PlayMode<Music> playMode) {
        boolean prevShuffle = this.playMode.isRandom();
        this.playMode = playMode;
        playMode.setListener(source);
        queue.setRandomMode(this.playMode.isRandom());
        if (!queue.isEmpty()) {
            this.playMode.onItemHidden(queue, queue.getCurrentIndex(), queue.getCurrentMusic());
        }
        return QueueResult.of(false, prevShuffle != this.playMode.isRandom());
    }

    /**
     * Always reports the current item as changed, even when the cursor equals the old index.
     */
    public QueueResult setCursor(int cursor) {
        assertOnMainThread();
        Music oldItem = queue.getCurrentMusic();
        queue.setCurrentIndex(cursor);
        Music newItem = queue.getCurrentMusic();
        playMode.onItemShown(queue, queue.getCurrentIndex(), queue.getCurrentMusic());
        return QueueResult.of(true, false);
    }

    public QueueResult replaceQueue(List<Music> musicList, int cursor) {
        return replaceQueueAt(musicList, cursor, false);
    }

    public QueueResult replaceQueueAt(List<Music> songFiles, int cursor, boolean ignoreRandomMode) {
        assertOnMainThread();
        // A true result from setSource leads to onItemHidden and false to onItemShown. Both cases
        // report the cursor and the list as changed.
        boolean dataChanged = queue.setSource(songFiles, cursor, !ignoreRandomMode);
        if (dataChanged) {
            playMode.onItemHidden(queue, queue.getCurrentIndex(), queue.getCurrentMusic());
        } else {
            playMode.onItemShown(queue, queue.getCurrentIndex(), queue.getCurrentMusic());
        }
        return QueueResult.of(true, dataChanged);
    }

    public QueueResult setShuffledQueue(List<Music> songFiles, PlayMode<Music> playMode) {
        this.playMode = playMode;
        playMode.setListener(source);
        // For an empty list, only the random mode and cursor 0 are set, and the items already
        // queued stay. Either way, the result reports both flags.
        if (ListUtils.size(songFiles) == 0) {
            queue.setRandomMode(playMode.isRandom());
            queue.setCurrentIndex(0);
        } else {
            queue.setRandomSource(songFiles);
            this.playMode.onItemHidden(queue, queue.getCurrentIndex(), queue.getCurrentMusic());
        }
        if (Logger.debug) {
            Log.e("lebing", "shuffle mQueue.getCursor():" + queue.getCurrentIndex() + "mQueue.getCursorData():" + queue.getCurrentMusic());
        }
        return QueueResult.of(true, true);
    }

    public int getQueueSize() {
        return queue.size();
    }

    public QueueResult swap(int from, int to) {
        assertOnMainThread();
        // Equal or out-of-range indices fail without touching the list.
        if (from == to || ListUtils.isOutOfBounds(queue, from)
                || ListUtils.isOutOfBounds(queue, to)) {
            return QueueResult.FAILURE;
        }
        Collections.swap(queue, from, to);
        playMode.onItemsMoved(queue, from, to);
        // The cursor follows the item it pointed at. With cursor 2, swap(2, 5) moves it to 5 and
        // swap(0, 2) moves it to 0. The mode is told before this fix-up.
        if (queue.getCurrentIndex() == from) {
            queue.setCurrentIndex(to);
        } else if (queue.getCurrentIndex() == to) {
            queue.setCurrentIndex(from);
        }

        return QueueResult.of(false, false);
    }

    public QueueResult updateAllMatching(Music condition, MusicPairConsumer<Music> updater) {
        assertOnMainThread();
        if (condition == null || queue.isEmpty()) {
            return QueueResult.FAILURE;
        }
        List<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < queue.size(); i++) {
            // Matching is by equals. updater receives the queued item first and condition second.
            if (condition.equals(queue.get(i))) {
                indexList.add(i);
            }
        }
        boolean moveCursor = indexList.contains(queue.getCurrentIndex());
        boolean changed = !indexList.isEmpty();
        for (int index : indexList) {
            updater.accept(queue.get(index), condition);
        }
        if (moveCursor) {
            // Once the current item itself has been updated, the current index is set again,
            // unchanged.
            queue.setCurrentIndex(queue.getCurrentIndex());
        }
        return QueueResult.of(moveCursor, changed);
    }

    public QueueResult updateMatchingList(List<Music> musicList, MusicPairConsumer<Music> updater) {
        assertOnMainThread();
        if (musicList == null || musicList.isEmpty() || queue.isEmpty()) {
            return QueueResult.FAILURE;
        }
        Music currentMusic = getCurrentMusic();
        boolean moveCursor = currentMusic != null && musicList.contains(currentMusic);
        // Every queue item is compared with every list item, so one queue item can be updated more
        // than once. queueChanged is reported false whatever was updated.
        for (int i = 0; i < queue.size(); i++) {
            for (int j = 0; j < musicList.size(); j++) {
                if (StringUtils.isEqual(musicList.get(j), queue.get(i))) {
                    updater.accept(queue.get(i), musicList.get(j));
                }
            }
        }
        if (moveCursor) {
            queue.setCurrentIndex(queue.getCurrentIndex());
        }
        return QueueResult.of(moveCursor, false);
    }

    public QueueResult reloadCurrentIfMatching(IndexPredicate<Music> predicate) {
        assertOnMainThread();
        boolean changed = false;
        int currentIndex = queue.getCurrentIndex();
        // Only the current position counts: a match elsewhere changes nothing, and the loop still
        // tests every item.
        for (int i = 0; i < queue.size(); i++) {
            if (predicate.test(queue.get(i), i)) {
                if (!changed) {
                    changed = currentIndex == i;
                }
            }
        }
        if (changed) {
            queue.setCurrentIndex(currentIndex);
        }
        return QueueResult.of(changed, false);
    }

    public QueueResult addMusic(Music music) {
        assertOnMainThread();
        boolean wasEmpty = queue.isEmpty();
        queue.add(music);
        // The first item of an empty queue becomes current. This is the only case reported as a
        // current change.
        if (wasEmpty) {
            queue.setCurrentIndex(0);
        }
        playMode.onItemAdded(queue, ListUtils.singletonList(music), queue.getCurrentIndex(), queue.getCurrentMusic());
        return QueueResult.of(wasEmpty, true);
    }

    public QueueResult addMusicList(List<Music> songFiles) {
        assertOnMainThread();
        // A null or empty list is a success with no changes, not FAILURE.
        if (songFiles == null || songFiles.isEmpty()) {
            return QueueResult.of(false, false);
        }
        boolean wasEmpty = queue.isEmpty();
        queue.addAll(songFiles);
        if (wasEmpty) {
            queue.setCurrentIndex(0);
        }
        playMode.onItemAdded(queue, songFiles, queue.getCurrentIndex(), queue.getCurrentMusic());
        return QueueResult.of(wasEmpty, true);
    }

    public QueueResult addNext(Music music) {
        assertOnMainThread();
        if (queue.isEmpty()) {
            queue.add(music);
            queue.setCurrentIndex(0);
            playMode.onItemChanged(queue, ListUtils.singletonList(music), queue.getCurrentIndex(), queue.getCurrentMusic());
            return QueueResult.of(true, true);
        }
        // At the tail, appending and inserting after the cursor give the same spot. Example: [A,
        // B, C] with cursor 1 becomes [A, B, X, C], and the cursor stays on B.
        boolean atTail = queue.getCurrentIndex() == getQueueSize() - 1;
        if (atTail) {
            queue.add(music);
        } else {
            queue.add(queue.getCurrentIndex() + 1, music);
        }
        playMode.onItemChanged(queue, ListUtils.singletonList(music), queue.getCurrentIndex(), queue.getCurrentMusic());
        return QueueResult.of(false, true);
    }

    public QueueResult addNextList(List<Music> songFiles) {
        assertOnMainThread();
        if (queue.isEmpty()) {
            queue.addAll(songFiles);
            queue.setCurrentIndex(0);
            playMode.onItemChanged(queue, songFiles, queue.getCurrentIndex(), queue.getCurrentMusic());
            return QueueResult.of(true, true);
        }
        if (queue.getCurrentIndex() == getQueueSize() - 1) {
            queue.addAll(songFiles);
        } else {
            // Keeps the order of songFiles and places them right after the current item.
            queue.addAll(queue.getCurrentIndex() + 1, songFiles);
        }
        playMode.onItemChanged(queue, songFiles, queue.getCurrentIndex(), queue.getCurrentMusic());
        return QueueResult.of(false, true);
    }

    /**
     * The queue flag is true when filterInto collected anything. The current item is then
     * looked up again by indexOf. When it is gone, -1 is stored as the cursor and reported as a
     * position change.
     */
    public QueueResult removeMusics(List<Music> musicList) {
        assertOnMainThread();
        if (queue.isEmpty() || ListUtils.size(musicList) == 0) {
            return QueueResult.FAILURE;
        }
        Music currentMusic = getCurrentMusic();
        // A set makes each membership test a hash lookup instead of a scan of musicList for every
        // queued item.
        Set<Music> toRemove = new HashSet<>(musicList);
        List<Music> removeList = new ArrayList<>();
        ListUtils.filterInto(queue, removeList, e -> !notContained(toRemove, e));
        boolean nothingRemoved = removeList.isEmpty();
        boolean removed = !nothingRemoved;
        boolean currentRemoved = false;
        if (removed) {
            int currentIndex = queue.indexOf(currentMusic);
            // Example: [A, B, C] with cursor 2 on C. Removing A makes indexOf(C) return 1, so the
            // cursor moves to 1 and the result is (false, true). Removing C gives -1 and
            // currentRemoved true.
            if (queue.getCurrentIndex() != currentIndex) {
                currentRemoved = currentIndex == -1;
                queue.setCurrentIndex(currentIndex);
            }
            playMode.onItemsReplaced(queue, removeList, queue.getCurrentIndex(), queue.getCurrentMusic());
        }
        return QueueResult.of(currentRemoved, removed);
    }

    public QueueResult reset() {
        assertOnMainThread();
        if (queue.isEmpty()) {
            return QueueResult.FAILURE;
        }
        resetQueue();
        return QueueResult.of(true, true);
    }

    public PlayMode<Music> getPlayMode() {
        return playMode;
    }

    public Music getCurrentMusic() {
        return queue.getCurrentMusic();
    }

    public int getCursor() {
        return queue.getCurrentIndex();
    }

    /**
     * Returns the live queue, so edits made through it bypass the play-mode hooks and the cursor
     * bookkeeping.
     */
    public List<Music> getList() {
        return queue;
    }

    public int getSize() {
        return queue.size();
    }

    /**
     * When the step says to play, the result has succeed false and currentChanged true only if the
     * cursor moved. Otherwise it is a plain success with a position change.
     */
    public QueueResult moveToNext(boolean fromUser) {
        assertOnMainThread();
        if (Logger.debug) {
            Log.e("AudioPlayerQueue", "moveToNext oldCursor->" + queue.getCurrentIndex());
            Log.e("AudioPlayerQueue", "moveToNext useMode->" + fromUser);
        }
        if (queue.isEmpty()) {
            return QueueResult.FAILURE;
        }
        int oldIndex = queue.getCurrentIndex();
        // The mode picks the next index, and the cursor is set to it whether or not the step says
        // to play.
        PlayMode.PlayStep<Music> step = playMode.next(queue, queue.getCurrentIndex(), fromUser);
        queue.setCurrentIndex(step.getIndex());
        boolean toPlay = step.isPlaying();
        if (toPlay) {
            QueueResult result = new QueueResult();
            // not marked as succeeded; currentChanged tells whether the cursor moved
            result.succeed = false;
            result.currentChanged = oldIndex != queue.getCurrentIndex();
            result.queueChanged = false;
            return result;
        }
        return QueueResult.of(true, false);
    }

    /**
     * Reports the current item as changed even when the mode returns the same index.
     */
    public QueueResult moveToPrevious() {
        assertOnMainThread();
        if (queue.isEmpty()) {
            return QueueResult.FAILURE;
        }
        PlayMode.PlayStep<Music> step = playMode.previous(queue, queue.getCurrentIndex());
        queue.setCurrentIndex(step.getIndex());
        return QueueResult.of(true, false);
    }

    public QueueResult removeAt(int index) {
        // An index outside the queue matches nothing. Only the hooks run, and the result is a
        // success with both flags false.
        return removeMatching((item, idx) -> isIndexEqual(index, item, idx));
    }

    public QueueResult removeMatching(MusicIndexPredicate<Music> predicate) {
        assertOnMainThread();
        if (predicate == null || queue.isEmpty()) {
            return QueueResult.FAILURE;
        }
        Music currentMusic = getCurrentMusic();
        List<Music> removeList = new ArrayList<>();
        AtomicInteger index = new AtomicInteger(0);
        final int originalCursor = queue.getCurrentIndex();
        // Starts at the cursor and drops by one for each match found before it, giving the
        // cursor's position after removal.
        AtomicInteger cursorMoved = new AtomicInteger(originalCursor);
        AtomicBoolean moved = new AtomicBoolean(false);
        ListUtils.filterInto(queue, removeList, e -> {
            // A fresh copy for each item lets matchAndTrack show whether this item lies before the
            // cursor, while the running total lives in cursorMoved. Example: [A, B, C, D] with
            // cursor 2, where A and C match. A lowers cursorMoved to 1, and C sits at the cursor
            // so it only marks it moved, leaving the new cursor at 1.
            AtomicInteger selected = new AtomicInteger(originalCursor);
            boolean matched = matchAndTrack(index, predicate, selected, moved, e);
            if (selected.get() != originalCursor) {
                cursorMoved.decrementAndGet();
            }
            return matched;
        });
        boolean cursorShifted = moved.get();
        boolean dataChanged = !removeList.isEmpty();
        if (cursorShifted) {
            queue.setCurrentIndex(cursorMoved.get());
        }
        // The mode is told even when nothing matched.
        playMode.onItemsReplaced(queue, removeList, queue.getCurrentIndex(), queue.getCurrentMusic());
        // currentChanged compares the current item before and after. The flag therefore reflects
        // which item is current, not whether the index moved.
        return QueueResult.of(!StringUtils.isEqual(currentMusic, getCurrentMusic()), dataChanged);
    }

    public QueueResult removeContained(List<Music> musicList) {
        return removeMatching((item, idx) -> containedIn(musicList, item, idx));
    }

    /**
     * succeed is false only for FAILURE and for moveToNext's play step. FAILURE has every flag
     * false.
     */
    public static class QueueResult {
        public static final QueueResult FAILURE = new QueueResult();
        private boolean succeed;
        private boolean currentChanged;
        private boolean queueChanged;

        public static QueueResult of(boolean currentChanged, boolean queueChanged) {
            QueueResult result = new QueueResult();
            result.succeed = true;
            result.currentChanged = currentChanged;
            result.queueChanged = queueChanged;
            return result;
        }

        public boolean getCurrentChanged() {
            return currentChanged;
        }

        public boolean getQueueChanged() {
            return queueChanged;
        }

        public boolean isSucceed() {
            return succeed;
        }

        @Override
        public String toString() {
            return "QueueResult{" +
                    "succeed=" + succeed +
                    ", dataChanged=" + currentChanged +
                    ", queueChanged=" + queueChanged +
                    '}';
        }
    }

    /**
     * The type parameter is named Music, so inside this interface it stands for whatever type
     * argument is given, not the entity class.
     */
    public interface MusicIndexPredicate<Music> {
        boolean test(Music music, int index);
    }

    public interface IndexPredicate<T> {
        boolean test(T music, int index);
    }

    /**
     * Callers pass the queued item first and the item it matched second.
     */
    public interface MusicPairConsumer<Music> {
        void accept(Music music1, Music music2);
    }
}
