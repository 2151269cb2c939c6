/*
 * Dialog for choosing list or grid view for one screen, stored in MusicPreferences under
 * settingKey. The current mode is shown checked, and a new choice is stored and reported to the
 * host activity.
 */
package menu;

import audio.mediaplayer.ipod.musicplayer.R;

import app.ui.util.MusicPreferences;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import dialog.ActivityDialog;
import popup.PopupItem;

import java.util.ArrayList;
import java.util.List;

public class ViewModeMenu extends ActivityDialog {
    private int settingKey;

    public ViewModeMenu(BaseActivity baseActivity, int settingKey) {
        super(baseActivity, false);
        this.settingKey = settingKey;
        init();
    }

    private void setViewMode(int viewMode) {
        // Picking the current mode again writes nothing and triggers no refresh. A change is
        // reported through a cast, so the host must be a MainActivity.
        if (viewMode != MusicPreferences.getInstance().getViewAs(this.settingKey)) {
            MusicPreferences.getInstance().setViewAs(this.settingKey, viewMode);
            ((MainActivity) this.activity).onViewModeChanged();
        }
    }

    @Override
    protected void onItemClick(PopupItem item) {
        int viewMode;
        dismiss();
        int id = item.getId();
        // 1 shows a grid, 0 a list
        if (id != R.string.view_as_grid) {
            // Any other item, such as the title, only closes the dialog.
            if (id != R.string.view_as_list) {
                return;
            }
            viewMode = 0;
        } else {
            viewMode = 1;
        }
        setViewMode(viewMode);
    }

    @Override
    protected List<PopupItem> createItems() {
        ArrayList items = new ArrayList();
        int viewAs = MusicPreferences.getInstance().getViewAs(this.settingKey);
        items.add(PopupItem.createTitle(R.string.view_as));
        items.add(PopupItem.createCheckable(R.string.view_as_list, viewAs == 0));
        items.add(PopupItem.createCheckable(R.string.view_as_grid, viewAs == 1));
        return items;
    }
}
