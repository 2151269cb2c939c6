package util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Null-safe list helpers. A {@link Filter} answers true for the items it filters out: the
 * filter, removeIf and move methods take those items out of the list.
 */
public class ListUtils {

    /** Tells whether an item is to be filtered out. */
    public interface Filter<E> {
        boolean accept(E item);
    }

    /** Maps an item to a value, such as its section key. */
    public interface SectionKeyProvider<E, R> {
        R provide(E item);
    }

    public static int size(Collection<?> list) {
        return list == null ? 0 : list.size();
    }

    public static int getSize(Collection<?> list) {
        return size(list);
    }

    public static boolean isEmpty(Collection<?> list) {
        return size(list) == 0;
    }

    /** True when index is no valid position of list (a null list has none). */
    public static boolean isOutOfBounds(List<?> list, int index) {
        return index < 0 || index >= size(list);
    }

    public static boolean isOutOfRange(List<?> list, int index) {
        return isOutOfBounds(list, index);
    }

    public static boolean isIndexInvalid(List<?> list, int index) {
        return isOutOfBounds(list, index);
    }

    /** True when both lists hold equal items in the same order; null equals an empty list. */
    public static boolean isSameList(List<?> a, List<?> b) {
        if (size(a) != size(b)) return false;
        for (int i = 0; i < size(a); i++) {
            if (!Objects.equals(a.get(i), b.get(i))) return false;
        }
        return true;
    }

    @SafeVarargs
    public static <E> List<E> asList(E... items) {
        List<E> list = new ArrayList<>(items.length);
        for (E item : items) list.add(item);
        return list;
    }

    public static <E> List<E> singletonList(E item) {
        List<E> list = new ArrayList<>(1);
        list.add(item);
        return list;
    }

    public static <E> List<E> copyList(Collection<? extends E> list) {
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public static <E, R> List<R> map(Collection<? extends E> list, SectionKeyProvider<? super E, ? extends R> provider) {
        List<R> result = new ArrayList<>(size(list));
        if (list != null) {
            for (E item : list) result.add(provider.provide(item));
        }
        return result;
    }

    /** Removes the items that filter answers true for; returns how many were removed. */
    public static <E> int removeIf(Collection<E> list, Filter<? super E> filter) {
        return moveIf(list, null, filter);
    }

    /** Moves the items that filter answers true for from list to target (in order); returns the count. */
    public static <E> int moveIf(Collection<E> list, Collection<? super E> target, Filter<? super E> filter) {
        if (list == null) return 0;
        int count = 0;
        for (Iterator<E> it = list.iterator(); it.hasNext(); ) {
            E item = it.next();
            if (filter.accept(item)) {
                it.remove();
                if (target != null) target.add(item);
                count++;
            }
        }
        return count;
    }

    public static <E> int filterInto(Collection<E> list, Collection<? super E> removed, Filter<? super E> filter) {
        return moveIf(list, removed, filter);
    }

    public static <E> void filter(Collection<E> list, Filter<? super E> filter) {
        removeIf(list, filter);
    }

    public static <E> int filterAndCount(Collection<E> list, Filter<? super E> filter) {
        return removeIf(list, filter);
    }

    /** Removes the entries of map that filter answers true for. */
    public static <K, V> int filterEntries(Map<K, V> map, Filter<? super Map.Entry<K, V>> filter) {
        return map == null ? 0 : removeIf(map.entrySet(), filter);
    }
}
