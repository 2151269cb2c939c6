/*
 * Two-item popup for the lock screen activity: the first item opens the lock dialog, and the
 * second passes AdHelper.showOpenAd a runnable that shuts down the app's services.
 */
package menu;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.LockActivity;

import app.dialog.AppInitializer;
import app.ui.util.AdHelper;
import lockscreen.LockScreenController;
import popup.BasePopupMenu;
import popup.PopupItem;

import java.util.ArrayList;
import java.util.List;

public class LockMenu extends BasePopupMenu<LockActivity> {
    public LockMenu(LockActivity activity) {
        super(activity, true);
    }

    @Override
    protected List<PopupItem> createItems() {
        List<PopupItem> list = new ArrayList<>(2);
        list.add(PopupItem.of(R.string.lock_dialog_title));
        list.add(PopupItem.of(R.string.adv_quit));
        return list;
    }

    @Override
    protected void onItemClick(PopupItem popupItem) {
        // The popup is dismissed before either action starts.
        dismiss();
        int id = popupItem.getId();
        if (id == R.string.lock_dialog_title) {
            LockScreenController.showLockDialog(activity);
        } else if (id == R.string.adv_quit) {
            AdHelper.showOpenAd(activity, new Runnable() {
                @Override
                public void run() {
                    new AppInitializer().shutdownServices();
                }
            });
        }
    }
}
