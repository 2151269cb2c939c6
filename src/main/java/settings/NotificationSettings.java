/*
 * Controls the notification settings rows: a row that asks for notification permission, the
 * old-notification style toggle and the colour-notification toggle. The constructor binds the
 * rows, hides the old-style row where DeviceUtils reports no custom layout support, and sets the
 * colour row's enabled state from the old-style selection. On each resume, updateNotificationState
 * shows the permission row only while checkPermission returns type 0, and asks a running
 * MusicPlayService to refresh its notification when that row has just become visible. Style
 * changes from either toggle are sent to the service as ACTION_NOTIFICATION_STYLE.
 */
package settings;

import android.content.DialogInterface;
import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import app.permission.PermissionAdapter;
import app.permission.PermissionResult;
import app.ui.util.ConfigFactory;
import app.ui.util.MusicPreferences;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.PreferenceItemView;

import dialog.DialogBuilder;
import dialog.DialogManager;

import util.DeviceUtils;
import util.ViewUtils;

public class NotificationSettings extends SettingController
        implements PreferenceItemView.OnPreferenceChangedListener, View.OnClickListener {

    private final PermissionAdapter notificationHelper;
    private final PreferenceItemView useNotificationItem;
    private final View useNotificationDivider;
    private final PreferenceItemView oldNotificationItem;
    private final View oldNotificationDivider;
    private final PreferenceItemView colorNotificationItem;

    public NotificationSettings(BaseActivity baseActivity) {
        super(baseActivity);
        notificationHelper = PermissionAdapter.create();
        useNotificationItem = baseActivity.findViewById(R.id.preference_use_notification);
        useNotificationItem.setOnClickListener(this);
        useNotificationDivider = baseActivity.findViewById(R.id.preference_use_notification_divider);
        oldNotificationItem = baseActivity.findViewById(R.id.preference_use_old_notification);
        oldNotificationDivider = baseActivity.findViewById(R.id.preference_use_old_notification_divider);
        colorNotificationItem = baseActivity.findViewById(R.id.preference_use_color_notification);
        colorNotificationItem.setOnPreferenceChangedListener(this);
        if (DeviceUtils.isCustomLayoutSupported()) {
            oldNotificationItem.setOnClickListener(this);
        } else {
            oldNotificationItem.setVisibility(View.GONE);
            oldNotificationDivider.setVisibility(View.GONE);
        }
        // This runs even when the old-style row is hidden, so on devices without custom layout
        // support the colour row ends up enabled.
        updateColorItemEnabled(oldNotificationItem.isSelected());
    }

    private void updateNotificationState() {
        // Visibility is read before it is changed, so the service is refreshed only on a
        // hidden-to-visible change.
        boolean visible = ViewUtils.isVisible(useNotificationItem);
        boolean hasPermission = notificationHelper.checkPermission(activity, 32).getType() == 0;
        ViewUtils.setVisible(useNotificationItem, hasPermission);
        ViewUtils.setVisible(useNotificationDivider, hasPermission);
        // Returns when the row was already visible or is now hidden. Only the case "hidden before,
        // type 0 now" goes on to the service.
        if (visible || !hasPermission) {
            return;
        }
        // The command is sent only to a service that is already running.
        if (!MusicPlayService.isRunning()) {
            return;
        }
        MusicPlayService.startCommand(activity, "ACTION_UPDATE_NOTIFICATION");
    }

    private void updateColorItemEnabled(boolean isNotificationSelected) {
        // Without custom layout support the colour row is always enabled; with it, the row is
        // enabled only while the old-style row is selected.
        ViewUtils.setEnabled(colorNotificationItem, !DeviceUtils.isCustomLayoutSupported() || isNotificationSelected);
    }

    private void showNotificationPermissionDialog(final PermissionResult featureResult) {
        DialogBuilder.CardConfig cardOptions = ConfigFactory.createCardOptions(activity);
        cardOptions.title = activity.getString(R.string.float_window_permission_title);
        // The message embeds the description of the PermissionResult passed in.
        cardOptions.message = activity.getString(R.string.notification_permission_tip, featureResult.getDescription());
        cardOptions.positiveText = activity.getString(R.string.permission_open);
        cardOptions.negativeText = activity.getString(R.string.cancel);
        cardOptions.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On confirm, the request is handed to the helper, the lock-permission preference
                // is set to false and every dialog is dismissed through DialogManager.
                notificationHelper.hasPermission(activity, featureResult);
                MusicPreferences.getInstance().setLockPermission(false);
                DialogManager.dismissAll();
            }
        };
        DialogBuilder.show(activity, cardOptions);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean checked) {
        if (view.getId() == R.id.preference_use_color_notification) {
            MusicPlayService.startCommand(activity, "ACTION_NOTIFICATION_STYLE");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateNotificationState();
    }

    @Override
    public void onClick(View view) {
        if (view == useNotificationItem) {
            showNotificationPermissionDialog(PermissionResult.ofDefault(32));
        } else if (view == oldNotificationItem) {
            // selected is the state the toggle would move to, not the current one.
            boolean selected = !oldNotificationItem.isSelected();
            // When the device requires notification permission and the permission row is enabled,
            // turning the toggle on opens the permission dialog and leaves the toggle unchanged.
            // Turning it off always takes the else branch.
            if (DeviceUtils.requiresNotificationPermission()
                    && ViewUtils.isEnabled(useNotificationItem) && selected) {
                showNotificationPermissionDialog(PermissionResult.ofDefault(32));
            } else {
                // The selection, the colour row's enabled state and the service's notification
                // style are updated together, so all three reflect the same choice.
                oldNotificationItem.setSelected(selected);
                updateColorItemEnabled(selected);
                MusicPlayService.startCommand(activity, "ACTION_NOTIFICATION_STYLE");
            }
        }
    }
}
