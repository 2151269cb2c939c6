/*
 * Keeps the play queue as a list that can be laid out in two orders: each song's playedTimes value
 * holds its place in the plain order, and its sourceType value holds its place in the shuffled
 * order. While randomMode is on, the list itself is physically in the shuffled order; otherwise it
 * is in the plain order. Switching modes therefore either reshuffles the list or re-sorts it by
 * these numbers. The insert and set overrides keep both numberings current, while bulk
 * replacements call super.clear and super.addAll to skip that renumbering. currentIndex and
 * currentMusic track the selected song through setCurrentIndex.
 */
package app.playback;

import android.util.Log;

import com.prisario.music.entity.Music;

import util.ListUtils;
import util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class MusicQueue extends ArrayList<Music> {
    /**
     * Sorts by the plain-order number stored in playedTimes, falling back to id and then title
     * when those tie, so songs with equal numbers still get a fixed order.
     */
    private final Comparator<Music> orderComparator = new Comparator<Music>() {
        @Override
        public int compare(Music o1, Music o2) {
            int result = o1.getPlayedTimes() - o2.getPlayedTimes();
            if (result == 0)
                result = o1.getId() - o2.getId();
            if (result == 0) {
                result = o1.getTitle().compareTo(o2.getTitle());
            }
            return result;
        }
    };

    /**
     * Uses the same tie-breaks as orderComparator, but its first key is the shuffled-order number
     * kept in sourceType.
     */
    private final Comparator<Music> randomComparator = new Comparator<Music>() {
        @Override
        public int compare(Music o1, Music o2) {
            int result = o1.getSourceType() - o2.getSourceType();
            if (result == 0)
                result = o1.getId() - o2.getId();
            if (result == 0) {
                result = o1.getTitle().compareTo(o2.getTitle());
            }
            return result;
        }
    };

    private boolean randomMode;
    /**
     * orderIndex and randomIndex hold the last number handed out in each order; add and addAll
     * continue from them, and clear resets both to 0 so numbering restarts at 1.
     */
    private int orderIndex;
    private int randomIndex;
    private int currentIndex;
    private Music currentMusic;
    private final Random random = new Random();

    public int getCurrentIndex() {
        return currentIndex;
    }

    public Music getCurrentMusic() {
        return currentMusic;
    }

    /**
     * Any index outside 0..size-1 falls back to 0, so index 7 on a 5-song queue selects the first
     * song; an empty queue clears the selection.
     */
    public void setCurrentIndex(int index) {
        int size = size();
        if (size == 0) {
            currentIndex = 0;
            currentMusic = null;
        } else {
            if (index < 0 || index >= size) index = 0;
            currentIndex = index;
            currentMusic = get(index);
        }
    }

    public void setRandomMode(boolean randomMode) {
        // Returns early when the mode is unchanged, so a redundant call does not reshuffle or
        // re-sort the list.
        if (this.randomMode == randomMode) return;
        this.randomMode = randomMode;
        int size = size();
        if (size == 0) return;

        // 排序列表
        if (randomMode) {
            // 随机模式
            List<Music> list = new ArrayList<>(this);
            if (currentIndex < 0 || currentIndex >= size) {
                shuffleTail(list, 0);
            } else {
                // Moving the current song to the front and shuffling only the rest keeps it as the
                // first song of the new shuffled order.
                Collections.swap(list, 0, currentIndex);
                shuffleTail(list, 1);
            }
            // super.clear and super.addAll bypass the overrides, which would reset and renumber
            // both orders; only sourceType is renumbered here, 1..n by the new positions.
            super.clear();
            super.addAll(list);
            randomIndex = 0;
            for (Music music : this) {
                music.setSourceType(++randomIndex);
            }
            setCurrentIndex(0);
        } else {
            // 播放顺序排序
            Music music = currentMusic;
            // Falls back to the first song so the lookup below has something to search for.
            if (music == null) music = get(0);
            Collections.sort(this, orderComparator);
            if (music == null) return;

            // Finds the song by identity after sorting; if it is not found, currentIndex and
            // currentMusic keep their old values.
            for (int i = 0; i < size; i++) {
                if (music == get(i)) {
                    currentIndex = i;
                    currentMusic = music;
                    return;
                }
            }
        }
    }

    // 设置播放列表
    // shuffle 为 true 时重新生成顺序（randomMode 下在内部打乱播放列表数据），false 时按歌曲已有的顺序值排序外部数据
    // playPosition 播放位置（越界时从第一首开始）
    // 返回播放列表内容是否改变
    public boolean setSource(List<Music> newSource, int playPosition, boolean shuffle) {
        // In random mode the list is physically shuffled, so a copy sorted into plain order is
        // what gets compared with newSource.
        List<Music> oldSource = this;
        if (randomMode) {
            oldSource = new ArrayList<>(this);
            Collections.sort(oldSource, orderComparator);
        }
        boolean changed = !ListUtils.isSameList(oldSource, newSource);
        int playIndex = 0;
        if (shuffle) {
            if (!randomMode) {
                // 同播放列表顺序一样，直接用外部顺序
                if (newSource == this) newSource = new ArrayList<>(this);
                // The overridden clear and addAll reset the counters and number each song 1..n in
                // both orders following newSource; songs A, B, C get 1, 2, 3 as both playedTimes
                // and sourceType.
                clear();
                addAll(newSource);
                setCurrentIndex(playPosition);
                return changed;
            } else {
                if (newSource == this) newSource = new ArrayList<>(this);
                // The given order becomes the plain order: each song's playedTimes becomes its
                // 1-based position.
                orderIndex = 0;
                for (Music music : newSource) {
                    music.setPlayedTimes(++orderIndex);
                }// 修改原数据的播放顺序
                // 随机播放
                int startIndex = 0;
                // A valid playPosition puts that song first and shuffles the rest, and playIndex
                // stays 0 so it becomes current; otherwise the whole list is shuffled and
                // whichever song lands first is current.
                if (playPosition >= 0 && playPosition < newSource.size()) {
                    Collections.swap(newSource, startIndex, playPosition);
                    shuffleTail(newSource, startIndex + 1);
                } else shuffleTail(newSource, startIndex);
                randomIndex = 0;
                for (Music music : newSource) {
                    music.setSourceType(++randomIndex);
                }// 修改原数据的随机顺序
                super.clear();
                super.addAll(newSource);
            }
        } else { // 原有顺序播放
            // Keeps the songs' existing numbers and sorts newSource in place by the comparator for
            // the current mode, so the caller's list is reordered too. The song at playPosition is
            // remembered first and found again by identity; if playPosition is invalid or the song
            // is not found, playIndex stays 0.
            Music music = null;
            if (!ListUtils.isIndexInvalid(newSource, playPosition))
                music = newSource.get(playPosition);
            if (randomMode) {
                if (Logger.DEBUG) {
                    Log.e("DoubleModelList", "setSource : mRandomComparator");
                }
                Collections.sort(newSource, randomComparator);
            } else {
                if (Logger.DEBUG) {
                    Log.e("DoubleModelList", "setSource : mOrderComparator");
                }
                Collections.sort(newSource, orderComparator);
            }
            // 修改原总数据的顺序
            super.clear();
            super.addAll(newSource);
            if (music != null) {
                for (int index = 0; index < size(); index++) {
                    if (music == get(index)) {
                        playIndex = index;
                        break;
                    }
                }
            }
        }
        this.setCurrentIndex(playIndex);
        return changed;
    }

    /**
     * Shuffles list from offset onward through subList views, which write through to list. The
     * tail is split at mid = len / 2, each half is shuffled on its own, then the tail is rotated
     * by mid so the element at i moves to (i + mid) mod len; with len 4 and mid 2 the two halves
     * swap places. Nothing happens when offset is out of range or fewer than two songs follow it.
     */
    private static void shuffleTail(List<Music> list, int offset) {
        int size = list.size();
        if (offset < 0 || offset >= size) return;
        List<Music> sublist = list.subList(offset, size);
        int len = sublist.size();
        if (len < 2) return;
        int mid = len / 2;
        Collections.shuffle(sublist.subList(0, mid));
        Collections.shuffle(sublist.subList(mid, len));
        Collections.rotate(sublist, mid);
    }

    public void setRandomSource(List<Music> source) {
        // Copying is needed because super.clear below empties this list before the songs are added
        // back.
        if (source == this) source = new ArrayList<>(this);
        // Sets the flag directly instead of through setRandomMode, so no extra shuffle or sort
        // runs; source is then numbered 1..n in plain order as given.
        randomMode = true;
        orderIndex = 0;
        for (Music music : source) {
            music.setPlayedTimes(++orderIndex);
        }
        int size = source.size();
        Music currentMusic = getCurrentMusic();
        // indexOf relies on Music equality rather than identity, and the result is -1 when there
        // is no current song or it is absent.
        int index = currentMusic != null ? source.indexOf(currentMusic) : -1;
        // 随机播放
        if (index >= 0 && size > 1) {
            Collections.swap(source, 0, index);
            shuffleTail(source, 1);
            // current will not be played first
            Collections.swap(source, 0, random.nextInt(size - 1) + 1);
        } else {
            shuffleTail(source, 0);
        }
        randomIndex = 0;
        for (Music music : source) {
            music.setSourceType(++randomIndex);
        }

        super.clear();
        super.addAll(source);
        setCurrentIndex(0);
    }

    @Override
    public boolean add(Music music) {
        // Appended songs get the next number in both orders, so they sort after every existing
        // song in either mode.
        music.setPlayedTimes(++orderIndex);
        music.setSourceType(++randomIndex);
        return super.add(music);
    }

    @Override
    public boolean addAll(Collection<? extends Music> c) {
        for (Music music : c) {
            music.setPlayedTimes(++orderIndex);
            music.setSourceType(++randomIndex);
        }
        return super.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends Music> c) {
        // Returns false with no renumbering when nothing was added, as with an empty c.
        boolean result = super.addAll(index, c);
        if (!result) return false;
        // Songs are renumbered 1..n by position in the order for the current mode, while the new
        // songs take the next numbers at the end of the other order. In plain mode, A(1) and B(2)
        // with X inserted at 1 become A(1), X(2), B(3).
        if (randomMode) {
            for (Music music : c) {
                music.setPlayedTimes(++orderIndex);
            }
            randomIndex = 0;
            for (Music music : this) {
                music.setSourceType(++randomIndex);
            }
        } else {
            for (Music music : c) {
                music.setSourceType(++randomIndex);
            }
            orderIndex = 0;
            for (Music music : this) {
                music.setPlayedTimes(++orderIndex);
            }
        }
        return true;
    }

    @Override
    public void add(int index, Music element) {
        super.add(index, element);
        // Follows the same numbering rule as addAll(int, Collection), applied to a single song.
        if (randomMode) {
            element.setPlayedTimes(++orderIndex);
            randomIndex = 0;
            for (Music music : this) {
                music.setSourceType(++randomIndex);
            }
        } else {
            element.setSourceType(++randomIndex);
            orderIndex = 0;
            for (Music music : this) {
                music.setPlayedTimes(++orderIndex);
            }
        }
    }

    @Override
    public void clear() {
        super.clear();
        orderIndex = randomIndex = 0;
    }

    @Override
    public Music set(int index, Music element) {
        // The new song takes over the replaced song's number in the order that matches the
        // physical layout, so re-sorting keeps it in that slot; its number in the other order is
        // left as it was.
        Music old = super.set(index, element);
        if (randomMode) {
            element.setSourceType(old.getSourceType());
        } else {
            element.setPlayedTimes(old.getPlayedTimes());
        }
        return old;
    }
}
