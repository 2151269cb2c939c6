/*
 * Asks whether to resume playback and has a check option; when the check is selected at either
 * button, false is stored under "resume_play_dialog" in MusicPreferences. The static
 * resumeDialogShown flag is raised when the content view is built and cleared in onDestroyView,
 * and show() does nothing while it is raised, so a second copy is not opened over a live one.
 * Confirm dismisses the dialog and starts playback through AudioController, while cancel only
 * dismisses. The dialog also dismisses itself when onEnabledChanged reports true.
 */
package dialog2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;

import audio.mediaplayer.ipod.musicplayer.R;

import dialog.ColorThemedDialog;

import app.playback.AudioController;

import app.ui.util.MusicPreferences;

import theme.Theme;

import app.ui.util.ColorUtils;
import util.DensityUtil;
import util.DrawableUtil;
import util.ViewUtils;

public class ResumePlayDialog extends ColorThemedDialog implements View.OnClickListener {
    private ImageView selectIcon;
    /**
     * Shared by every instance: true from view creation until that view is destroyed.
     */
    public static boolean resumeDialogShown;

    public static ResumePlayDialog newInstance() {
        return new ResumePlayDialog();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_resume_play, null);
        selectIcon = (ImageView) view.findViewById(R.id.dialog_extra_select);
        view.findViewById(R.id.dialog_extra_layout).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        resumeDialogShown = true;
        return view;
    }

    @Override
    protected float getWidthRatio() {
        return 0.6f;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogResumePlayIcon".equals(tag)) {
            boolean isDark = theme.isDark();
            ((ImageView) view).setImageResource(isDark ? R.drawable.ic_dialog_resume_play_w : R.drawable.ic_dialog_resume_play);
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            // The unselected color depends on the theme: translucent black on dark themes and
            // translucent white otherwise. ImageViews get a tint list that combines this color
            // with the theme color, and TextViews get just the plain color.
            int color = theme.isDark() ? 0x4D000000 : 0x66FFFFFF;
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                ImageViewCompat.setImageTintList(imageView, ColorUtils.createTintListWithAlpha(color, theme.getThemeColor()));
            }
            return true;
        } else if ("dialogMessage".equals(tag)) {
            int color = theme.isDark() ? 0x80000000 : 0x99FFFFFF;
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                ImageViewCompat.setImageTintList(imageView, ColorUtils.createTintListWithAlpha(color, theme.getThemeColor()));
            }
            return true;
        } else if ("dialogButtonCancel".equals(tag)) {
            // Cancel gets a rounded background with a 48 dp radius, and its normal fill, pressed
            // fill and text color all switch with the theme's darkness.
            int pressedColor = theme.isDark() ? 0x1a000000 : 0x1affffff;
            int normalColor = theme.isDark() ? 0x0d000000 : 0x33ffffff;
            Drawable drawable = DrawableUtil.createRoundRect(normalColor, pressedColor, DensityUtil.dp(view.getContext(), 48f));
            int textColor = theme.isDark() ? 0x8a000000 : 0xffffffff;
            ViewUtils.setBackground(view, drawable);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(textColor);
            }
            return true;
        } else if ("dialogButtonResume".equals(tag)) {
            // The resume button is filled with the theme color and uses a translucent white when
            // pressed; its text color is not changed here.
            Drawable drawable = DrawableUtil.createRoundRect(theme.getThemeColor(), 0x1AFFFFFF, DensityUtil.dp(view.getContext(), 48f));
            ViewUtils.setBackground(view, drawable);
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                // The preference is written only when the check is selected; an unselected check
                // leaves any stored value as it is.
                if (selectIcon.isSelected()) {
                    MusicPreferences.getInstance().putBoolean("resume_play_dialog", false);
                }
                break;
            case R.id.dialog_button_ok:
                dismiss();
                if (selectIcon.isSelected()) {
                    MusicPreferences.getInstance().putBoolean("resume_play_dialog", false);
                }
                // Playback starts after the dialog is dismissed and the preference is written.
                AudioController.getInstance().play();
                break;
            case R.id.dialog_extra_layout:
                // Tapping the whole extra row toggles the check icon's selected state, which the
                // two buttons read later.
                selectIcon.setSelected(!selectIcon.isSelected());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resumeDialogShown = false;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // While another instance's view exists, the request is dropped silently.
        if (!resumeDialogShown) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        super.onEnabledChanged(enabled);
        // Only a change to enabled dismisses the dialog; dismissAllowingStateLoss lets this happen
        // even after the host's state has been saved.
        if (enabled) {
            dismissAllowingStateLoss();
        }
    }
}
