package app.ui.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import util.AppContext;

/**
 * Keyword highlighting in list rows, and the small app-wide actions the screens share: input
 * name checks, keep-screen-on, call state, launch and service intents, and sharing songs.
 */
public class HighlightUtils {

    /** text with every case-insensitive occurrence of keyword shown in color. */
    public static CharSequence highlight(String text, String keyword, int color) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) return text;
        SpannableString result = new SpannableString(text);
        String lower = text.toLowerCase(Locale.ROOT);
        String key = keyword.toLowerCase(Locale.ROOT);
        for (int start = lower.indexOf(key); start >= 0; start = lower.indexOf(key, start + key.length())) {
            result.setSpan(new ForegroundColorSpan(color), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /** Shows the given text views in the accent colour of root's theme. */
    public static void highlight(View root, View... views) {
        TypedValue value = new TypedValue();
        root.getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        int color = value.data;
        for (View view : views) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            }
        }
    }

    /** True for a null or blank name. */
    public static boolean isEmpty(String name) {
        return name == null || name.trim().isEmpty();
    }

    public static boolean isInvalidName(String name) {
        return isEmpty(name);
    }

    /** The player takes tasks once the launch work of this process is done. */
    public static boolean isPlayerAvailable() {
        return AppContext.getAppState().isReady();
    }

    public static void setKeepScreenOn(Activity activity, boolean keepOn) {
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** Keeps the activity's screen on while highlight is true. */
    public static void applyHighlight(Activity activity, boolean highlight) {
        setKeepScreenOn(activity, highlight);
    }

    /** TelephonyManager's call state; 0 (idle) when it can't be read. */
    public static int getCallState(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return manager == null ? TelephonyManager.CALL_STATE_IDLE : manager.getCallState();
        } catch (SecurityException e) {
            return TelephonyManager.CALL_STATE_IDLE;
        }
    }

    /**
     * The description of the "Clear" item: the set's name for sets whose songs can be cleared
     * (recently played, most played and the user's lists), else null.
     */
    public static String getClearLabel(Context context, MusicSet set) {
        if (set == null) return null;
        int id = set.getId();
        return id == -2 || id == -11 || id >= 1 ? set.getName() : null;
    }

    /** The app's launcher intent, to bring the app to the front from outside an activity. */
    public static Intent getLaunchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    public static Intent createMainIntent(Context context) {
        return getLaunchIntent(context);
    }

    public static PendingIntent getServicePendingIntent(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getService(context, requestCode, intent, flags);
    }

    /** The file path behind a file:// or MediaStore content:// uri, or null. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if (!"content".equals(uri.getScheme())) return null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Uri uriOf(Music music) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId());
    }

    public static void shareMusic(Activity activity, Music music) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uriOf(music));
        startShare(activity, intent);
    }

    public static void shareMusics(Activity activity, List<Music> musics) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Music music : musics) uris.add(uriOf(music));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("audio/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startShare(activity, intent);
    }

    private static void startShare(Activity activity, Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
