/*
 * Base for the playback notification builders. A factory picks the subclass from device support
 * and preferences, show and cancel use one fixed notification id, and createStyle gives the
 * default colors that subclasses extend.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import app.ui.util.MusicPreferences;

import artwork.AlbumArt;

import util.DeviceQuirks;
import util.DeviceUtils;

public abstract class NotificationBuilder {
    protected Context context;
    protected NotificationManager notificationManager;
    protected final boolean isLegacy;

    protected NotificationBuilder(Context context, boolean bool) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        isLegacy = bool;
    }

    public static NotificationBuilder create(Context context, boolean legacy) {
        // Media style is chosen when custom layouts are supported and old_notification is off.
        // Otherwise color_notification, on by default, picks the color or legacy builder.
        if (DeviceUtils.isCustomLayoutSupported() && !MusicPreferences.getInstance().getBoolean("old_notification", false)) {
            return new MediaStyleNotificationBuilder(context, legacy);
        }
        if (MusicPreferences.getInstance().getBoolean("color_notification", true))
            return new ColorNotificationBuilder(context, legacy);
        return new LegacyNotificationBuilder(context, legacy);
    }

    public void show(PlaybackInfo playbackInfo) {
        // cancel uses the same id, and posting again with it replaces the earlier notification
        // instead of adding another.
        this.notificationManager.notify(123321469, buildNotification(playbackInfo));
    }

    public void cancel() {
        this.notificationManager.cancel(123321469);
    }

    public abstract Notification buildNotification(PlaybackInfo playbackInfo);


    protected NotificationColors createStyle(AlbumArt albumArt) {
        NotificationColors notificationColors = new NotificationColors();
        // When isLegacy is set, the background is 0 (transparent), or a fixed dark color on SDK 28
        // when DeviceQuirks.hasNotificationColorBug() is true, and isDarkTheme is false. Otherwise
        // the background is light and isDarkTheme is true.
        if (isLegacy) {
            if (Build.VERSION.SDK_INT == 28 && DeviceQuirks.hasNotificationColorBug()) {
                notificationColors.backgroundColor = 0xff262626;
            } else {
                notificationColors.backgroundColor = 0;
            }
            notificationColors.isDarkTheme = false;
        } else {
            notificationColors.backgroundColor = 0xfff5f5f5;
            notificationColors.isDarkTheme = true;
        }
        return notificationColors;
    }

}
