/*
 * Lets the user pick one playlist limit option from a column of rows and saves the choice through
 * PlaylistLimits on OK. One of the rows takes a custom number from a text field. The selection is
 * held as the selected flag on each row's first child. onCreateView sets it from the stored type,
 * and row clicks in onClick move it.
 */
package dialog2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.PlaylistLimits;

import dialog.ThemedBaseDialog;

import theme.Theme;

import util.EditTextUtils;
import util.KeyboardUtil;
import util.StringUtils;
import util.ToastUtils;

public class PlaylistLimitDialog extends ThemedBaseDialog implements View.OnClickListener {
    private EditText customEditText;
    private ViewGroup container;

    public static PlaylistLimitDialog newInstance() {
        return new PlaylistLimitDialog();
    }

    /**
     * Returns the position of the first row whose first child is selected, or falls back to 4 when
     * no row is selected.
     */
    private int getSelectedIndex() {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (((ViewGroup) container.getChildAt(i)).getChildAt(0).isSelected()) {
                return i;
            }
        }
        return 4;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            EditTextUtils.applyColors(editText, theme.getAccentColor(), theme.getTintColor());
            editText.setHintTextColor(theme.isDarkTheme() ? 0x4D000000 : 0x4DFFFFFF);
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_ok:
                int index = getSelectedIndex();
                // Every row except index 7 is saved with -1 as its limit, while row 7 takes its
                // limit from the text field. Text that fails to parse gets the -1 default, and
                // that or any zero or negative value shows an error toast. The method then returns
                // without dismissing, so the user can correct the entry.
                if (index != 7) {
                    PlaylistLimits.setPlaylistLimit(index, -1);
                } else {
                    int limit = StringUtils.parseInt(EditTextUtils.getTextString(customEditText, true), -1);
                    if (limit <= 0) {
                        ToastUtils.showToast(activity, R.string.input_error);
                        return;
                    }
                    PlaylistLimits.setPlaylistLimit(index, limit);
                }
                // falls through to dismiss
            case R.id.dialog_button_cancel:
                dismiss();
                return;
            default:
                // Any other click comes from a row: the clicked row's first child becomes selected
                // and every other row's is cleared, keeping a single selection.
                for (int i = 0; i < container.getChildCount(); i++) {
                    ViewGroup row = (ViewGroup) container.getChildAt(i);
                    row.getChildAt(0).setSelected(view == row);
                }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_playlist_limit, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        container = view.findViewById(R.id.playlist_limit_container);
        // If the stored type matches no row index, no row starts selected, and getSelectedIndex
        // then falls back to 4.
        int playlistLimitType = PlaylistLimits.getPlaylistHeartLimitType();
        for (int i = 0; i < container.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) container.getChildAt(i);
            row.getChildAt(0).setSelected(i == playlistLimitType);
            row.setOnClickListener(this);
        }
        customEditText = view.findViewById(R.id.playlist_limit_edittext);
        // Focusing the text field fakes a click on its parent, so starting to type selects the row
        // that holds the field.
        customEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    onClick((View) customEditText.getParent());
                }
            }
        });
        int playlistTrackLimit = PlaylistLimits.getPlaylistTrackLimit();
        // The field is prefilled only with a positive stored limit; otherwise it starts empty.
        if (playlistTrackLimit > 0) {
            customEditText.setText(String.valueOf(playlistTrackLimit));
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Hides any soft keyboard the text field opened, so it does not outlive the dialog.
        KeyboardUtil.hideKeyboard(customEditText, activity);
    }
}
