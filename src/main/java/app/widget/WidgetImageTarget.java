/*
 * Receives album art that Glide loads for one track and redraws the given widget with it, or with
 * AlbumArt.empty() when the load fails or is cleared.
 */
package app.widget;

import android.graphics.drawable.Drawable;
import android.util.Log;

import app.playback.AudioController;

import com.prisario.music.entity.Music;
import com.prisario.music.widget.BaseAppWidget;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import artwork.AlbumArt;

import util.Logger;

public class WidgetImageTarget extends CustomTarget<AlbumArt> {

    private final AppWidget widget;
    private final Music music;

    public WidgetImageTarget(AppWidget widget, Music music) {
        // The requested load size uses the widget's current size as width and its size as height.
        super(widget.getCurrentSize(), widget.getSize());
        this.widget = widget;
        this.music = music;
    }

    @Override
    public void onResourceReady(AlbumArt resource, Transition<? super AlbumArt> transition) {
        if (Logger.debug) Log.e("BaseAppWidget", "onResourceReady");
        // A load can finish after the track has changed, so a result is applied only while this
        // music still equals the controller's current one. Stale results are dropped without
        // touching the widget.
        if (music.equals(AudioController.getInstance().getCurrentMusic())) {
            BaseAppWidget.markUpdated(widget);
            widget.update(music, resource);
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if (music.equals(AudioController.getInstance().getCurrentMusic())) {
            BaseAppWidget.markUpdated(widget);
            widget.update(music, AlbumArt.empty());
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        if (music.equals(AudioController.getInstance().getCurrentMusic())) {
            BaseAppWidget.markUpdated(widget);
            widget.update(music, AlbumArt.empty());
        }
    }

}
