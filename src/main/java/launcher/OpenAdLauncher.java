package launcher;

import android.app.Activity;

import adgroup.AppOpenCallback;
import adparams.OpenAdParams;
import app.ads.AdManager;

/**
 * Shows the app-open ad before an action (quitting from the side menu or the lock screen) and
 * runs the action once the ad group has answered, whether or not an ad showed.
 */
public class OpenAdLauncher {

    public static void launch(final Activity activity, final OpenAdParams params) {
        AdManager.getInstance().showAppOpenAd(activity, new AppOpenCallback() {
            @Override
            public void onShowResult(boolean shown) {
                Runnable callback = params.getCallback();
                if (callback != null) {
                    activity.runOnUiThread(callback);
                }
            }
        });
    }
}
