/*
 * Builds a small tree with matching tags at two depths and checks the item order, that clicks keep
 * exactly one item selected, and that replacing the list unhooks the old views.
 */
package ui.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** selectByTag walks the view tree with ViewUtils.traverse and keeps one tagged view selected. */
@RunWith(RobolectricTestRunner.class)
public class SelectionGroupTest {

    @Test
    public void tagsAreFoundAtAnyDepthAndOneStaysSelected() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout root = new LinearLayout(context);
        View first = new View(context);
        first.setTag("alignButton");
        FrameLayout nested = new FrameLayout(context);
        View second = new View(context);
        second.setTag("alignButton");
        nested.addView(second);
        View other = new View(context);
        other.setTag("typefaceButton");
        root.addView(first);
        root.addView(nested);
        root.addView(other);

        SelectionGroup group = new SelectionGroup();
        group.selectByTag(root, "alignButton");
        assertEquals(2, group.getItems().size());
        // Items come in traversal order: first, a direct child, is index 0, second, inside the
        // FrameLayout, is index 1, and the typefaceButton view is left out.
        assertEquals(1, group.indexOf(second));

        second.performClick();
        assertEquals(1, group.getSelectedIndex());
        // A click on first moves the selection away from second, so second must lose its selected
        // state.
        first.performClick();
        assertTrue(first.isSelected());
        assertFalse(second.isSelected());

        // A new item list takes the group's click listener off the old views.
        group.selectByTag(root, "typefaceButton");
        second.performClick();
        // second is not in the new typefaceButton list, so indexOf gives -1 and the click before
        // it must not have added it back.
        assertEquals(-1, group.indexOf(second));
        assertFalse(second.hasOnClickListeners());
    }
}
