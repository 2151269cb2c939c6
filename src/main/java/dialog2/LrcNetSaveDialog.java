/*
 * Shows lyric text in an editable field inside a height-capped scroll view and, on confirm, passes
 * the edited text to the hosting ActivityLrcNetSearch through saveLyric. The text goes from
 * newInstance to createContentView through the PendingIntentFlags holder under one fixed key, not
 * through the arguments bundle, so both sides must use the same key string. While a finger is down
 * on the scroll view the dialog calls requestDisallowTouch(true), and it calls it with false on
 * lift or cancel. Cancel only dismisses, and confirm refuses empty text with a toast.
 */
package dialog2;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.view.LyricScrollView;

import dialog.ColorThemedDialog;

import theme.Theme;

import util.DensityUtil;
import util.EditTextUtils;
import util.PendingIntentFlags;
import util.ScreenUtils;
import util.ToastUtils;
import util.ViewUtils;

public class LrcNetSaveDialog extends ColorThemedDialog implements View.OnClickListener {

    private String lyricContent;
    private EditText lyricInput;

    /**
     * The bundle stays empty but must still be set, because createContentView reads the held lyric
     * only when getArguments() is non-null.
     */
    public static LrcNetSaveDialog newInstance(String lyricContent) {
        LrcNetSaveDialog dialog = new LrcNetSaveDialog();
        Bundle bundle = new Bundle();
        // The lyric text is kept in a shared holder instead of the arguments bundle
        PendingIntentFlags.put("DialogLyricNetSave_lyricContent", lyricContent);

        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Only DOWN, UP and CANCEL change the setting, so MOVE events in between keep whatever DOWN
     * asked for during the whole gesture.
     */
    private void handleTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestDisallowTouch(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            requestDisallowTouch(false);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            lyricContent = (String) PendingIntentFlags.get("DialogLyricNetSave_lyricContent", true);
        }

        View view = inflater.inflate(R.layout.dialog_lrc_net_save, null);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        LyricScrollView lyricScrollView = view.findViewById(R.id.lrc_edit_scroll_view);
        // Caps the scroll view at 52% of screen height; for example, a 2000 px screen gives
        // (int)(2000 * 0.52) = 1040 px.
        int maxHeight = (int) (ScreenUtils.getScreenHeight(context) * 0.52f);
        lyricScrollView.setMaxHeight(maxHeight);
        lyricScrollView.setOnDispatchTouchListener((touchedView, event) -> handleTouch(touchedView, event));
        lyricInput = (EditText) view.findViewById(R.id.lrc_edit_input);
        lyricInput.setText(lyricContent);

        return view;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            editText.setTextColor(theme.getTextColor());
            editText.setHintTextColor(theme.getHintColor());
            // This alpha-tinted color replaces the theme hint color set on the line above.
            int color = theme.isDark() ? 0x4d000000 : 0x4dffffff;
            editText.setHintTextColor(color);
            ViewUtils.setBackground(view, new ColorDrawable(Color.TRANSPARENT));
            return true;
        } else if ("dialogEditTextBackground".equals(tag)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(DensityUtil.dp(view.getContext(), 1f), theme.isDark() ?
                    0x1a000000 : 0x26ffffff);
            drawable.setCornerRadius(DensityUtil.dp(view.getContext(), 2f));
            ViewUtils.setBackground(view, drawable);
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    protected int getContentPadding() {
        return 16;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                break;
            case R.id.dialog_button_ok:
                String lyricText = EditTextUtils.getText(lyricInput, true);
                // Empty input keeps the dialog open and only shows a toast, so saveLyric is never
                // called with empty text.
                if (TextUtils.isEmpty(lyricText)) {
                    ToastUtils.show(context, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
                    return;
                }
                // The host must be an ActivityLrcNetSearch or the cast throws, and the dialog is
                // dismissed before the save call.
                dismiss();
                ((ActivityLrcNetSearch) context).saveLyric(lyricText);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lyricInput.requestFocus();
    }

}
