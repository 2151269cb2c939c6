/*
 * Robolectric tests for the app's dialog helpers. Each test shows a dialog on a real activity,
 * takes the shown dialog from ShadowDialog.getLatestDialog, and drives its views through two
 * view-tree search helpers. The tests cover list selection, card buttons, reuse and dismissal
 * keyed by config or activity, progress dialogs with a repeated message, and tips. After each test
 * the dialog manager closes everything it still tracks. The tip test watches the activity's
 * content frame and moves the main looper's clock forward to see the tip appear and then go.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import app.progress.ProgressDialog2;
import tip.TipBuilder;
import tip.TipShower;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit makes a new instance for every test method, so each test gets its own activity,
     * created and resumed by setup().
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        // Closes whatever the manager still tracks, so a dialog left open by one test is not still
        // showing when the next one starts.
        DialogManager.dismissAll();
    }

    /**
     * Depth-first pre-order search for the first TextView whose text equals text, or null if there
     * is none. contentEquals compares against the CharSequence, so styled text matches too.
     * Buttons are TextViews, so this also finds dialog buttons by their label.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same depth-first walk as findText, but returns the first ListView it meets, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listDialogChecksTheSelectedRowAndReportsTheTappedOne() {
        ListDialogBuilder.ListConfig config = ListDialogBuilder.ListConfig.create(activity, Arrays.asList("a", "b", "c"));
        // Row 1 ("b") should come up already checked.
        config.selectedIndex = 1;
        // A one-element array lets the lambda record the tapped position; it stays -1 if the
        // listener never runs.
        final int[] picked = {-1};
        config.onItemClickListener = (parent, view, position, id) -> picked[0] = position;
        ListDialogBuilder.show(activity, config);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = findList(dialog.getWindow().getDecorView());
        // getCheckedItemPosition only reports a row in single-choice mode, so this also shows that
        // the builder set that mode.
        assertEquals(1, list.getCheckedItemPosition());

        // Taps row 2 ("c") through the adapter-view click path, which reaches the config's
        // listener with position 2.
        shadowOf(list).performItemClick(2);
        assertEquals(2, picked[0]);
        // Closing is the listener's job.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void cardButtonsRunTheirListenerOrClose() {
        DialogBuilder.CardConfig config = DialogBuilder.CardConfig.create(activity);
        config.title = "Title";
        config.positiveText = "OK";
        config.negativeText = "Cancel";
        final int[] positive = {0};
        // Counts presses of the positive button; the negative button gets no listener in this
        // config.
        config.positiveListener = (d, which) -> positive[0]++;
        DialogBuilder.show(activity, config);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View decor = dialog.getWindow().getDecorView();

        // Buttons are found by their label text anywhere in the dialog's window.
        findText(decor, "OK").performClick();
        assertEquals(1, positive[0]);
        // With a positive listener set, OK runs it and the dialog stays open.
        assertTrue(dialog.isShowing());
        findText(decor, "Cancel").performClick();
        // Cancel has no listener, and clicking it closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aShowingConfigIsReusedAndClosedByItsKeyOrItsOwner() {
        DialogBuilder.CardConfig config = DialogBuilder.CardConfig.create(activity);
        config.message = "m";
        DialogBuilder.show(activity, config);
        Dialog first = ShadowDialog.getLatestDialog();
        // Showing the same config object while it is up returns the dialog already shown, not a
        // second one.
        DialogBuilder.show(activity, config);
        assertSame(first, ShadowDialog.getLatestDialog());
        // The config object itself is the key for dismissing its dialog.
        DialogManager.dismiss(activity, config);
        assertFalse(first.isShowing());

        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        DialogBuilder.show(activity, config);
        Dialog mine = ShadowDialog.getLatestDialog();
        // The same config shown for a second activity gets its own dialog; dismissing by the first
        // activity must leave that one open.
        DialogBuilder.show(other, config);
        Dialog theirs = ShadowDialog.getLatestDialog();
        DialogManager.dismissDialogs(activity);
        assertFalse(mine.isShowing());
        assertTrue(theirs.isShowing());
    }

    @Test
    public void progressDialogWithTheSameMessageShowsOnceAndDismissAllClosesIt() {
        // Shows a progress dialog with the same message twice; the second call must give back the
        // first dialog rather than stack another.
        ProgressDialog2.showWithMessage(activity, "wait");
        Dialog first = ShadowDialog.getLatestDialog();
        ProgressDialog2.showWithMessage(activity, "wait");
        assertSame(first, ShadowDialog.getLatestDialog());
        // The message text is present in the dialog's views.
        assertNotNull(findText(first.getWindow().getDecorView(), "wait"));
        DialogManager.dismissAll();
        assertFalse(first.isShowing());
    }

    @Test
    public void tipShowsOverTheContentThenGoes() {
        // The activity's content frame is where the tip is expected to be attached.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The child count before the tip is shown is the baseline for checking that the tip is
        // later removed.
        int before = content.getChildCount();
        TipShower.show(new TipBuilder(activity).setMessage("saved"));
        // Runs the posted work that attaches the tip.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(content, "saved"));
        // Advances the main looper's clock by two seconds, long enough for the tip to be taken
        // off; the child count must return to the baseline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(before, content.getChildCount());
    }
}
