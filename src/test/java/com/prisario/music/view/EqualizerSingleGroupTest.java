/*
 * Inflates the portrait player-menu layout, takes its sleep group and installs a listener whose
 * onOptionPreSelect returns true only for index 5. Tapping index 1 and then index 5 shows two
 * things. A child whose pre-select returns true is neither selected nor passed to onSingleSelect,
 * and the earlier selection stays in place.
 */
package com.prisario.music.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import audio.mediaplayer.ipod.musicplayer.R;

/** The video player's sleep group: the custom-time option opens a dialog instead of being selected. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerSingleGroupTest {

    @Test
    public void listenerTakingThePreSelectKeepsTheSelectionAndReportsNothing() {
        // The LinearLayout is passed only as a parent for layout params; attachToRoot false keeps
        // the inflated root unattached.
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.video_layout_player_menu_protrait, new LinearLayout(RuntimeEnvironment.getApplication()), false);
        EqualizerSingleGroup group = root.findViewById(R.id.player_sleep_group);
        List<Integer> selected = new ArrayList<>();
        group.setOnSingleSelectListener(new EqualizerSingleGroup.OnSingleSelectListener() {
            @Override
            public void onSingleSelect(ViewGroup parent, View child, int index) {
                selected.add(index);
            }

            @Override
            public boolean onOptionPreSelect(ViewGroup parent, View child, int index) {
                return index == 5;
            }
        });
        View tenMinutes = group.getChildAt(1);
        View custom = group.getChildAt(5);

        tenMinutes.performClick();
        custom.performClick();

        // Only the ten-minute tap reached onSingleSelect; the custom option's tap was taken by the
        // pre-select.
        assertEquals(List.of(1), selected);
        assertTrue(tenMinutes.isSelected());
        assertFalse(custom.isSelected());
    }
}
