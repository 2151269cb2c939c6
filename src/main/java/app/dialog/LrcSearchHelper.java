/*
 * Static entry points for lyrics: creating an LrcResult and starting ActivityLrcNetSearch for a
 * given song with a starting search query.
 */
package app.dialog;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import lrc.LrcResult;

public class LrcSearchHelper {

    public static LrcResult<String> createLrcResult(String title, String artist, long duration) {
        return new LrcResult<>();
    }

    public static void openLrcSearch(BaseActivity activity, Music music, String query) {
        ActivityLrcNetSearch.start(activity, music, query);
    }
}
