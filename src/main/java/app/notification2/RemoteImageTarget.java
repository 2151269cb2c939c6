/*
 * Delivers a Glide-loaded bitmap, bounded by the art size limits in RemoteSenderImpl, to the
 * service as remote artwork for one media item. A failed load is forwarded as a null bitmap
 * through the same path.
 */
package app.notification2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import app.player.AudioController;

import app.remote.RemoteSenderImpl;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.VideoPlayService;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import util.Logger;

import java.lang.ref.WeakReference;

public class RemoteImageTarget extends SimpleTarget<Bitmap> {

    private WeakReference<VideoPlayService> serviceRef;
    private MediaItem mediaItem;

    public RemoteImageTarget(VideoPlayService service, MediaItem mediaItem) {
        super(RemoteSenderImpl.maxArtWidth, RemoteSenderImpl.maxArtHeight);
        // Held weakly so that a pending image load does not keep the service alive.
        serviceRef = new WeakReference<>(service);
        this.mediaItem = mediaItem;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        if (Logger.DEBUG) Log.i("RemoteImageTarget", "onResourceReady:" + mediaItem.getTitle());
        VideoPlayService service = serviceRef.get();
        // All three checks must pass: the service has not been collected, it reports itself
        // running, and the item is still current. Otherwise the result is discarded.
        if (null != service && VideoPlayService.isRunning()
                && mediaItem.equals(AudioController.getInstance().getCurrentItem())) {
            service.updateRemoteArtwork(mediaItem, resource);
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (Logger.DEBUG) Log.i("RemoteImageTarget", "onLoadFailed:" + mediaItem.getTitle());
        // A null bitmap reaches the service the same way a real one would, so the artwork is
        // updated to empty rather than left stale.
        onResourceReady(null, null);
    }
}
