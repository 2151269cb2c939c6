/*
 * A dialog for lyric display settings: text size, colour, auto-scroll, alignment, typeface style,
 * a desktop-lyrics toggle, the current track's time offset, and a link to the offset adjuster.
 * Each control writes its value to MusicPreferences and then calls AudioController.notifyListeners
 * with a PlayerUpdateEvent, setting a different flag for each kind of change. show() opens the
 * dialog under the tag "DialogLyricSetting", and syncTimestampError uses that tag to find an open
 * instance and switch which sections are visible. createContentView registers the dialog with
 * DeskLrcManager so the toggle follows desktop-lyric visibility, and onDestroy unregisters it.
 */
package dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.mediaplayer.view.ColorSelectView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import desklrc.DeskLrcManager;

import dialog.ColorThemedDialog;

import events.PlayerUpdateEvent;

import lyrics.LyricText;

import app.permission.FloatWindowPermission;
import app.permission.PermissionCallback;

import app.ui.util.MusicPreferences;

import skin.BindingUtils;
import theme.Theme;

import ui.selection.SelectionGroup;

import app.ui.util.ColorUtils;
import util.ToastUtils;
import util.ViewUtils;

public class LyricSettingDialog extends ColorThemedDialog
        implements ColorSelectView.OnColorChangedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        DeskLrcManager.ThemeListener {

    /**
     * Desktop-lyrics toggle. Its selected state follows DeskLrcManager visibility, and it stays
     * null until createContentView runs, so callbacks check for null.
     */
    private View floatButton;
    /**
     * Offset label, null until the content view exists, which is why updateOffsetText checks it
     * first.
     */
    private TextView timeOffsetText;
    /**
     * Kept so updateSectionVisibility can switch sections after creation, when syncTimestampError
     * calls it.
     */
    private View rootView;

    /**
     * Returns true only when lyricText is non-null and its status is 5, and applies that result to
     * an open dialog if one is found by the tag that show() uses. The caller can pass the same
     * flag to show() so a new dialog starts in the matching state.
     */
    public static boolean syncTimestampError(BaseActivity baseActivity, LyricText lyricText) {
        boolean timestampError = lyricText != null && lyricText.getStatus() == 5;
        // findFragmentByTag gives null when no dialog is showing, so the update is simply skipped.
        LyricSettingDialog dialog = (LyricSettingDialog) baseActivity.getSupportFragmentManager()
                .findFragmentByTag("DialogLyricSetting");
        if (dialog != null) {
            dialog.updateSectionVisibility(timestampError);
        }
        return timestampError;
    }

    /**
     * Shows a toast for the new state, stores it, and fires an event with only the third flag set.
     */
    private void onAutoScrollChanged(SelectBox box, boolean changed, boolean checked) {
        ToastUtils.show(activity,
                checked ? R.string.lyric_auto_scroll_on : R.string.lyric_auto_scroll_off);
        MusicPreferences.getInstance().putBoolean("lyric_auto_scroll", checked);
        AudioController.getInstance().notifyListeners(new PlayerUpdateEvent(false, false, true, false, false));
    }

    /**
     * Static because it needs no dialog state: it stores the id chosen in the SelectionGroup and
     * fires an event with only the fourth flag set. It returns true to the group's listener.
     */
    private static boolean onAlignChanged(View item, int id) {
        MusicPreferences.getInstance().putInt("lyric_align", id);
        AudioController.getInstance().notifyListeners(new PlayerUpdateEvent(false, false, false, true, false));
        return true;
    }

    /**
     * Same pattern as onAlignChanged, but it stores "lyric_style" and sets only the fifth flag.
     */
    private static boolean onStyleChanged(View item, int id) {
        MusicPreferences.getInstance().putInt("lyric_style", id);
        AudioController.getInstance().notifyListeners(new PlayerUpdateEvent(false, false, false, false, true));
        return true;
    }

    /**
     * The auto-scroll row shows only when timestampError is true, while the colour and
     * offset-adjust rows show only when it is false. Before the view is inflated this does
     * nothing.
     */
    private void updateSectionVisibility(boolean timestampError) {
        if (rootView != null) {
            ViewUtils.setVisible(rootView.findViewById(R.id.lyric_auto_scroll_layout), timestampError);
            ViewUtils.setVisible(rootView.findViewById(R.id.lyric_color_layout), !timestampError);
            ViewUtils.setVisible(rootView.findViewById(R.id.lyric_adjust_settings), !timestampError);
        }
    }

    /**
     * The offset is divided by 1000 and given an "s" suffix, so it is read as milliseconds. For
     * example, 500 becomes "+0.5s" and -1500 becomes "-1.5s": negative values get no prefix
     * because the float already prints its minus sign. Zero uses the "normal" string.
     */
    private void updateOffsetText(int offset) {
        if (timeOffsetText != null) {
            if (offset == 0) {
                this.timeOffsetText.setText(R.string.lrc_time_normal);
            } else {
                TextView textView = this.timeOffsetText;
                StringBuilder sb;
                if (offset < 0) {
                    sb = new StringBuilder();
                } else {
                    sb = new StringBuilder();
                    sb.append("+");
                }
                sb.append(((float) offset) / 1000.0f);
                sb.append("s");
                textView.setText(sb.toString());
            }
        }
    }

    /**
     * The timestampError flag travels as the "TimestampError" argument, which createContentView
     * reads. The tag must stay equal to the one in syncTimestampError.
     */
    public static void show(BaseActivity baseActivity, boolean timestampError) {
        LyricSettingDialog dialog = new LyricSettingDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("TimestampError", timestampError);
        dialog.setArguments(bundle);
        dialog.show(baseActivity.getSupportFragmentManager(), "DialogLyricSetting");
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.dialog_lyric_setting, null);

        // The seek bar covers text sizes 14 to 22.
        SeekBar lyricSeekBar = rootView.findViewById(R.id.lyric_seek_bar);
        // Progress is the size minus 14: a stored size of 18 shows as progress 4, and
        // onProgressChanged adds 14 back.
        int textSize = MusicPreferences.getInstance().getLyricTextSize();
        lyricSeekBar.setMax(8);
        lyricSeekBar.setProgress(textSize - 14);
        lyricSeekBar.setOnSeekBarChangeListener(this);

        ColorSelectView selectColorView = rootView.findViewById(R.id.lyric_color_select);
        selectColorView.setColor(MusicPreferences.getInstance().getLyricColor());
        selectColorView.setOnColorChangedListener(this);
        // The initial selected state is set further down from the preference, and later changes
        // arrive through onDeskLrcVisibilityChanged.
        floatButton = rootView.findViewById(R.id.lyric_desk_select);
        floatButton.setOnClickListener(this);

        SelectBox autoScrollSelect = rootView.findViewById(R.id.lyric_auto_scroll_select);
        // Auto-scroll defaults to off when nothing is stored.
        autoScrollSelect.setSelected(MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false));
        autoScrollSelect.setOnSelectChangedListener((selectBox, changed, checked) ->
                LyricSettingDialog.this.onAutoScrollChanged(selectBox, changed, checked));

        timeOffsetText = rootView.findViewById(R.id.lyric_adjust_text);
        rootView.findViewById(R.id.lyric_adjust_settings).setOnClickListener(this);
        // The feedback row is always hidden, so its onClick branch is not reached through this
        // layout.
        rootView.findViewById(R.id.lyric_feedback).setVisibility(View.GONE);

        // The alignment and typeface groups both collect their buttons from this one layout,
        // telling them apart by tag. Alignment defaults to 1 and style to 0.
        LinearLayout layout = rootView.findViewById(R.id.lyric_align_layout);
        int align = MusicPreferences.getInstance().getInt("lyric_align", 1);
        SelectionGroup alignGroup = new SelectionGroup();
        alignGroup.selectByTag(layout, "alignButton");
        alignGroup.select(align);
        alignGroup.setListener((view, id) -> onAlignChanged(view, id));

        int style = MusicPreferences.getInstance().getInt("lyric_style", 0);
        SelectionGroup styleGroup = new SelectionGroup();
        styleGroup.selectByTag(layout, "typefaceButton");
        styleGroup.select(style);
        styleGroup.setListener((view, id) -> onStyleChanged(view, id));

        ViewUtils.setSelected(floatButton,
                MusicPreferences.getInstance().isShowDesktopLyrics());

        // getArguments() is only non-null when the dialog was built through show(). Calling
        // getBoolean on a null Bundle would throw.
        updateSectionVisibility(getArguments().getBoolean("TimestampError"));
        // Fills the offset label from the current track through the same path used on track
        // changes.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        // Paired with removeListener in onDestroy so the manager does not keep calling a destroyed
        // dialog.
        DeskLrcManager.getInstance().addListener(this);

        return rootView;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Ends the requestDisallowTouch(true) call made in onStartTrackingTouch when the drag
        // started.
        requestDisallowTouch(false);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("lyricSettingsSeek".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(util.DrawableUtil.createProgressDrawable(theme.getHighlightColor(),
                    theme.getAccentColor(), 8));
            seekBar.setThumbColor(theme.getAccentColor());
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(
                    BindingUtils.getSecondaryTextColor(theme.getTextColor()), theme.getAccentColor(),
                    BindingUtils.getDisabledTextColor(theme.getTextColor())));
            return true;
        } else if ("alignButton".equals(tag)) {
            androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(
                    BindingUtils.getSecondaryTextColor(theme.getTextColor()), theme.getAccentColor(),
                    BindingUtils.getDisabledTextColor(theme.getTextColor())));
            // Alignment buttons also get a selector background with no fill and the highlight
            // colour. Typeface buttons get a rounded one with a 4dp radius.
            ViewUtils.setBackground(view,
                    util.DrawableUtil.createSelector(0, theme.getHighlightColor()));
            return true;
        } else if ("typefaceButton".equals(tag)) {
            ((TextView) view).setTextColor(ColorUtils.createColorStateList(
                    BindingUtils.getSecondaryTextColor(theme.getTextColor()), theme.getAccentColor(),
                    BindingUtils.getDisabledTextColor(theme.getTextColor())));
            ViewUtils.setBackground(view, util.DrawableUtil.createRoundSelector(0, theme.getHighlightColor(),
                    util.DensityUtil.dp2px(view.getContext(), 4.0f)));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        requestDisallowTouch(true);
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Refreshes the offset label whenever the track changes.
        updateOffsetText(music.getLyricOffset());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are stored, and a size equal to the stored one fires nothing. A real
        // change fires an event with only the first flag set.
        if (fromUser) {
            int value = progress + 14;
            if (value != MusicPreferences.getInstance().getLyricTextSize()) {
                MusicPreferences.getInstance().setLyricTextSize(value);
                AudioController.getInstance().notifyListeners(new PlayerUpdateEvent(true, false, false, false, false));
            }
        }
    }

    @Override
    public void onDeskLrcLockChanged(boolean locked) {
    }

    @Override
    public void onDeskLrcVisibilityChanged(boolean selected) {
        if (floatButton != null) {
            ViewUtils.setSelected(floatButton, selected);
        }
    }

    @Override
    public void onColorChanged(int color) {
        // Stores the colour and fires an event with only the second flag set.
        MusicPreferences.getInstance().setLyricColor(color);
        AudioController.getInstance().notifyListeners(new PlayerUpdateEvent(false, true, false, false, false));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lyric_desk_select) {
            // A button that is not selected means desktop lyrics are off, so this click turns them
            // on. The button's selected state is not changed here; it arrives through
            // onDeskLrcVisibilityChanged.
            if (!v.isSelected()) {
                // Without overlay permission the click only opens the permission dialog with
                // request code 15 and returns. onResume rechecks with the same code and enables
                // lyrics if permission was granted.
                if (!FloatWindowPermission.hasFloatWindowPermission(getContext())) {
                    FloatWindowPermission.showPermissionDialog(activity,
                            activity.getString(R.string.float_window_permission_tip), 15);
                    return;
                }
                DeskLrcManager.getInstance().setEnabled(true);
            } else {
                DeskLrcManager.getInstance().setEnabled(false);
            }
        } else if (v.getId() == R.id.lyric_adjust_settings) {
            // This dialog is dismissed first, then the next one is shown on the host fragment
            // manager.
            dismiss();
            LyricAdjustDialog.newInstance().show(getHostFragmentManager(), null);
        } else if (v.getId() == R.id.lyric_feedback) {
            dismiss();
            LyricFeedbackDialog.newInstance().show(getHostFragmentManager(), null);
        }
    }

    @Override
    public void onDestroy() {
        DeskLrcManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turn the desktop lyrics on once the overlay permission has been granted.
        FloatWindowPermission.recheckPermission(activity, 15, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    DeskLrcManager.getInstance().setEnabled(true);
                }
            }
        });
    }
}
