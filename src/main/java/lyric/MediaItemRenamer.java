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

/**
 * Every change writes the item, the database and the queued copies, so the player and the lists
 * agree.
 */
public class MediaItemRenamer {
    public static void rename(MediaItem mediaItem, String str) {
        mediaItem.setLyricPath(str);
        MediaRepository.updateLyricPath(mediaItem.getId(), str);
        EventBus.getInstance().post(new MediaItemChangedEvent(mediaItem));
        // The updater copies only the lyric path onto the queued entry.
        AudioController.getInstance().updateItemInQueue(mediaItem, new PlayQueue.ItemUpdater<MediaItem>() {
            public void update(MediaItem mediaItem, MediaItem mediaItem2) {
                mediaItem.setLyricPath(mediaItem2.getLyricPath());
            }
        });
    }

    /**
     * Repoints every item whose lyric path equals str exactly, case included; str must not be
     * null. The work runs in the background and the callback on the main thread.
     */
    public static void renameAll(final String str, final String str2, final Runnable callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                List<MediaItem> items = MediaRepository.queryItems(0, new MediaSet(-1), false);
                final ArrayList<MediaItem> arrayList = new ArrayList<>();
                for (MediaItem mediaItem : items) {
                    if (str.equals(mediaItem.getLyricPath())) {
                        mediaItem.setLyricPath(str2);
                        arrayList.add(mediaItem);
                    }
                }
                if (!arrayList.isEmpty()) {
                    for (MediaItem mediaItem2 : arrayList) {
                        MediaRepository.updateLyricPath(mediaItem2.getId(), mediaItem2.getLyricPath());
                    }
                }
                // Runs even when nothing matched, with an empty list, so the callback always
                // fires.
                MainHandler.getInstance().post(new Runnable() {
                    public void run() {
                        AudioController.getInstance().syncItems(arrayList);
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
     * Same as rename, and also tells EventBus listeners that the playing item changed.
     */
    public static void renameAndSync(MediaItem mediaItem, String str) {
        mediaItem.setLyricPath(str);
        MediaRepository.updateLyricPath(mediaItem.getId(), str);
        EventBus.getInstance().post(new MediaItemChangedEvent(mediaItem));
        EventBus.getInstance().post(PlayingItem.of(mediaItem));
        AudioController.getInstance().updateItemInQueue(mediaItem, new PlayQueue.ItemUpdater<MediaItem>() {
            public void update(MediaItem mediaItem, MediaItem mediaItem2) {
                mediaItem.setLyricPath(mediaItem2.getLyricPath());
            }
        });
    }
}
