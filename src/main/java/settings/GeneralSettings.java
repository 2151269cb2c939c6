/*
 * Wires up the general settings screen: a language toggle, a hot-app entry with a count badge,
 * rate and share rows, a hide-update-reminder toggle and a check-for-updates row. The constructor
 * finds each row on the activity, sets this object as its listener, and registers with AdSdk and
 * UpdateManager. onClick dispatches on the clicked row's id. The badge is kept current by
 * updateHotAppCount, which runs at construction, on resume and on AdSdk callbacks while this
 * listener is registered.
 */
package settings;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.ui.util.AdHelper;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import permission.PermissionHelper;

import hotapp.HotAppCallbacks;

import update.UpdateInfo;
import update.UpdateListener;
import update.UpdateManager;

import util.LanguageDialog;
import util.ViewUtils;

import adsdk.AdSdk;

public class GeneralSettings extends SettingController
        implements PreferenceItemView.OnPreferenceChangedListener,
        View.OnClickListener, HotAppCallbacks.Listener, UpdateListener {

    private TextView hotAppCountView;
    private PreferenceItemView hideUpdateReminderItem;
    private PreferenceItemView checkUpdateItem;

    public GeneralSettings(BaseActivity baseActivity) {
        super(baseActivity);
        PreferenceItemView useEnglishItem = baseActivity.findViewById(R.id.preference_use_english);
        useEnglishItem.setOnPreferenceChangedListener(this);
        baseActivity.findViewById(R.id.preference_share).setOnClickListener(this);
        baseActivity.findViewById(R.id.preference_rate_for_us).setOnClickListener(this);
        hotAppCountView = baseActivity.findViewById(R.id.preference_hot_app_count);
        // The badge background is a solid red oval built in code.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(0xFFFE2626);
        ViewUtils.setBackground(hotAppCountView, drawable);
        baseActivity.findViewById(R.id.preference_hot_app).setOnClickListener(this);
        // This listener is registered here and again in onResume, and removed in onPause.
        // updateHotAppCount fills the badge right away instead of waiting for a callback.
        AdSdk.getInstance().addListener(this);
        updateHotAppCount();
        hideUpdateReminderItem = baseActivity.findViewById(R.id.preference_hide_update_reminder);
        // The toggle starts from the hide-reminder preference stored in UpdateManager.
        hideUpdateReminderItem.setSelected(UpdateManager.getInstance().isHideReminder());
        hideUpdateReminderItem.setOnClickListener(this);
        checkUpdateItem = baseActivity.findViewById(R.id.preference_check_update);
        checkUpdateItem.setOnClickListener(this);
        // The select box serves as an update indicator. It is shown from the start until
        // onUpdateChecked hides it for an up-to-date result.
        checkUpdateItem.getSelectBox().setTag(null);
        ViewUtils.setVisible(checkUpdateItem.getSelectBox(), true);
        UpdateManager.getInstance().addListener(baseActivity, this);
    }

    @Override
    public void updateHotAppCount() {
        int count = AdSdk.getInstance().getHotAppCount();
        hotAppCountView.setText(String.valueOf(count));
        // A count of 0 hides the badge instead of showing 0.
        ViewUtils.setHidden(hotAppCountView, count == 0);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean checked) {
        if (view.getId() == R.id.preference_use_english) {
            PermissionHelper.applyLanguageSetting(activity);
        }
    }

    @Override
    public void onUpdateChecked(UpdateInfo info) {
        // The indicator stays visible only when the check reports that the app is not up to date.
        ViewUtils.setVisible(checkUpdateItem.getSelectBox(), !info.isUpToDate());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing before adding means the add starts from no registration, whatever the
        // constructor or an earlier resume left in place.
        AdSdk.getInstance().removeListener(this);
        AdSdk.getInstance().addListener(this);
        updateHotAppCount();
    }

    @Override
    public void onPause() {
        AdSdk.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.preference_hot_app) {
            AdSdk.getInstance().openHotApp(activity);
            return;
        }
        if (view.getId() == R.id.preference_rate_for_us) {
            AdHelper.initAdSdk(activity.getApplicationContext());
            return;
        }
        if (view.getId() == R.id.preference_share) {
            LanguageDialog.show(activity);
            return;
        }
        if (view.getId() == R.id.preference_hide_update_reminder) {
            // The new state is the inverse of the current one; it is shown on the row, then stored
            // in UpdateManager.
            boolean isSelected = !hideUpdateReminderItem.isSelected();
            hideUpdateReminderItem.setSelected(isSelected);
            UpdateManager.getInstance().setHideReminder(isSelected);
            return;
        }
        if (view.getId() == R.id.preference_check_update) {
            UpdateManager.getInstance().checkUpdate(activity);
        }
    }
}
