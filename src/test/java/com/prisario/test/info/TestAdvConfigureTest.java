/*
 * Checks that TestAdvConfigure copies an AdConfig, writes it out as JSON and reads it back into a
 * second instance with the same values.
 */
package com.prisario.test.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ads.AdConfig;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestAdvConfigureTest {

    /** The ad config snapshot keeps its values and flattened flags through its JSON form. */
    @Test
    public void snapshotOfAdConfigRoundTripsThroughJson() throws Exception {
        TestAdvConfigure snapshot = new TestAdvConfigure();
        // Sets flag 3 to true and turns ads off; the flattened lists below hold such flags as
        // index-value strings.
        snapshot.setAdvConfigure(new AdConfig().putFlag(3, true).setShowAds(false));

        TestAdvConfigure parsed = new TestAdvConfigure();
        parsed.parseJsonObject(new JSONObject(snapshot.toJsonObject().toString()));

        // The second entry, 6-false, was never set by the test, yet it survives the round trip
        // beside flag 3.
        assertEquals(Arrays.asList("3-true", "6-false"), parsed.getClassifyEnable());
        assertEquals(Arrays.asList("2-false"), parsed.getClassifyFirstEnable());
        assertTrue(parsed.getClassifyMaxCount().isEmpty());
        assertEquals(false, parsed.isEnable());
        // Neither of these two values is set by the test; the asserts pin the values that come
        // back from the JSON.
        assertEquals(500, parsed.getAdLoadIntervalTime());
        assertEquals(40000L, parsed.getAppOpenAdTime());
    }
}
