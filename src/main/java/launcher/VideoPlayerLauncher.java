package launcher;

import android.app.Activity;

import com.prisario.mediaplayer.reflect.VideoPlayOpener;

/** Opens the full-screen video player from the video home screen, on the current task. */
public class VideoPlayerLauncher {

    public static void launch(Activity activity) {
        new VideoPlayOpener().openVideoPlayActivity(activity, false, true);
    }
}
