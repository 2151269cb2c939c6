package dialog;

import android.app.Activity;

import app.player.AudioController;
import app.ui.util.ConfigFactory;
import audio.mediaplayer.ipod.musicplayer.R;
import util.AppContext;

/**
 * Once the sleep timer has ended, or the video list closes with nothing playing, asks on the
 * activity in front whether to exit the player.
 */
public class SleepDialogHelper {

    public void show() {
        final Activity activity = AppContext.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogBuilder.CardConfig config = ConfigFactory.createCardOptions(activity);
        config.title = activity.getString(R.string.sleep_close);
        config.message = activity.getString(R.string.sleep_end_exit);
        config.negativeText = activity.getString(R.string.cancel);
        config.positiveText = activity.getString(R.string.exit);
        config.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            AudioController.getInstance().stopPlaybackAndExit();
        };
        DialogBuilder.show(activity, config);
    }
}
