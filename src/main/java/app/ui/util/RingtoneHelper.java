/*
 * Makes a track the device's default ringtone. On Marshmallow and later, when the system
 * write-settings permission is missing, it stores the track id in a static field and opens the
 * system settings screen. resumePendingRingtone then retries with that id once the permission has
 * been granted. The change itself runs on a background executor and reports success or failure
 * with a toast.
 */
package app.ui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.provider.Settings;
import android.util.Log;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.entity.Music;

import executor.BackgroundExecutor;

import util.AppContext;
import util.DeviceUtils;
import util.Logger;
import util.ToastUtils;

/**
 * 铃声帮助类
 */
public class RingtoneHelper {

    /**
     * 0 means nothing is pending. The id is set before the settings screen opens and cleared when
     * opening fails or when setRingtone starts.
     */
    private static int pendingRingtoneId;

    @SuppressLint("NewApi")
    public static void applyRingtone(final Activity activity, Music music) {
        // Below Marshmallow, or when the permission is already granted, the ringtone is set
        // straight away.
        if (DeviceUtils.isAtLeastMarshmallow() && !Settings.System.canWrite(activity)) {
            try {
                pendingRingtoneId = music.getId();
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, 0x4B3F);
            } catch (Exception e) {
                if (Logger.enabled) {
                    e.printStackTrace();
                }
                pendingRingtoneId = 0;
                ToastUtils.show(activity, R.string.dlg_ringtone_failed);
            }
        } else {
            setRingtone(music.getId());
        }
    }

    /**
     * Clears the pending id first so a later resumePendingRingtone does not set the same track
     * again; without an application it stops before doing any work.
     */
    private static void setRingtone(final int musicId) {
        pendingRingtoneId = 0;
        Application application = AppContext.getInstance().getApplication();
        if (application == null) {
            return;
        }

        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Marks the MediaStore row with this id as a ringtone, then points the default
                    // ringtone at that row's content URI, e.g. id 42 becomes EXTERNAL_CONTENT_URI
                    // with "/42" appended. Any exception, including a missing permission, shows
                    // the failure toast.
                    ContentValues values = new ContentValues();
                    values.put(AudioColumns.IS_RINGTONE, true);
                    application.getContentResolver().update(Media.EXTERNAL_CONTENT_URI, values,
                            AudioColumns._ID + "=?", new String[]{String.valueOf(musicId)});
                    Uri uri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(musicId));
                    RingtoneManager.setActualDefaultRingtoneUri(application, RingtoneManager.TYPE_RINGTONE, uri);
                    ToastUtils.show(application, R.string.dlg_ringtone_success);
                } catch (Exception e) {
                    if (Logger.enabled) {
                        e.printStackTrace();
                    }
                    ToastUtils.show(application, R.string.dlg_ringtone_failed);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    public static void resumePendingRingtone() {
        if (Logger.enabled) {
            Log.i("RingtoneHelper", "handleRingtoneRequest");
        }
        Application application = AppContext.getInstance().getApplication();
        // Needs all four: a pending id, Marshmallow or later, an application, and the write
        // permission granted. If any is missing, the pending id stays set for a later call.
        if (pendingRingtoneId != 0 && DeviceUtils.isAtLeastMarshmallow() && application != null && Settings.System.canWrite(application)) {
            setRingtone(pendingRingtoneId);
        }
    }
}
