/*
 * Implements the lock-screen opener with an empty body, so opening the lock activity does nothing.
 */
package com.prisario.mediaplayer.reflect;

import android.content.Context;

import androidx.annotation.Keep;

import player.LockHelper;

@Keep
public class VideoLockOpener implements LockHelper.LockOpener {
    @Override
    public void openLockActivity(Context context) {
    }
}
