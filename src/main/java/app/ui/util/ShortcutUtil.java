/*
 * Creates and consumes launcher shortcuts for the music player. addShortcuts registers four fixed
 * dynamic shortcuts once. addToHomeScreen checks a permission and then loads a cover bitmap, and
 * addMusicSetShortcut turns a set plus a bitmap into a pinned shortcut whose intent carries the
 * set as JSON. handleShortcutIntent routes incoming intents by action to the video screen, the
 * shortcut launcher or openUri, which plays a file from the library or scans it first.
 * isActionMatched applies a lighter form of the same filter.
 */
package app.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.MusicDatabase;
import app.hide.VideoIntentUtils;
import app.image.ArtworkDefaults;
import app.image.CoverLoader;
import app.image.MusicSetCoverTarget;
import app.permission.PermissionAdapter;
import app.permission.PermissionResult;
import app.playback.AudioController;
import app.scan.MusicScanManager;

import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.video.activity.VideoMainActivity;

import dialog.DialogBuilder;
import dialog.DialogManager;

import util.DrawableUtil;

import util.DeviceUtils;
import util.Logger;
import util.PathUtils;
import util.ReceiverUtils;
import util.ScreenUtils;
import util.ToastUtils;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷方式工具 - 管理动态和固定快捷方式
 *
 * 动态快捷方式在 API 25+ 可用，显示在应用图标长按菜单
 * 固定快捷方式允许用户添加音乐集合到桌面
 */
public class ShortcutUtil {

    private static final String TAG = "ShortcutUtil";

    /**
     * 添加动态快捷方式（长按菜单）
     */
    public static void addShortcuts(Context context) {
        // Shortcuts are registered only when DeviceUtils.isSdkAtLeast(25) holds; on older devices
        // the method returns with no error.
        if (!DeviceUtils.isSdkAtLeast(25)) {
            return;
        }
        try {
            // Nothing is added when ShortcutManagerCompat.getDynamicShortcuts(context) returns a non-empty list, so the four
            // shortcuts are built at most once rather than on every call.
            if (!ShortcutManagerCompat.getDynamicShortcuts(context).isEmpty()) {
                return;
            }
            List<ShortcutInfoCompat> shortcuts = new ArrayList<>(4);

            // The shuffle and continue-play intents carry FLAG_ACTIVITY_CLEAR_TASK, which the
            // recent-added and search intents below leave out.
            shortcuts.add(new ShortcutInfoCompat.Builder(context, "shortcut_shuffle_all")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_shuffle_all))
                    .setShortLabel(context.getString(R.string.shortcut_shuffle_all))
                    .setLongLabel(context.getString(R.string.shortcut_shuffle_all))
                    .setIntent(
                            new Intent(context, ActivityShortcutLauncher.class)
                                    .setAction("com.prisario.music.ACTION_SHUFFLE")
                                    .putExtra("hideEnterAd", true)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    .build());

            shortcuts.add(new ShortcutInfoCompat.Builder(context, "shortcut_continue_play")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_continue_play))
                    .setShortLabel(context.getString(R.string.shortcut_continue_play))
                    .setLongLabel(context.getString(R.string.shortcut_continue_play))
                    .setIntent(
                            new Intent(context, ActivityShortcutLauncher.class)
                                    .setAction("com.prisario.music.ACTION_PLAY")
                                    .putExtra("hideEnterAd", true)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    .build());

            shortcuts.add(new ShortcutInfoCompat.Builder(context, "shortcut_recent_added")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_recent_added))
                    .setShortLabel(context.getString(R.string.shortcut_recent_added))
                    .setLongLabel(context.getString(R.string.shortcut_recent_added))
                    .setIntent(
                            new Intent(context, ActivityShortcutLauncher.class)
                                    .setAction("com.prisario.music.ACTION_RECENT_ADDED")
                                    .putExtra("hideEnterAd", true))
                    .build());

            shortcuts.add(new ShortcutInfoCompat.Builder(context, "shortcut_search_songs")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_search_songs))
                    .setShortLabel(context.getString(R.string.shortcut_search_songs))
                    .setLongLabel(context.getString(R.string.shortcut_search_songs))
                    .setIntent(
                            new Intent(context, ActivityShortcutLauncher.class)
                                    .setAction("com.prisario.music.ACTION_SEARCH")
                                    .putExtra("hideEnterAd", true))
                    .build());

            // Exceptions from building or registering the list are only logged, so callers never
            // see a failure.
            ShortcutManagerCompat.addDynamicShortcuts(context, shortcuts);
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
    }

    /**
     * 添加固定快捷方式到桌面
     */
    public static void addToHomeScreen(Activity activity, MusicSet musicSet) {
        if (Logger.enabled) {
            Log.e(TAG, "addToHomeScreen:" + musicSet.getName());
        }

        // 检查权限
        var permissionAdapter = PermissionAdapter.create();
        var result = permissionAdapter.checkPermission(activity, 16);
        // && binds tighter than ||, so every type-1 result shows the dialog. A type-2 result shows
        // it only while the shortcut-permission preference is true, and the dialog's confirm
        // button clears that preference.
        if (result.getType() == 1
                || result.getType() == 2 && MusicPreferences.getInstance()
                        .isShortcutPermission()) {
            showPermissionDialog(activity, permissionAdapter, result);
            return;
        }

        // 加载封面作为图标
        int size = ScreenUtils.getScreenWidth(activity) / 5;
        MusicSetCoverTarget target = new MusicSetCoverTarget(musicSet);
        // The cover is loaded against the application context rather than the activity, into a
        // target built for this set.
        CoverLoader.load(activity.getApplicationContext(), target, musicSet, size);
    }

    /**
     * 添加音乐集合快捷方式
     */
    public static void addMusicSetShortcut(Context context, MusicSet musicSet, Bitmap icon) {
        // A null bitmap falls back to the set's default artwork, drawn at the same fifth-of-width
        // size. If that drawing also yields null, the failure toast is shown.
        if (icon == null) {
            int size = ScreenUtils.getScreenWidth(context) / 5;
            icon = createIconBitmap(context, ArtworkDefaults.getDefaultCover(musicSet.getId()), size);
        }
        if (icon != null) {
            IconCompat iconCompat = IconCompat.createWithBitmap(icon);
            Intent intent = new Intent(context, ActivityShortcutLauncher.class);
            intent.putExtra("hideEnterAd", true);
            // handleShortcutIntent reads extra_type and extra_data back in its ACTION_SHORTCUT
            // branch. Both must be non-null there, or tapping the shortcut launches nothing.
            intent.putExtra("extra_type", "music_set");
            intent.putExtra("extra_data", MusicSetUtil.musicSetToJson(musicSet));
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            try {
                // For set id -6 the stored name goes through PathUtils.getFileName before being
                // shown.
                String name = musicSet.getId() == -6 ? PathUtils.getFileName(musicSet.getName())
                        : musicSet.getName();
                // The shortcut id below joins the id, name and description. For example, id 3,
                // name "Rock" and description "Live" give "music_set3RockLive", so sets with the
                // same three values share one id.
                intent.setAction("com.prisario.music.ACTION_SHORTCUT");

                // 尝试添加固定快捷方式
                ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context,
                        "music_set" + musicSet.getId() + musicSet.getName() + musicSet.getDescription())
                        .setIcon(iconCompat)
                        .setShortLabel(name)
                        .setIntent(intent)
                        .build();

                // requestPinShortcut returns false when the launcher does not support pinning. No
                // callback intent is passed, so the user's later choice is not reported back.
                boolean success = ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
                if (!success) {
                    ToastUtils.showToast(context, R.string.failed);
                }
            } catch (Exception e) {
                // Exceptions from building or pinning are logged only, with no toast, unlike the
                // false-result case above.
                Logger.logError(TAG, e);
            }
        } else {
            ToastUtils.showToast(context, R.string.failed);
        }
    }

    /**
     * 创建图标位图（带纯色背景）
     */
    private static Bitmap createIconBitmap(Context context, int resId, int size) {
        Bitmap bitmap = null;
        try {
            // RGB_565 has no alpha channel, so any transparent area of the artwork shows the
            // opaque dark grey fill drawn next.
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            Drawable drawable = DrawableUtil.getDrawable(context, resId);
            drawable.setBounds(0, 0, size, size);

            Canvas canvas = new Canvas(bitmap);
            // 先绘制深灰色背景
            canvas.drawColor(0xFF252525);

            drawable.draw(canvas);
        } catch (Exception | OutOfMemoryError e) {
            // If createBitmap itself fails, the result is null. If a later step fails, the
            // allocated but unfinished bitmap is still returned.
            Logger.logError(TAG, e);
        }
        return bitmap;
    }

    /**
     * 处理快捷方式 Intent
     */
    public static boolean handleShortcutIntent(BaseActivity activity, Intent intent, boolean finishAfter) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }

        if (Logger.enabled) {
            Log.e(TAG, "handleShortcutIntent action:" + intent.getAction() + " data:" + intent.getData());
        }

        // 忽略从最近任务启动
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            if (Logger.enabled) {
                Log.e(TAG, "handleShortcutIntent error: Start from recent");
            }
            return false;
        }

        // 视频 Intent 转交视频主界面
        if (VideoIntentUtils.hasVideoStartFlag(intent)) {
            Intent videoIntent = new Intent(activity, VideoMainActivity.class);
            // All extras are copied so the video screen receives the original start data. The
            // intent counts as handled whatever its action.
            videoIntent.putExtras(intent);
            ReceiverUtils.startActivitySafely(activity, videoIntent);
            return true;
        }

        // 处理不同 action
        switch (intent.getAction()) {
            case "android.intent.action.SEND":
                // 分享的文件
                Uri uri = intent.getParcelableExtra("android.intent.extra.STREAM");
                if (uri == null) {
                    // A share without a stream URI is still reported as handled.
                    return true;
                }
                // openUri's own result is ignored, so true is returned even when the path cannot
                // be resolved and a toast is shown.
                openUri(activity, uri, finishAfter);
                break;

            case "com.prisario.music.ACTION_SHORTCUT":
                // 音乐集合快捷方式
                String type = intent.getStringExtra("extra_type");
                String data = intent.getStringExtra("extra_data");
                if (type != null && data != null) {
                    ActivityShortcutLauncher.start(activity, type, data);
                    // The ad-pending flag is cleared only when both extras were present. If either
                    // is missing, nothing is launched, but the intent still counts as handled.
                    AdHelper.setAdPending(false);
                }
                break;

            default:
                // Any other action is handled only if the intent carries a data URI.
                if (intent.getData() != null) {
                    openUri(activity, intent.getData(), finishAfter);
                } else {
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * 打开 URI（播放文件）
     */
    private static boolean openUri(Context context, Uri uri, boolean finishAfter) {
        // A null path ends the call with a toast and false. finishAfter matters only on the video
        // branch.
        String path = HighlightUtils.getPathFromUri(context, uri);
        if (Logger.enabled) {
            Log.e(TAG, "Intent path:" + path);
        }

        if (path != null && AudioFileUtil.isVideoFile(path)) {
            // 播放视频
            if (context instanceof Activity activity) {
                VideoIntentUtils.playVideoByPath(activity, path);
                if (finishAfter) {
                    activity.finish();
                }
            }
        } else if (path == null) {
            // 无法获取路径，显示错误
            ToastUtils.showToast(context, R.string.music_not_scanned);
            return false;
        } else {
            // 查询或扫描音频文件
            int musicId = MusicDatabase.getInstance().getMusicIdByPath(path);
            if (musicId == -1) {
                // 未找到，扫描该文件
                MediaScannerConnection.scanFile(
                        context,
                        new String[] { path },
                        new String[] { "audio/*" },
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                // The callback's path parameter shadows the outer one. The scanned
                                // URI becomes a Music through MusicScanManager, and a null result
                                // gets the same not-scanned toast as an unresolvable path.
                                Music music = MusicScanManager.getInstance().scanUri(context, uri);
                                if (music == null) {
                                    ToastUtils.showToast(context, R.string.music_not_scanned);
                                } else {
                                    // Both branches start playback with the same call: a new
                                    // tracks set, null, the track and 5. Only the way the Music is
                                    // obtained differs.
                                    AudioController.getInstance().setMusicAndSet(
                                            MusicSetUtil.createTracksSet(context), null, music, 5);
                                }
                            }
                        });
            } else {
                // 找到，直接播放
                AudioController.getInstance().setMusicAndSet(
                        MusicSetUtil.createTracksSet(context), null, new Music(musicId), 5);
            }
        }
        return true;
    }

    /**
     * 检查 Intent action 是否匹配
     */
    public static boolean isActionMatched(Intent intent) {
        // Makes the same null and recents checks as handleShortcutIntent, then accepts only SEND,
        // MUSIC_PLAYER or any intent with a data URI. Video-flagged and ACTION_SHORTCUT intents
        // without data are not matched.
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            if (Logger.enabled) {
                Log.e(TAG, "isActionMatched error: Start from recent");
            }
            return false;
        }
        String action = intent.getAction();
        return Intent.ACTION_SEND.equals(action)
                || "android.intent.action.MUSIC_PLAYER".equals(action)
                || intent.getData() != null;
    }

    /**
     * 显示权限请求对话框
     */
    private static void showPermissionDialog(Activity activity, PermissionAdapter adapter, PermissionResult result) {
        DialogBuilder.CardConfig config = ConfigFactory.createCardOptions(activity);
        config.title = activity.getString(R.string.permission_title);
        config.message = activity.getString(R.string.permission_shortcut, result.getDescription());
        config.positiveText = activity.getString(R.string.permission_open);
        config.negativeText = activity.getString(R.string.cancel);
        // Confirming calls adapter.hasPermission with the check result and clears the
        // shortcut-permission preference, so later type-2 results skip this dialog.
        // DialogManager.dismissAll then closes every dialog; Cancel has no listener here.
        config.positiveListener = (dialog, which) -> {
            adapter.hasPermission(activity, result);
            MusicPreferences.getInstance().setShortcutPermission(false);
            DialogManager.dismissAll();
        };

        DialogBuilder.show(activity, config);
    }
}
