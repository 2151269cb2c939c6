/*
 * Checks that tapping a PreferenceItemView flips its selected state, writes the new value to
 * MusicPreferences under a key named after its view id, and passes each value to the change
 * listener.
 */
package com.prisario.music.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ui.util.MusicPreferences;
import audio.mediaplayer.ipod.musicplayer.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class PreferenceItemViewTest {

    @Test
    public void tapTogglesTheSettingStoredUnderItsIdAndTellsTheListener() {
        // Initialises AppContext with the test application before MusicPreferences is used.
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        PreferenceItemView item = new PreferenceItemView(RuntimeEnvironment.getApplication(), null);
        item.setId(R.id.preference_lock_screen);
        item.setDefaultValue(true);
        List<Boolean> heard = new ArrayList<>();
        item.setOnPreferenceChangedListener((view, checked) -> heard.add(checked));

        item.performClick();
        assertFalse(item.isSelected());
        // Each getBoolean is given the default opposite to the expected value, so the assert only
        // passes if a value was actually written. The item starts true, and the first tap stores
        // false.
        assertFalse(MusicPreferences.getInstance().getBoolean("preference_lock_screen", true));
        item.performClick();
        assertTrue(MusicPreferences.getInstance().getBoolean("preference_lock_screen", false));
        assertEquals("[false, true]", heard.toString());
    }
}
