/*
 * Helpers for video files: formatting a timestamp, restricting a rename text field, and sharing a
 * file through a send intent. shareFile uses a FileProvider content URI on API 24 and above and a
 * file URI below. A failed share is logged and reported with a toast.
 */
package app.hide;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import audio.mediaplayer.ipod.musicplayer.R;

import util.Logger;
import util.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoFileUtils {

    /**
     * A new formatter is built on each call and renders epoch milliseconds in the default time
     * zone and locale.
     */
    public static String formatDate(long date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(date));
    }

    public static void setupRenameInput(EditText editText, final Context context) {
        // Length is capped at 120 characters. The second filter tests the inserted text against
        // one character from the set backslash, slash, colon, star, question mark, quote, dot,
        // angle brackets and pipe. Because matches() compares the whole inserted text, only an
        // insertion that is exactly one of these characters is rejected.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(120), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Pattern pattern = Pattern.compile("[\\\\/:*?\"\\.<>|]");
                Matcher matcher = pattern.matcher(source.toString());
                if (matcher.matches()) {
                    ToastUtils.showText(context, String.format(context.getString(R.string.video_rename_input_fliter), "[\\\\/:*?\"\\.<>|]"));
                    // An empty string drops the insertion; returning null keeps it unchanged.
                    return "";
                }
                return null;
            }
        }});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once the text reaches the 120-character cap, every further change event shows
                // the warning toast again.
                if (s.length() >= 120) {
                    ToastUtils.showTextRes(context, R.string.video_input_so_long_tips);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    public static void shareFile(Context context, String filePath) {
        try {
            File file = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri data = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name), file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.putExtra(Intent.EXTRA_STREAM, data != null ? data : Uri.fromFile(file));
            intent.setType("text/*");
            context.startActivity(intent);
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
            Log.e("Share", "" + e);
            ToastUtils.showTextWithDuration(context, R.string.video_share_failed, Toast.LENGTH_SHORT);
        }
    }

}
