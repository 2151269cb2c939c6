/*
 * Drives the lock-screen rows of the settings screen: an on/off switch, a clock format picker and
 * a background picker. The constructor binds click handling and fills both summaries from
 * MusicPreferences. onClick opens a list dialog for either picker, writes the choice back and
 * refreshes the summary, while the switch path checks permissions before storing the flag and
 * starting ScreenOnManager. onStart rechecks the float-window permission with request code 25, the
 * same code the switch passes when it shows the float-window dialog, so a permission granted there
 * turns the lock screen on once the activity starts again.
 */
package settings;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.ui.util.ConfigFactory;
import app.ui.util.MusicPreferences;
import dialog.DialogBuilder;
import dialog.DialogManager;
import dialog.ListDialogBuilder;
import app.permission.FloatWindowPermission;
import app.permission.PermissionAdapter;
import app.permission.PermissionCallback;
import app.permission.PermissionResult;
import app.playback.ScreenOnManager;

import events.LockScreenEvent;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import util.BitFlags;
import util.ClickUtil;
import util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class LockScreenController extends SettingController implements View.OnClickListener {
    /**
     * Shared by the permission check in onClick and the positive button of
     * showLockPermissionDialog, which acts on the same PermissionResult.
     */
    private final PermissionAdapter lockScreenHelper = PermissionAdapter.create();
    private PreferenceItemView lockBackgroundItem;
    private PreferenceItemView lockScreenItem;
    private PreferenceItemView lockTimeFormatItem;

    public LockScreenController(BaseActivity activity) {
        super(activity);
        lockScreenItem = activity.findViewById(R.id.preference_lock_screen);
        lockScreenItem.setDefaultValue(!DeviceUtils.isSpecialDevice());
        lockScreenItem.setOnClickListener(this);
        lockTimeFormatItem = activity.findViewById(R.id.preference_lock_time_format);
        lockTimeFormatItem.setOnClickListener(this);
        updateLockTimeFormatSummary();
        lockBackgroundItem = activity.findViewById(R.id.preference_lock_background);
        lockBackgroundItem.setOnClickListener(this);
        updateLockBackgroundSummary();
    }

    private void updateLockBackgroundSummary() {
        int index = MusicPreferences.getInstance().getInt("lock_background", 1);
        // A stored 0 means the theme background; any other value, including the default 1, shows
        // the artwork summary.
        if (index == 0) {
            lockBackgroundItem.setSummeryOn(activity.getString(R.string.lock_screen_theme));
        } else {
            lockBackgroundItem.setSummeryOn(activity.getString(R.string.lock_screen_artwork));
        }
    }

    private void updateLockTimeFormatSummary() {
        int index = MusicPreferences.getInstance().getLockTimeFormat();
        String[] items = activity.getResources().getStringArray(R.array.time_format_array);
        // The stored format index indexes time_format_array directly, so it must lie within that
        // array's bounds or the lookup throws.
        lockTimeFormatItem.setSummeryOn(items[index]);
    }

    private void showLockPermissionDialog(final PermissionResult permissionResult) {
        DialogBuilder.CardConfig config = ConfigFactory.createCardOptions(activity);
        config.title = activity.getString(R.string.permission_title);
        config.message = activity.getString(R.string.permission_lock_screen, permissionResult.getDescription());
        config.positiveText = activity.getString(R.string.permission_open);
        config.negativeText = activity.getString(R.string.cancel);
        config.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                lockScreenHelper.hasPermission(activity, permissionResult);
                // Clearing this flag stops onClick from offering this dialog again, since that
                // branch requires isLockPermission to be true.
                MusicPreferences.getInstance().setLockPermission(false);
                DialogManager.dismissAll();
            }
        };
        DialogBuilder.show(activity, config);
    }

    @Override
    public void onEvent(Object object) {
        super.onEvent(object);
        if (object instanceof LockScreenEvent) {
            lockScreenItem.setChecked(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On a true result the lock screen is stored as enabled and ScreenOnManager started, which
        // completes the path that onClick left for the float-window dialog.
        FloatWindowPermission.recheckPermission(activity, 25, new PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    MusicPreferences.getInstance().setLockScreen(true);
                    ScreenOnManager.getInstance().start();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        ListDialogBuilder.ListConfig config;
        if (view.getId() == R.id.preference_lock_time_format) {
            // When ClickUtil does not allow the click, the method returns without showing a
            // dialog.
            if (ClickUtil.isClickAllowed()) {
                List<String> items = new ArrayList<>(2);
                items.add(activity.getString(R.string.time_format_auto));
                items.add(activity.getString(R.string.time_format_12));
                items.add(activity.getString(R.string.time_format_24));
                config = ConfigFactory.createPlayerOptions(activity);
                config.items = items;
                // The stored format index is offset by one from the list order
                config.selectedIndex = (MusicPreferences.getInstance().getLockTimeFormat() + 1) % 3;
                config.onItemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        DialogManager.dismissAll();
                        // Inverse of the selectedIndex offset: list positions 0, 1 and 2 store 2,
                        // 0 and 1. Picking auto at position 0 stores 2, and reopening the dialog
                        // preselects (2 + 1) % 3 = 0.
                        int index = (position + 2) % 3;
                        MusicPreferences.getInstance().setLockTimeFormat(index);
                        updateLockTimeFormatSummary();
                    }
                };
            } else {
                return;
            }
        } else if (view.getId() == R.id.preference_lock_screen) {
            if (!MusicPreferences.getInstance().isLockScreen()) {
                PermissionResult permissionResult = lockScreenHelper.checkPermission(activity, 4);
                // A result of type 0, or one without a description, skips both prompts and the
                // switch turns on directly below.
                if (permissionResult.getType() != 0 && permissionResult.getDescription() != null) {
                    // Type 1 with mask bit 2 set opens the float-window permission dialog and
                    // returns without enabling; onStart then enables the lock screen if the
                    // recheck succeeds.
                    if (permissionResult.getType() == 1 && BitFlags.hasFlag(permissionResult.getMask(), 2)) {
                        FloatWindowPermission.showPermissionDialog(activity, activity.getString(R.string.permission_lock_screen, permissionResult.getDescription()), 25);
                        return;
                    } else if (MusicPreferences.getInstance().isLockPermission() && ClickUtil.isClickAllowed()) {
                        showLockPermissionDialog(permissionResult);
                    }
                }
                MusicPreferences.getInstance().setLockScreen(true);
                ScreenOnManager.getInstance().start();
                return;
            }
            // Turning the switch off stores false and then calls start, the same call that follows
            // enabling.
            MusicPreferences.getInstance().setLockScreen(false);
            ScreenOnManager.getInstance().start();
            return;
        } else if (view.getId() != R.id.preference_lock_background || !ClickUtil.isClickAllowed()) {
            return;
        } else {
            List<String> items = new ArrayList<>(2);
            items.add(activity.getString(R.string.lock_screen_theme));
            items.add(activity.getString(R.string.lock_screen_artwork));
            config = ConfigFactory.createPlayerOptions(activity);
            config.items = items;
            // List positions match stored values, 0 for theme and 1 for artwork, so the click
            // handler stores the position unchanged.
            config.selectedIndex = MusicPreferences.getInstance().getInt("lock_background", 1);
            config.onItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    DialogManager.dismissAll();
                    MusicPreferences.getInstance().putInt("lock_background", position);
                    updateLockBackgroundSummary();
                }
            };
        }
        ListDialogBuilder.show(activity, config);
    }
}
