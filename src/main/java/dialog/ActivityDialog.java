package dialog;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import popup.BasePopup;

/**
 * Thin popup over BasePopup; canRotate is passed straight through.
 */
public abstract class ActivityDialog extends BasePopup<BaseActivity> {

    public ActivityDialog(BaseActivity baseActivity, boolean canRotate) {
        super(baseActivity, canRotate);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }
}
