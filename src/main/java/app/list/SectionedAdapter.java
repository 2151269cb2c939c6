/*
 * Maps RecyclerView's flat positions onto sections, each taking one header position followed by
 * its items. Subclasses supply the counts and the binding. resolvePosition and getItemCount derive
 * their results from those counts and memoize them in one SparseArray, so clearCache or refresh
 * must be called whenever any count changes, or stale positions are used. View type 1 is a header
 * and 2 is an item, and both bind overloads dispatch on it.
 */
package app.list;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class SectionedAdapter<VH extends
        RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private final SparseArray<int[]> cache = new SparseArray<>();

    protected void clearCache() {
        cache.clear();
    }

    /**
     * Returns {section, item index}, with item index -1 for a header. With section counts 2, 0 and
     * 3, offset becomes 3 after section 0 and 4 after the empty section 1. Position 4 then equals
     * the offset, so section 2's header is returned.
     */
    protected int[] resolvePosition(int position) {
        int[] cached = cache.get(position);
        if (cached == null) {
            cached = new int[2];
            int sectionCount = getSectionCount();
            int offset = 0;
            for (int section = 0; section < sectionCount; section++) {
                if (position == offset) {
                    cached[0] = section;
                    cached[1] = -1;
                    break;
                }
                int itemCount = getSectionItemCount(section);
                int itemOffset = position - offset - 1;
                if (itemOffset < itemCount) {
                    cached[0] = section;
                    cached[1] = itemOffset;
                    break;
                }
                offset += itemCount + 1;
            }
            cache.put(position, cached);
            return cached;
        }
        return cached;
    }

    /**
     * Counts the header and items of every section before sectionIndex. With the counts 2, 0 and
     * 3, section 2 starts at 3 + 1 = 4.
     */
    protected int getFlatPosition(int sectionIndex) {
        int flatPosition = 0;
        int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            if (section < sectionIndex) {
                flatPosition += getSectionItemCount(section) + 1;
            }
        }
        return flatPosition;
    }

    public abstract int getSectionItemCount(int section);

    public abstract int getSectionCount();

    public abstract void bindItem(VH holder, int section, int itemIndex, List<Object> payloads);

    @Override
    public int getItemCount() {
        // The total is cached under key -10, which no adapter position uses because positions are
        // never negative.
        int[] totalCount = cache.get(-10);
        if (totalCount == null) {
            totalCount = new int[2];
            int sectionCount = getSectionCount();
            int total = 0;
            for (int section = 0; section < sectionCount; section++) {
                total += getSectionItemCount(section);
            }
            // For counts 2, 0 and 3 this gives 3 headers plus 5 items, which is 8 positions.
            totalCount[0] = sectionCount + total;
            cache.put(-10, totalCount);
        }
        return totalCount[0];
    }

    @Override
    public int getItemViewType(int position) {
        return resolvePosition(position)[1] == -1 ? 1 : 2;
    }

    public abstract void bindHeader(VH header, int section, List<Object> payloads);

    public abstract VH createItemViewHolder(ViewGroup parent);

    public abstract VH createHeaderViewHolder(ViewGroup parent);

    public void refresh() {
        clearCache();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int[] resolved = resolvePosition(position);
        if (holder.getItemViewType() == 1) {
            bindHeader(holder, resolved[0], null);
        } else {
            bindItem(holder, resolved[0], resolved[1], null);
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        int[] resolved = resolvePosition(position);
        if (holder.getItemViewType() == 1) {
            bindHeader(holder, resolved[0], payloads);
        } else {
            bindItem(holder, resolved[0], resolved[1], payloads);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 1 ? createHeaderViewHolder(parent) : createItemViewHolder(parent);
    }
}
