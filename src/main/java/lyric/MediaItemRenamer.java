/*
 * Points media items at a lyric file and spreads the change. The in-memory item is updated, the
 * path is stored through MediaRepository, listeners receive a change event, and matching
 * play-queue entries copy the new path. renameAll does the same for every stored item that holds a
 * given path, off the main thread.
 */
package lyric;

import app.event.PlayingItem;
import app.player.AudioController;
import app.player.PlayQueue;
import bus.EventBus;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import executor.BackgroundExecutor;

import events.MediaItemChangedEvent;

import data.MediaRepository;

import util.MainHandler;

import java.util.ArrayList;
import java.util.List;

public class MediaItemRenamer {
    /**
     * Only the lyric path changes; the queue updater copies that one field, so other fields of
     * queued items are left alone.
     */
    public static void rename(MediaItem mediaItem, String lyricPath) {
        mediaItem.setLyricPath(lyricPath);
        MediaRepository.updateLyricPath(mediaItem.getId(), lyricPath);
        EventBus.getInstance().post(new MediaItemChangedEvent(mediaItem));
        AudioController.getInstance().updateItemInQueue(mediaItem, new PlayQueue.ItemUpdater<MediaItem>() {
            public void update(MediaItem target, MediaItem source) {
                target.setLyricPath(source.getLyricPath());
            }
        });
    }

    /**
     * Repoints every item whose lyric path equals oldPath exactly, case included; oldPath must not
     * be null. The work runs in the background and the callback on the main thread.
     */
    public static void renameAll(final String oldPath, final String newPath, final Runnable callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                // Each changed item is written back one by one. syncItems runs on the main thread
                // even when nothing changed, and unlike rename no change event is posted.
                List<MediaItem> items = MediaRepository.queryItems(0, new MediaSet(-1), false);
                final ArrayList<MediaItem> changed = new ArrayList<>();
                for (MediaItem mediaItem : items) {
                    // equals is called on oldPath, so items with a null lyric path simply fail to
                    // match.
                    if (oldPath.equals(mediaItem.getLyricPath())) {
                        mediaItem.setLyricPath(newPath);
                        changed.add(mediaItem);
                    }
                }
                if (!changed.isEmpty()) {
                    for (MediaItem mediaItem : changed) {
                        MediaRepository.updateLyricPath(mediaItem.getId(), mediaItem.getLyricPath());
                    }
                }
                MainHandler.getInstance().post(new Runnable() {
                    public void run() {
                        AudioController.getInstance().syncItems(changed);
                        Runnable runnable = callback;
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same steps as rename, plus a PlayingItem event for the item, posted after the change event.
     */
    public static void renameAndSync(MediaItem mediaItem, String lyricPath) {
        mediaItem.setLyricPath(lyricPath);
        MediaRepository.updateLyricPath(mediaItem.getId(), lyricPath);
        EventBus.getInstance().post(new MediaItemChangedEvent(mediaItem));
        EventBus.getInstance().post(PlayingItem.of(mediaItem));
        AudioController.getInstance().updateItemInQueue(mediaItem, new PlayQueue.ItemUpdater<MediaItem>() {
            public void update(MediaItem target, MediaItem source) {
                target.setLyricPath(source.getLyricPath());
            }
        });
    }
}
