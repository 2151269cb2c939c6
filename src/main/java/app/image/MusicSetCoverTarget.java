/*
 * Glide bitmap target that adds a home-screen shortcut for one music set once its cover has
 * loaded. Clearing and failure go through the same path with a null bitmap, and the loaded flag
 * lets only the first of these callbacks reach ShortcutUtil.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import app.ui.util.ShortcutUtil;

import com.prisario.music.entity.MusicSet;

import util.AppContext;

public class MusicSetCoverTarget extends CustomTarget<Bitmap> {
    private final MusicSet musicSet;
    private boolean loaded;

    public MusicSetCoverTarget(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        if (loaded) {
            return;
        }
        loaded = true;
        ShortcutUtil.addMusicSetShortcut(AppContext.getInstance().getContext(), musicSet, resource);
    }

    @Override
    public void onLoadCleared(Drawable resource) {
        onResourceReady(null, null);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        onResourceReady(null, null);
    }
}
