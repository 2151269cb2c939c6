package launcher;

import android.app.Activity;

import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import opener.PlayOpener;

/** Opens the full-screen video player from the video home screen, on the current task. */
public class VideoPlayerLauncher {

    public static void launch(Activity activity) {
        PlayOpener opener = new VideoPlayOpener();
        opener.openVideoPlayActivity(activity, false, true);
    }
}
