/*
 * Callback receiving the new selection count after each change.
 */
package adapter;

public interface SelectionListener {
    void onSelectionCountChanged(int count);
}
