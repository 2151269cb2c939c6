/*
 * Defines the contract a pager uses to obtain pages. Subclasses supply the page count and create,
 * destroy and match page objects, while the base supplies no-op update hooks, no saved state and
 * change notification. notifyDataSetChanged first calls the single observer installed through
 * setDataSetObserver, then the internal observable.
 */
package com.prisario.music.view.viewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class BasePagerAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    private DataSetObserver dataSetObserver;

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    /**
     * Both markers are negative, so they can't be mistaken for a page index, which counts up from
     * 0. The default getItemPosition returns POSITION_UNCHANGED, so pages keep their places unless
     * a subclass overrides it.
     */
    public static final int POSITION_UNCHANGED = -1;

    public static final int POSITION_NONE = -2;

    @Deprecated
    public void startUpdate(View container) {
    }

    /**
     * Each ViewGroup overload forwards to its deprecated View overload, so a subclass that
     * overrides either form still gets called.
     */
    public void startUpdate(ViewGroup container) {
        startUpdate((View) container);
    }

    @Deprecated
    public void setPrimaryItem(View container, int position, Object object) {
    }

    public void setPrimaryItem(ViewGroup container, int position,
            Object object) {
        setPrimaryItem((View) container, position, object);
    }

    @Deprecated
    public void finishUpdate(View container) {
    }

    public void finishUpdate(ViewGroup container) {
        finishUpdate((View) container);
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public Parcelable saveState() {
        return null;
    }

    public float getPageWidth(int position) {
        return 1.f;
    }

    public void notifyDataSetChanged() {
        // setDataSetObserver takes the same lock, so the observer can't be swapped in the middle
        // of a call. The observable is notified only after the lock is released.
        synchronized (this) {
            if (dataSetObserver != null) {
                dataSetObserver.onChanged();
            }
        }
        observable.notifyChanged();
    }

    void setDataSetObserver(DataSetObserver observer) {
        synchronized (this) {
            dataSetObserver = observer;
        }
    }
}
