/*
 * A two-choice lyric feedback dialog: tapping either choice dismisses it and shows the same
 * success toast, and themed item rows get rounded, pressable backgrounds.
 */
package dialog2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import dialog.ColorThemedDialog;

import theme.Theme;

import util.DensityUtil;
import util.DrawableUtil;
import util.ToastUtils;
import util.ViewUtils;

public class LyricFeedbackDialog extends ColorThemedDialog implements View.OnClickListener {

    public static LyricFeedbackDialog newInstance() {
        return new LyricFeedbackDialog();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lyric_feedback, null);
        view.findViewById(R.id.lyric_feedback_1).setOnClickListener(this);
        view.findViewById(R.id.lyric_feedback_2).setOnClickListener(this);
        return view;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Rows tagged dialogItem get the theme text color and a 2 dp rounded background whose
        // normal fill switches between near-transparent black and near-transparent white with the
        // theme's darkness; a non-TextView with this tag is still reported as handled.
        if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getTextColor());
                int radius = DensityUtil.dp(view.getContext(), 2f);
                Drawable drawable = DrawableUtil.createRoundRect(theme.isDark() ? 0x0d000000 : 0x0dffffff, theme.getPressedColor(), radius);
                ViewUtils.setBackground(view, drawable);
            }
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        // Both choices share this handler, so which one was tapped is not recorded.
        dismiss();
        ToastUtils.show(v.getContext(), R.string.lyric_feedback_succeed);
    }
}
