/*
 * Builds a header row by inflating a fixed layout into itself and keeping references to its album
 * image, icon image and title text. XML attributes can preset all three at construction. The
 * public setters replace them later from resources or from a plain string.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;


import audio.mediaplayer.ipod.musicplayer.R;

public class PlayListHeaderItem extends FrameLayout {
    private ImageView iconView;
    private ImageView albumView;
    private TextView titleView;

    public PlayListHeaderItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayListHeaderItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this view as root attaches the layout's views as children here, which is
        // why the findViewById calls that follow succeed.
        View.inflate(context, R.layout.layout_fragment_playlist_header_item, this);
        albumView = findViewById(R.id.playlist_header_album);
        iconView = findViewById(R.id.playlist_header_icon);
        titleView = findViewById(R.id.playlist_header_title);

        // Attribute indices 0, 1 and 2 map to the album drawable, icon drawable and title. Each is
        // applied only when present, so otherwise the inflated layout's own content stays in
        // place.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PlayListHeaderItem);
            Drawable albumDrawable = typedArray.getDrawable(0);
            if (albumDrawable != null) {
                albumView.setImageDrawable(albumDrawable);
            }
            Drawable iconDrawable = typedArray.getDrawable(1);
            if (iconDrawable != null) {
                iconView.setImageDrawable(iconDrawable);
            }
            String title = typedArray.getString(2);
            if (title != null) {
                titleView.setText(title);
            }
            typedArray.recycle();
        }
    }

    public void setAlbum(@DrawableRes int resId) {
        albumView.setImageResource(resId);
    }

    public void setIcon(@DrawableRes int resId) {
        iconView.setImageResource(resId);
    }

    public void setTitle(@StringRes int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
