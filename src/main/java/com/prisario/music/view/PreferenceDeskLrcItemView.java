/*
 * Provides a settings row that toggles desktop lyrics and, while lyrics are on, a lock button.
 * Clicks are forwarded to the shared DeskLrcManager rather than changing the views directly. While
 * attached, the check and lock states follow that manager through its listener callbacks. The
 * initial states are read from MusicPreferences at construction.
 */
package com.prisario.music.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.permission.FloatWindowPermission;

import app.ui.util.MusicPreferences;

import desklrc.DeskLrcManager;

public class PreferenceDeskLrcItemView extends FrameLayout implements View.OnClickListener, DeskLrcManager.ThemeListener {
    private ImageView lockView;
    private ImageView checkView;

    public PreferenceDeskLrcItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.preference_desk_lrc_item, this);
        lockView = findViewById(R.id.desk_lrc_lock);
        checkView = findViewById(com.google.android.material.R.id.checkbox);
        lockView.setOnClickListener(this);
        setOnClickListener(this);

        lockView.setSelected(MusicPreferences.getInstance().isDeskLrcLock());
        setLrcViewShowState(MusicPreferences.getInstance().isShowDesktopLyrics());
    }

    /**
     * Selection on the check view mirrors the display state, and the lock button is shown only
     * while lyrics are on.
     */
    private void setLrcViewShowState(boolean show) {
        if (show) {
            checkView.setSelected(true);
            lockView.setVisibility(VISIBLE);
        } else {
            checkView.setSelected(false);
            lockView.setVisibility(GONE);
        }
    }

    /**
     * Switches lyrics off when the stored preference is on but float window permission is missing,
     * bringing the setting back in line with what can be shown.
     */
    public void checkLrcPermission() {
        if (MusicPreferences.getInstance().isShowDesktopLyrics() && !FloatWindowPermission.hasFloatWindowPermission(getContext()))
            DeskLrcManager.getInstance().setShowDesktopLyrics(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            DeskLrcManager.getInstance().addListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.desk_lrc_lock) {
            DeskLrcManager.getInstance().toggleLock();
        } else {
            // Turning lyrics on needs float window permission first. Without it, the permission
            // dialog opens with request code 20 and nothing changes. getContext must be an
            // Activity for that cast to succeed.
            if (!checkView.isSelected()) {
                if (!FloatWindowPermission.hasFloatWindowPermission(getContext())) {
                    FloatWindowPermission.showPermissionDialog((Activity) getContext(), getResources().getString(R.string.float_window_permission_tip), 20);
                    return;
                }
                DeskLrcManager.getInstance().setShowDesktopLyrics(true);
            } else {
                DeskLrcManager.getInstance().setShowDesktopLyrics(false);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        DeskLrcManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onDeskLrcLockChanged(boolean lock) {
        lockView.setSelected(lock);
    }

    @Override
    public void onDeskLrcVisibilityChanged(boolean visible) {
        setLrcViewShowState(visible);
    }
}
