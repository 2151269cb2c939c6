package opener;

import android.content.Context;

/** Opens the video player screen. */
public interface PlayOpener {

    /**
     * newTask starts the screen in a task of its own; primaryScreen opens it as the main player
     * (playing at once).
     */
    void openVideoPlayActivity(Context context, boolean newTask, boolean primaryScreen);
}
