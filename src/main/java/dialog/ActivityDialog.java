/*
 * Popup base bound to BaseActivity that adds nothing to BasePopupMenu: the constructor forwards
 * both arguments and onViewCreated only calls the superclass.
 */
package dialog;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import popup.BasePopupMenu;

/**
 * Thin popup over BasePopupMenu; canRotate is passed straight through.
 */
public abstract class ActivityDialog extends BasePopupMenu<BaseActivity> {

    public ActivityDialog(BaseActivity baseActivity, boolean canRotate) {
        super(baseActivity, canRotate);
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
    }
}
