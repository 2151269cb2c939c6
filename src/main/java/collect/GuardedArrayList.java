/*
 * An ArrayList that calls the subclass hook ensureMutable before each of its overridden add,
 * remove, set, clear and bulk operations, so a subclass can refuse or prepare a change there; the
 * hook runs first, so a throw leaves the list as it was.
 */
package collect;

import java.util.ArrayList;
import java.util.Collection;

public abstract class GuardedArrayList<E> extends ArrayList<E> {
    public GuardedArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    // Called before every modification of the list
    public abstract void ensureMutable();

    public void add(int index, E element) {
        ensureMutable();
        super.add(index, element);
    }

    public boolean add(E object) {
        ensureMutable();
        return super.add(object);
    }

    public boolean addAll(int index, Collection<? extends E> collection) {
        ensureMutable();
        return super.addAll(index, collection);
    }

    public boolean addAll(Collection<? extends E> collection) {
        ensureMutable();
        return super.addAll(collection);
    }

    public void clear() {
        ensureMutable();
        super.clear();
    }

    public E remove(int index) {
        ensureMutable();
        return super.remove(index);
    }

    public boolean remove(Object object) {
        ensureMutable();
        return super.remove(object);
    }

    public boolean removeAll(Collection<?> collection) {
        ensureMutable();
        return super.removeAll(collection);
    }

    /**
     * removeRange is protected in ArrayList and is guarded too, so range removal routed through it
     * is checked like the public methods.
     */
    protected void removeRange(int fromIndex, int toIndex) {
        ensureMutable();
        super.removeRange(fromIndex, toIndex);
    }

    public boolean retainAll(Collection<?> collection) {
        ensureMutable();
        return super.retainAll(collection);
    }

    public E set(int index, E element) {
        ensureMutable();
        return super.set(index, element);
    }

}
