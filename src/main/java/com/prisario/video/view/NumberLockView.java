/*
 * Builds a grid of text keys in code, 4 rows by 3 columns, with each row and each key sharing
 * space equally by weight, and turns taps into a growing digit string held in input. Each accepted
 * tap reports the new length to the listener; reaching four digits also reports the string and
 * locks the keypad until clearInput or setCanClick(true). The linked NumberPwdView, attached
 * through its setLockView, is reset by clearInput and marked wrong by markError; taps themselves
 * don't touch it.
 */
package com.prisario.video.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.listener.PlaybackListener;
import util.DrawableUtil;

/**
 * Keypad for a four-digit password: each digit tapped is reported as the count entered so far
 * (onProgressChanged), the fourth as the whole password (onTitleChanged). The last key deletes a
 * digit.
 */
public class NumberLockView extends LinearLayout implements View.OnClickListener {

    /**
     * The lock screens hear the entry through their PlaybackListener methods.
     */
    public interface OnCompleteListener extends PlaybackListener {
    }

    public static final int PASSWORD_LENGTH = 4;
    /**
     * Read row by row into the grid at index row * 3 + column, so the blank at index 9 sits bottom
     * left, 0 in the middle and the delete sign bottom right.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232B"};

    private final StringBuilder input = new StringBuilder();
    private OnCompleteListener listener;
    private boolean canClick = true;
    /**
     * Package-private so NumberPwdView.setLockView can attach itself; it is null until then, and
     * every use checks it.
     */
    NumberPwdView pwdView;

    public NumberLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int column = 0; column < 3; column++) {
                String key = KEYS[row * 3 + column];
                TextView button = new TextView(context);
                button.setText(key);
                button.setTag(key);
                button.setGravity(Gravity.CENTER);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                // The blank key gets no background and no click listener, so it neither highlights
                // nor reaches onClick.
                if (!key.isEmpty()) {
                    Drawable background = DrawableUtil.createOvalSelector(0x00000000, 0x33808080);
                    button.setBackground(background);
                    button.setOnClickListener(this);
                }
                line.addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    /**
     * Forgets the digits entered; the keypad takes input again.
     */
    public void clearInput() {
        input.setLength(0);
        canClick = true;
        if (pwdView != null) {
            pwdView.setError(false);
            pwdView.setProgress(0);
        }
    }

    /**
     * Shows the entered digits as wrong.
     */
    public void markError() {
        if (pwdView != null) {
            pwdView.setError(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (!canClick) {
            return;
        }
        // The tag, not the shown text, names the key; the constructor set it to the same string.
        String key = (String) v.getTag();
        if ("\u232B".equals(key)) {
            // Deleting from an empty entry reports nothing.
            if (input.length() == 0) {
                return;
            }
            input.setLength(input.length() - 1);
        } else if (input.length() < PASSWORD_LENGTH) {
            input.append(key);
        } else {
            return;
        }
        if (listener != null) {
            listener.onProgressChanged(input.length());
        }
        // Example: taps 1, 2 and 3 report 1, 2 and 3; tapping 4 reports 4 and then "1234", after
        // which every key is ignored.
        if (input.length() == PASSWORD_LENGTH) {
            canClick = false;
            if (listener != null) {
                listener.onTitleChanged(input.toString());
            }
        }
    }
}
