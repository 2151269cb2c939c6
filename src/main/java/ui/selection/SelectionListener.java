/*
 * Callback for SelectionGroup clicks; returning false vetoes a new selection.
 */
package ui.selection;

import android.view.View;

public interface SelectionListener {
    boolean onSelect(View selected, int index);
}
