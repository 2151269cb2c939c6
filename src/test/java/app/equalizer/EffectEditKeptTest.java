/*
 * Robolectric tests of the equalizer screens. The first two tests reset the database, take a
 * helper from EqualizerOnPlayingSongTest.freshHelper, change effects, then read the result from a
 * second helper or from the effect picker dialog. The last two start ActivityEffectGroup with the
 * app state ready and check the add-custom link and the list's scroll offset.
 */
package app.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.effect.EqualizerController;
import app.database.MusicDatabase;
import app.playback.EqualizerOnPlayingSongTest;
import app.scan.MusicPlayJobTest;

import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.EffectGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import audio.mediaplayer.ipod.musicplayer.R;
import util.AppContext;

/** An edit of the effects goes into the custom group (id 1) and is read back at the next start. */
@RunWith(RobolectricTestRunner.class)
public class EffectEditKeptTest {

    @Test
    public void customGroupIsSavedAndReloaded() throws Exception {
        // AppContext has to hold the application before the database singleton is cleared and
        // opened again.
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        MusicPlayJobTest.reset(MusicDatabase.class, "instance");
        EqualizerDataHelper helper = EqualizerOnPlayingSongTest.freshHelper();
        // Effect 4 is the one whose gains are later expected to equal presetPureVoice.
        helper.applyEqualizerEffect(MusicDatabase.getInstance().getEffect(4));
        helper.setReverbPreset(2);
        // The custom group is written a second later, off the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(300);

        // A new helper has to read the group from the database, not from the first helper's
        // memory.
        helper = EqualizerOnPlayingSongTest.freshHelper();
        EffectGroup group = helper.getCurrentGroup();
        assertEquals(1, group.getId());
        assertTrue(helper.isEffectGroupEnabled());
        assertEquals(2, group.getReverbIndex());
        assertArrayEquals(EqualizerController.presetPureVoice, group.getEqualizer().getGains(), 0f);
    }

    @Test
    public void firstEffectPickedAfterABandEditIsApplied() throws Exception {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        MusicPlayJobTest.reset(MusicDatabase.class, "instance");
        EqualizerDataHelper helper = EqualizerOnPlayingSongTest.freshHelper();
        // A moved band makes the effect "User defined", which no saved effect is named.
        helper.setBandGain(RuntimeEnvironment.getApplication(), 2, 3f);
        // A plain resumed activity hosts the picker dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EqualizerDialogs.showEffectPicker(activity);
        // The card is the first child of the dialog's content view; its list is found by type,
        // with no id to look up.
        ViewGroup card = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < card.getChildCount(); i++) {
            if (card.getChildAt(i) instanceof ListView) {
                // Row 0 is the saved "Custom" effect.
                shadowOf((ListView) card.getChildAt(i)).performItemClick(0);
            }
        }
        // Picking row 0 after a band edit must apply its presetCustom gains, not keep the
        // user-defined ones.
        assertArrayEquals(EqualizerController.presetCustom, helper.getEqualizerEffect().getGains(), 0f);
    }

    @Test
    public void addCustomOpensTheEqualizerOffline() {
        // The app state is marked ready before the screen starts; a null active network makes the
        // device look offline.
        AppContext.getAppState().setReady(true);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityEffectGroup screen = Robolectric.buildActivity(ActivityEffectGroup.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.effect_group_recycle_view);
        // Measure and layout create the list's children, so add_custom exists to be found and
        // clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewById(R.id.add_custom).performClick();
        // The equalizer is the next activity started, even with no network.
        assertEquals(ActivityEqualizer.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scrollOffsetPastTheHeaderIsTheDistanceScrolled() {
        AppContext.getAppState().setReady(true);
        ActivityEffectGroup screen = Robolectric.buildActivity(ActivityEffectGroup.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.effect_group_recycle_view);
        // The screen starts scrolled to the current group; a short list from the top has room to
        // scroll past the header (position 0), which is taller than the preset cells.
        list.scrollToPosition(0);
        // An exact 1080 by 400 size keeps the list shorter than its content, so scrollBy can
        // really move 400 px.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        // A one-element array lets the anonymous listener add up every dy it is told.
        int[] scrolled = {0};
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrolled[0] += dy;
            }
        });
        list.scrollBy(0, 400);
        // The first visible child is past position 0, so the offset must account for the header
        // scrolled out of view.
        assertTrue(list.getChildAdapterPosition(list.getChildAt(0)) > 0);
        // The offset the list computes must equal the pixels it reported scrolling.
        assertEquals(scrolled[0], list.computeVerticalScrollOffset());
    }
}
