/*
 * A floating action button whose fill can be set from code to one plain colour.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Floating button whose fill follows the theme's colour.
 */
public class CustomFloatingActionButton extends FloatingActionButton {

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNormalColor(int color) {
        // ColorStateList.valueOf gives the same colour in every state, pressed and disabled
        // included.
        setBackgroundTintList(ColorStateList.valueOf(color));
    }
}
