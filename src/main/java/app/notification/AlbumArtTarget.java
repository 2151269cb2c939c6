/*
 * Glide target that loads a square album-art image for one track and passes it to an ArtCallback
 * for the playback notification. The image size is computed once, in the static block. Each load
 * callback first checks that the track is still the AudioController's current one, then schedules
 * the callback with a delay. While loading or after a clear it passes empty art; once the load is
 * ready it passes the real art.
 */
package app.notification;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import app.playback.AudioController;

import artwork.AlbumArt;

import com.prisario.music.entity.Music;

import task.TaskScheduler;

import util.DensityUtil;
import util.AppContext;
import util.DeviceUtils;

public class AlbumArtTarget extends com.bumptech.glide.request.target.CustomTarget<AlbumArt> {
    public static final int LARGE_SIZE;
    public static final int SMALL_SIZE;
    private final ArtCallback callback;
    private final Music music;

    static {
        Context context = AppContext.getInstance().getContext();
        // 320 dp in pixels. On Oreo and later this is capped to the platform's media-metadata
        // bitmap limit when that dimen exists and is positive; e.g. 960 px on a 3x screen against
        // a 720 px limit becomes 720.
        int largeSize = DensityUtil.dp2px(context, 320.0f);
        if (DeviceUtils.isOreoOrLater()) {
            // Media metadata bitmaps must not exceed the system's configured maximum size
            Resources resources = context.getResources();
            int maxSize = 0;
            try {
                int identifier = resources.getIdentifier("config_mediaMetadataBitmapMaxSize", "dimen", "android");
                if (identifier != 0) {
                    maxSize = resources.getDimensionPixelSize(identifier);
                }
            } catch (Exception e) {
                // A missing or unreadable dimen leaves maxSize at 0, so the uncapped size is kept.
                e.printStackTrace();
            }
            if (maxSize > 0 && largeSize > maxSize) {
                largeSize = maxSize;
            }
        }
        LARGE_SIZE = largeSize;
        SMALL_SIZE = DensityUtil.dp2px(context, 120.0f);
    }

    public AlbumArtTarget(Music music, ArtCallback callback) {
        // Every load is requested as a LARGE_SIZE square, whatever view shows it.
        super(LARGE_SIZE, LARGE_SIZE);
        this.music = music;
        this.callback = callback;
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {

    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        // Empty art is sent when a load starts. Results for a track that is no longer current are
        // dropped, so a slow load cannot put its art over a newer track's notification.
        if (music.equals(AudioController.getInstance().getCurrentMusic())) {
            TaskScheduler.schedule("MusicNotificationTarget", new Runnable() {
                @Override
                public void run() {
                    callback.onArtReady(music, AlbumArt.createEmpty());
                }
            }, 50L);
        }
    }

    @Override
    public void onLoadCleared(Drawable placeHolderDrawable) {
        if (music.equals(AudioController.getInstance().getCurrentMusic())) {
            TaskScheduler.schedule("MusicNotificationTarget", new Runnable() {
                @Override
                public void run() {
                    callback.onArtReady(music, AlbumArt.createEmpty());
                }
            }, 50L);
        }
    }

    @Override
    public void onResourceReady(final AlbumArt resource, com.bumptech.glide.request.transition.Transition<? super AlbumArt> transition) {
        if (music.equals(AudioController.getInstance().getCurrentMusic())) {
            TaskScheduler.schedule("MusicNotificationTarget", new Runnable() {
                @Override
                public void run() {
                    callback.onArtReady(music, resource);
                }
            }, 50L);
        }
    }

    public interface ArtCallback {
        void onArtReady(Music music, AlbumArt albumArt);
    }


}
