/*
 * Receives a Glide-loaded bitmap and pushes it into the playback notification through the service.
 * The update happens only when the play mode type is not 2 and the item is still the controller's
 * current item. A failed load takes the same path with a null bitmap, so the notification is still
 * refreshed, without artwork.
 */
package app.notification2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import app.player.AudioController;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.reflect.VideoNotifyMusicBinder;
import com.prisario.mediaplayer.service.VideoPlayService;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import util.Logger;
import util.ScreenUtils;

public class NotificationImageTarget extends SimpleTarget<Bitmap> {

    private VideoPlayService service;
    private MediaItem mediaItem;

    public NotificationImageTarget(VideoPlayService service, MediaItem mediaItem) {
        // Both sides are the screen width times 2/5, so the requested size is square; a 1080 px
        // wide screen gives 432 x 432.
        super(ScreenUtils.getScreenWidth(service) * 2 / 5, ScreenUtils.getScreenWidth(service) * 2 / 5);
        this.service = service;
        this.mediaItem = mediaItem;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        if (Logger.DEBUG) Log.i("NotificationImageTarget", "onResourceReady");
        // Comparing against the current item drops images that arrive after the track has changed,
        // so a late result cannot overwrite a newer notification.
        if (AudioController.getInstance().getPlayMode().getType() != 2
                && mediaItem.equals(AudioController.getInstance().getCurrentItem())) {
            VideoNotifyMusicBinder binder = new VideoNotifyMusicBinder();
            binder.setMediaItem(mediaItem);
            binder.setBitmap(resource);
            // The playing flag is read when the image arrives, not when the load started.
            binder.setPlaying(AudioController.getInstance().isPlaying());
            service.updateNotification(binder);
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        onResourceReady(null, null);
    }
}
