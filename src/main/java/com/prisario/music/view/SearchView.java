/*
 * Builds a themed search bar from an inflated layout and passes its text to an optional
 * OnQueryTextListener. The constructor registers this view as the close button's click handler and
 * as the edit text's text-change and editor-action handler, then styles both from the current
 * theme. Each text change goes to onQueryTextChange and shows or hides the close button. A search
 * or done IME action sends the whole text to onQueryTextSubmit. Clearing with the close button
 * goes through the same text-change path, so the listener also receives the empty string.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import audio.mediaplayer.ipod.musicplayer.R;

import app.ui.util.ColorUtils;

import theme.Theme;
import app.theme.ThemeManager;

import util.DrawableUtil;
import util.EditTextUtils;
import util.ViewUtils;

public class SearchView extends LinearLayout
        implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
    private ImageView closeButton;
    private EditText queryEditText;
    /**
     * Optional; while null, changes and submits are dropped without effect.
     */
    private OnQueryTextListener listener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates with attachToRoot true, so the layout's children become children of this
        // LinearLayout and the findViewById calls below look up the Material search ids inside it.
        LayoutInflater.from(context).inflate(R.layout.layout_search_view_detail, this, true);
        closeButton = findViewById(com.google.android.material.R.id.search_close_btn);
        queryEditText = findViewById(com.google.android.material.R.id.search_src_text);
        // Caps the query length at 120 characters through the helper.
        EditTextUtils.setMaxLength(queryEditText, 120);
        closeButton.setOnClickListener(this);
        queryEditText.addTextChangedListener(this);
        queryEditText.setOnEditorActionListener(this);
        // applyTheme is called only here, so the styling reflects the theme current at
        // construction.
        applyTheme(ThemeManager.getInstance().getTheme());
    }

    /**
     * Sends the raw text as typed, not trimmed; reached only from onEditorAction.
     */
    private void submitQuery() {
        if (listener != null) {
            listener.onQueryTextSubmit(queryEditText.getText().toString());
        }
    }

    private void applyTheme(Theme theme) {
        int color = theme.getTextColor();
        queryEditText.setTextColor(color);
        // Hint uses the text color with alpha 128, and the selection highlight uses the theme's
        // highlight color with alpha 77.
        queryEditText.setHintTextColor(ColorUtils.withAlpha(theme.getTextColor(), 128));
        queryEditText.setHighlightColor(ColorUtils.withAlpha(theme.getHighlightColor(), 77));
        // A transparent-plate theme removes the plate background entirely; otherwise the plate
        // keeps its drawable, tinted with the text color at alpha 128.
        if (theme.isPlateTransparent()) {
            findViewById(com.google.android.material.R.id.search_plate).setBackground(null);
        } else {
            ViewUtils.setBackgroundTint(findViewById(com.google.android.material.R.id.search_plate),
                    ColorUtils.withAlpha(color, 128));
        }
        ImageViewCompat.setImageTintList(closeButton, ColorStateList.valueOf(theme.getTextColor()));
        ViewUtils.setBackground(closeButton, DrawableUtil.createBackground(0, theme.getRippleColor()));
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public EditText getEditText() {
        return queryEditText;
    }

    @Override
    public void onClick(View view) {
        // Only the close button registers this listener, so this check just guards against other
        // views.
        if (view == closeButton) {
            queryEditText.setText("");
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Search and done both submit; returning false leaves the action unconsumed, so the
        // editor's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            submitQuery();
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Guards against a null sequence so the listener always receives a non-null string.
        if (charSequence == null) {
            charSequence = "";
        }
        if (listener != null) {
            listener.onQueryTextChange(charSequence.toString());
        }
        if (charSequence.length() > 0) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the text
            // field's width does not change as text appears or disappears.
            closeButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnQueryTextListener(OnQueryTextListener onQueryTextListener) {
        listener = onQueryTextListener;
    }

    /**
     * The boolean results of both methods are ignored by this view.
     */
    public interface OnQueryTextListener {
        boolean onQueryTextChange(String newText);

        boolean onQueryTextSubmit(String query);
    }
}
