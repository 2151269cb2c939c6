/*
 * Sorts three playlists with MusicSetSorter.create(1) after storing a sort style under
 * "playlist_sort" and a reverse flag under "playlist_sort_reverse" in MusicPreferences. Each
 * sortedBy call sorts the same list in place, so the order from one call is the input to the next.
 */
package sort.playlist;

import static org.junit.Assert.assertEquals;

import app.sort.MusicSetSorter;
import app.ui.util.MusicPreferences;

import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistSorterTest {

    private List<MusicSet> playlists;

    @Before
    public void setUp() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        // The third constructor argument is the song count: rock 5, Jazz 9, blues 5. Dates are
        // 300, 100, 200 and sort positions 2, 0, 1.
        MusicSet rock = new MusicSet(2, "rock", 5);
        rock.setDate(300);
        rock.setSort(2);
        MusicSet jazz = new MusicSet(3, "Jazz", 9);
        jazz.setDate(100);
        jazz.setSort(0);
        MusicSet blues = new MusicSet(4, "blues", 5);
        blues.setDate(200);
        blues.setSort(1);
        playlists = new ArrayList<>(Arrays.asList(rock, jazz, blues));
    }

    private List<String> sortedBy(String style, boolean reverse) {
        MusicPreferences.getInstance().putString("playlist_sort", style);
        MusicPreferences.getInstance().putBoolean("playlist_sort_reverse", reverse);
        MusicSetSorter.create(1).sort(playlists);
        List<String> names = new ArrayList<>();
        for (MusicSet set : playlists) {
            names.add(set.getName());
        }
        return names;
    }

    @Test
    public void playlistsSortByTheChosenPreference() {
        // Name order ignores case, so Jazz sits between blues and rock.
        assertEquals(Arrays.asList("blues", "Jazz", "rock"), sortedBy("name", false));
        assertEquals(Arrays.asList("rock", "Jazz", "blues"), sortedBy("name", true));
        // More songs first; equal counts fall back to name order.
        assertEquals(Arrays.asList("Jazz", "blues", "rock"), sortedBy("amount", false));
        // Newest date first: rock 300, blues 200, Jazz 100.
        assertEquals(Arrays.asList("rock", "blues", "Jazz"), sortedBy("date", false));
        // The default style follows the stored sort position: Jazz 0, blues 1, rock 2.
        assertEquals(Arrays.asList("Jazz", "blues", "rock"), sortedBy("default", false));
    }
}
