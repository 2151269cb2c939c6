/*
 * Lets the user type or edit lyrics for one track and save them to a lyric file. newInstance puts
 * the track in the Bundle but hands the LyricText over through PendingIntentFlags under a shared
 * key, which onCreateView reads back. If a lyric is present it is formatted on a background thread
 * and posted back into the editor; otherwise the editor starts empty with an example hint.
 * Pressing OK checks the text, closes the dialog and writes the file on BackgroundExecutor,
 * reporting the outcome on the main thread and passing the new path to LyricPlayer.
 */
package dialog2;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.BackgroundTask;

import com.prisario.music.entity.Music;
import com.prisario.music.view.LyricScrollView;

import dialog.ThemedBaseDialog;

import executor.BackgroundExecutor;

import lyric.LyricFormatter;
import lyric.LyricLoader;
import lyric.LyricPlayer;

import lyrics.LyricText;

import theme.Theme;
import app.theme.ThemeManager;

import util.DensityUtil;
import util.EditTextUtils;
import util.MainHandler;
import util.PendingIntentFlags;
import util.ScreenUtils;
import util.ToastUtils;
import util.ViewUtils;

public class LrcEditDialog extends ThemedBaseDialog implements View.OnClickListener {
    private Music music;
    private LyricText lyric;
    private EditText inputEdit;
    /**
     * Replaced in onCreateView by a theme-dependent color before formatting uses it.
     */
    private int lrcColor = Color.BLUE;

    public static LrcEditDialog newInstance(Music music, LyricText lyricText) {
        LrcEditDialog dialog = new LrcEditDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        // The key must match the one read back in onCreateView.
        PendingIntentFlags.put("DialogLrcEdit_lyricText", lyricText);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, music and lyric stay null, so the dialog shows the add title and an
        // empty editor.
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
            lyric = (LyricText) PendingIntentFlags.get("DialogLrcEdit_lyricText", true);
        }
        View view = inflater.inflate(R.layout.dialog_music_play_lrc_edit, null);
        view.findViewById(R.id.dialog_button_clear).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        LyricScrollView scrollView = (LyricScrollView) view.findViewById(R.id.lrc_edit_scroll_view);
        scrollView.setMaxHeight((int) (ScreenUtils.getScreenHeight(activity) * 0.52f));
        inputEdit = (EditText) view.findViewById(R.id.lrc_edit_input);
        // Light themes get a fixed highlight color; other themes use their own theme color.
        lrcColor = ThemeManager.getInstance().getCurrentTheme().isLightTheme() ? 0xFFFFB300 : ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        if (lyric != null) {
            loadLyricAsync(lyric, lrcColor);
        } else {
            applyLyricText(null);
        }
        ((TextView) view.findViewById(R.id.lrc_edit_title)).setText(lyric != null ? R.string.edit_lyric : R.string.add_lyric);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus goes to the editor every time the dialog resumes. getSoftInputMode asks the window
        // to resize for the keyboard instead of being covered by it.
        inputEdit.requestFocus();
    }

    private void loadLyricAsync(final LyricText lyricText, final int color) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                // Formatting runs off the main thread, and only the finished text is posted back,
                // since the EditText must be touched on the main thread.
                final CharSequence sequence = LyricFormatter.format(lyricText, color);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        applyLyricText(sequence);
                    }
                });
            }
        });
    }

    private void applyLyricText(CharSequence sequence) {
        // Writes only into an empty editor, so text typed before the background formatting
        // finishes is kept.
        if (TextUtils.isEmpty(inputEdit.getText())) {
            inputEdit.setText(sequence);
            inputEdit.setHint(activity.getString(R.string.add_lyric_hint) +
                    "\n\n" + "Example:" + "\n\n" + "[04:18.14]Michael Jackson - Beat It \n" +
                    "[00:38.36]They told him" + "\n" + "[00:39.38]Don't you ever come around here" +
                    "\n" + "[00:41.38]Don't wanna see your face" + "\n" + "[00:42.87]You better disappear" +
                    "\n" + "[00:44.88]The fire's in their eyes" + "\n" + "[00:46.37]And their words are really clear" +
                    "\n" + "[00:48.12]So beat it, just beat it" + "\n\n\n\n\n" );
            // Setting the cursor is posted to run after layout, moving it to the start so the top
            // of a loaded lyric is shown. An empty or null text skips this.
            if (sequence != null && sequence.length() > 0) {
                inputEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        inputEdit.setSelection(0);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            case R.id.dialog_button_clear:
                // Clear only empties the editor and keeps the dialog open.
                inputEdit.setText("");
                break;
            case R.id.dialog_button_ok:
                final String text = EditTextUtils.getText(inputEdit, true);
                // Empty input shows an error toast and returns before dismiss, so the dialog stays
                // open for another try.
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.show(activity, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
                    return;
                }
                dismiss();

                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The file path comes from the track and its title. The save result is
                        // captured before posting back, so the toast and the LyricPlayer update
                        // run on the main thread.
                        final String lyricPath = LyricLoader.getLyricPath(music, music.getTitle());
                        final boolean saved = LyricLoader.saveLyric(text, lyricPath);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // LyricPlayer is told about the new path only after a successful
                                // write.
                                if (saved) {
                                    ToastUtils.showMessage(activity, R.string.audio_editor_succeed);
                                    LyricPlayer.updateLyric(music, lyricPath);
                                } else {
                                    ToastUtils.showMessage(activity, R.string.save_lyric_failed);
                                }
                            }
                        });
                    }
                });
                break;
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            editText.setTextColor(theme.getTextColor());
            editText.setHintTextColor(theme.getHintColor());
            // This call replaces the hint color set on the line above with a fixed value chosen by
            // isLightTheme.
            editText.setHintTextColor(theme.isLightTheme() ? 0x4D000000 : 0x4DFFFFFF);
            ViewUtils.setBackground(view, new ColorDrawable(0));
            return true;
        } else if ("dialogEditTextBackground".equals(tag)) {
            // The border stroke is 1dp and the corners 2dp, both converted to pixels for this
            // view's context.
            GradientDrawable background = new GradientDrawable();
            background.setStroke(DensityUtil.dp2px(view.getContext(), 1.0f), theme.isLightTheme() ? 0x26000000 : 0x4DFFFFFF);
            background.setCornerRadius(DensityUtil.dp2px(view.getContext(), 2.0f));
            ViewUtils.setBackground(view, background);
            return true;
        }
        // Tags other than the two handled above fall through to the base theming.
        return super.applyTheme(theme, tag, view);
    }

}
