/*
 * Loads a media item's artwork for VideoPlayService into a notification target or a remote target,
 * with rounding and fade both off. The notification load uses the service as its context, while
 * the remote load uses the application context.
 */
package com.prisario.mediaplayer.reflect;

import androidx.annotation.Keep;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.VideoPlayService;

import app.notification2.NotificationImageTarget;
import app.notification2.RemoteImageTarget;

import image.ImageLoader;
import image.ImageRequest;

@Keep
public class VideoServiceTargetLoader implements VideoPlayService.TargetLoader {

    @Override
    public void loadNotificationImage(VideoPlayService service, MediaItem mediaItem) {
        ImageLoader.load(service, new NotificationImageTarget(service, mediaItem), new ImageRequest(mediaItem).setRounded(false).setFade(false));
    }

    @Override
    public void loadRemoteImage(VideoPlayService service, MediaItem mediaItem) {
        ImageLoader.load(service.getApplication(), new RemoteImageTarget(service, mediaItem), new ImageRequest(mediaItem).setRounded(false).setFade(false));
    }
}
