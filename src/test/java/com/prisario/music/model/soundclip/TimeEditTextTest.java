/*
 * Checks that TimeEditText parses typed text on finishInput, keeps the value between its min and
 * max, rewrites the field as mm:ss.t and reports each result to its listener.
 */
package com.prisario.music.model.soundclip;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeEditTextTest {

    @Test
    public void typedTimeIsReadKeptInRangeAndWrittenBack() {
        TimeEditText edit = new TimeEditText(RuntimeEnvironment.getApplication(), null);
        List<Integer> times = new ArrayList<>();
        edit.setOnInputTimeChangedListener((view, tag, time) -> times.add(time));
        edit.setMinTime(1000);
        edit.setMaxTime(90000);

        edit.setText("1:23.4");
        edit.finishInput();
        assertEquals("01:23.4", edit.getText().toString());
        edit.setText("200");
        edit.finishInput();
        assertEquals("01:30.0", edit.getText().toString());
        edit.setText("abc");
        edit.finishInput();
        // 1:23.4 becomes 83400 ms. "200" lands above the 90000 max and is clamped, matching the
        // 01:30.0 shown earlier. Text that cannot be read yields the 1000 minimum.
        assertEquals("[83400, 90000, 1000]", times.toString());
    }
}
