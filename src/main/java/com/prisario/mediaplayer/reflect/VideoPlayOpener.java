/*
 * Entry points that start playback of video items. Each sets the playlist and selected item on the
 * shared AudioController, may open VideoPlayActivity, and records the items as recent on
 * BackgroundExecutor. The last-played and single-item paths launch the activity first and attach a
 * sink built from a null surface. The video-as-audio path attaches a null-display sink and opens
 * no screen, and the item-click paths branch on the current play mode type. Recent-list updates
 * and tag changes run off the calling thread, so they may finish after playback has been set.
 */
package com.prisario.mediaplayer.reflect;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import audio.mediaplayer.ipod.musicplayer.R;

import opener.PlayOpener;

import app.player.AudioController;
import app.player.MediaItemUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.activity.VideoPlayActivity;

import data.MediaRepository;

import util.Logger;

import java.util.List;

import media.MediaDbUtils;

import executor.BackgroundExecutor;

import app.ui.util.AdHelper;

import playback.SurfaceSink;

@Keep
public class VideoPlayOpener implements PlayOpener {

    @Override
    public void openVideoPlayActivity(Context context, boolean newTask, boolean primaryScreen) {
        VideoPlayActivity.launch(context, primaryScreen);
    }

    public static void doLastPlayClicked(Context context, List<MediaItem> mediaItems, MediaItem selectItem) {
        VideoPlayActivity.launch(context, true);
        AudioController.getInstance().setVideoSink(SurfaceSink.fromSurface(null));
        AudioController.getInstance().setMusicWithItemMode(mediaItems, selectItem, 1);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The tag is set on the background thread, after setMusicWithItemMode has already
                // run on the caller's thread.
                AudioController.getInstance().setTag(context.getResources().getString(R.string.video_menu_last_play));
                MediaRepository.addToRecent(mediaItems);
            }
        });
    }

    public static void doVideoAsAudioClicked(Context context, List<MediaItem> mediaItems, MediaItem selectItem) {
        AudioController.getInstance().setMusicWithItemMode(mediaItems, selectItem, 1);
        AudioController.getInstance().setVideoSink(SurfaceSink.createNullDisplay());
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MediaRepository.addToRecent(mediaItems);
            }
        });
    }

    public static void doVideoItemClicked(final Context context, final List<MediaItem> mediaItems, final MediaItem selectItem) {
        int playModeType = AudioController.getInstance().getPlayMode().getType();
        if (Logger.DEBUG) {
            Log.e("VideoPlayOpener", "doVideoItemClicked displayPlatform:" + playModeType);
        }

        // With play mode type 2 the list is set with mode argument 1, and no ad is shown and no
        // activity launched. Otherwise the list is set with 0, and the activity is launched only
        // from the ad callback.
        if ((playModeType == 2)) {
            AudioController.getInstance().setMusicWithItemMode(mediaItems, selectItem, 1);
        } else {
            // context must be an Activity here because it is cast for the ad call, and the cast
            // throws for any other Context.
            AdHelper.showFeatureAdWithCallback((Activity) context, true, new Runnable() {
                @Override
                public void run() {
                    AudioController.getInstance().setMusicWithItemMode(mediaItems, selectItem, 0);
                    VideoPlayActivity.launch(context, true);
                }
            });
        }

        // Scheduled right away, so the items are added to recent before the ad callback runs.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MediaRepository.addToRecent(mediaItems);
            }
        });
    }

    /**
     * Same flow as the item overload, but it selects by index through setMusicAt instead of by
     * item.
     */
    public static void doVideoItemClicked(final Context context, final List<MediaItem> mediaItems, final int position) {
        if (AudioController.getInstance().getPlayMode().getType() == 2) {
            AudioController.getInstance().setMusicAt(mediaItems, position, 1);
        } else {
            AdHelper.showFeatureAdWithCallback((Activity) context, true, new Runnable() {
                @Override
                public void run() {
                    AudioController.getInstance().setMusicAt(mediaItems, position, 0);
                    VideoPlayActivity.launch(context, true);
                }
            });
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MediaRepository.addToRecent(mediaItems);
            }
        });
    }

    public static void singleVideoPlayActivity(final Context context, final MediaItem mediaItem) {
        VideoPlayActivity.launch(context, true);
        AudioController.getInstance().setVideoSink(SurfaceSink.fromSurface(null));
        // The single item is wrapped in its own list. toList is called again in the background
        // task for the recent entry.
        AudioController.getInstance().setMusicWithItemMode(MediaItemUtils.toList(mediaItem), mediaItem, 1);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AudioController.getInstance().setTag(MediaDbUtils.buildTag(null, mediaItem));
                MediaRepository.addToRecent(MediaItemUtils.toList(mediaItem));
            }
        });
    }
}
