/*
 * Acts as the process-wide playback coordinator. It owns one MediaPlayerEngine and two PlayQueue
 * instances, and currentQueue points at the active one: getQueueType reports 0 for the playlist
 * queue and 1 for the shuffle queue. Navigation and queue-editing methods change the active queue,
 * give the engine the item to play, then pass the QueueResult to handleQueueResult, which posts
 * EventBus events, refreshes the service notification and sends audio broadcasts. Engine callbacks
 * arrive through PlayerListener and drive auto-advance, error skipping, recent-play recording and
 * the end of a sleep timer. Several queue-editing methods repost themselves to the main thread
 * when called from another thread.
 */
package app.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import audio.mediaplayer.ipod.musicplayer.R;

import bus.EventBus;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.player.floating.VideoFloatingHelper;
import com.prisario.mediaplayer.service.VideoPlayService;

import data.MediaRepository;

import app.event.RepeatState;
import app.event.SelectedItem;

import playback.ErrorState;
import playback.MediaPlayerEngine;
import playback.PlayerListener;
import playback.PlayerState;
import playback.SurfaceSink;
import playback.VideoSink;

import settings.AppSettings;

import source.MediaSetRegistry;
import source.PlaySource;

import app.model.EnabledState;
import app.model.FloatHolder;
import app.model.IndexHolder;
import app.model.IntWrapper;
import app.model.MediaItemState;
import app.model.MediaPlayCompleteEvent;
import app.model.RefHolder;
import app.model.SourceHolder;
import app.model.ToggleState;

import task.TaskScheduler;

import util.AppContext;
import util.Logger;
import util.MainHandler;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AudioController implements PlayerListener {
    private final MediaPlayerEngine player;
    private final PlayQueue<MediaItem> playlistQueue;
    private final PlayQueue<MediaItem> shuffleQueue;
    private PlayQueue<MediaItem> currentQueue;
    /**
     * True after playPreviousTrack moved backwards, and cleared by the other navigation paths and
     * at playback end. onErrorState reads it so that an automatic skip after a failed item keeps
     * going backwards.
     */
    private boolean skipPending;
    private boolean shuffleEnabled;
    /**
     * Set by enableSleep when SleepTimer wants playback to stop after the current item.
     * onPlaybackEnded and onErrorState consume it and call SleepTimer.onSleepFinished instead of
     * advancing.
     */
    private boolean sleepEnabled;
    private Context context;
    private PlayRecordHelper recentRecorder;
    private VideoFloatingHelper floatingHelper;
    private String tag = "";
    private int sleepLeft;
    private int stopPosition;

    /**
     * One shared instance, so scheduleTogglePlay and pauseIfPlaying can remove a pending delayed
     * toggle by identity.
     */
    private Runnable toggleTask = new Runnable() {
        @Override
        public void run() {
            togglePlayPause();
        }
    };

    /**
     * Lazily created singleton. The volatile field plus the second null check in getInstance stop
     * two threads from each building a controller.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AudioController instance;

    /**
     * Starts on the shuffle queue, so getQueueType is 1 until switchQueue(0) selects the playlist
     * queue. Registering as the engine listener here routes every engine callback below to this
     * singleton.
     */
    private AudioController() {
        playlistQueue = new PlayQueue<>(MediaSetRegistry.getPlaylistSource());
        shuffleQueue = new PlayQueue<>(MediaSetRegistry.getShuffleSource());
        currentQueue = shuffleQueue;

        player = new MediaPlayerEngine();
        player.addListener(this);
        context = AppContext.getInstance().getContext();
        recentRecorder = new PlayRecordHelper();
        tag = "";
    }

    /**
     * Does nothing on a failed result or when neither the list nor the current item changed. A
     * list change posts the list-changed event. A current-item change refreshes the notification
     * (unforced, so only while the service runs), announces the new item and sends the metadata
     * broadcast.
     */
    private void handleQueueResult(PlayQueue.QueueResult result) {
        if (Logger.enabled) {
            Log.v("AudioController", result.toString());
        }
        if (result.isSuccess() && (result.isListChanged() || result.isCurrentChanged())) {
            if (result.isListChanged()) {
                notifyMusicListChanged();
            }
            if (result.isCurrentChanged()) {
                MediaItem item = getCurrentItem();
                updateNotification(false);
                notifyMusicChanged(item);
                sendMetaChangedBroadcast(item);
            }
        }
    }

    /**
     * Only audio items are broadcast; video items send nothing.
     */
    private void sendMetaChangedBroadcast(MediaItem mediaItem) {
        if (mediaItem.isAudio()) {
            Intent intent = new Intent("com.android.music.metachanged");
            intent.putExtra("id", mediaItem.getId());
            intent.putExtra("track", mediaItem.getTitle());
            intent.putExtra("album", mediaItem.getAlbum());
            intent.putExtra("artist", mediaItem.getArtist());
            intent.putExtra("duration", mediaItem.getDuration());
            intent.putExtra("package", context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Same extras as the metadata broadcast plus the playing flag; it is sent from onStateChanged
     * for audio items only.
     */
    private void sendPlayStateBroadcast(MediaItem mediaItem, boolean isPlaying) {
        if (mediaItem.isAudio()) {
            Intent intent = new Intent("com.android.music.playstatechanged");
            intent.putExtra("id", mediaItem.getId());
            intent.putExtra("track", mediaItem.getTitle());
            intent.putExtra("album", mediaItem.getAlbum());
            intent.putExtra("artist", mediaItem.getArtist());
            intent.putExtra("duration", mediaItem.getDuration());
            intent.putExtra("package", context.getPackageName());
            intent.putExtra("playing", isPlaying);
            context.sendBroadcast(intent);
        }
    }

    private void notifyModeChanged() {
        if (Logger.enabled) {
            Log.v("AudioController", "notifyModeChanged");
        }

        EventBus.getDefault().post(RefHolder.of(getPlaySource()));
    }

    /**
     * Only the playlist queue (type 0) is filled from the repository. A null set becomes
     * MediaSet(-1), and the boolean passed to query is whether the set's priority is negative. The
     * shuffle queue gets an empty list.
     */
    private List<MediaItem> queryMediaItems(MediaSet mediaSet) {
        if (getQueueType() == 0) {
            if (mediaSet == null) {
                mediaSet = new MediaSet(-1);
            }
            return MediaRepository.query(0, mediaSet, mediaSet.getPriority() < 0);
        }
        return new ArrayList<>(0);
    }

    private void clearSkipPending() {
        if (skipPending) {
            skipPending = false;
        }
    }

    /**
     * A real switch clears the outgoing queue before swapping. Moving to the shuffle queue (any
     * non-zero type) returns at once. Every call that ends on the playlist queue, whether it
     * switched or was already there, also attaches a detached surface sink, which forces a
     * notification update in setVideoSink.
     */
    private void switchQueue(int type) {
        if (type != getQueueType()) {
            if (type != 0) {
                currentQueue.clear();
                currentQueue = shuffleQueue;
                return;
            } else {
                currentQueue.clear();
                currentQueue = playlistQueue;
            }
        } else if (type != 0) {
            return;
        }

        setVideoSink(SurfaceSink.createDetached());
    }

    /**
     * Lazy fill used before navigation: an empty active queue is loaded through queryMediaItems
     * and setQueue at index 0. For the shuffle queue that list is empty, so callers such as
     * togglePlayPause still check the size afterwards.
     */
    private void ensureQueueLoaded() {
        if (currentQueue.size() == 0) {
            setQueue(queryMediaItems(null), 0);
        }
    }

    public static AudioController getInstance() {
        if (instance == null) {
            synchronized (AudioController.class) {
                if (instance == null) {
                    instance = new AudioController();
                }
            }
        }
        return instance;
    }

    public int getSleepLeft() {
        return sleepLeft;
    }

    /**
     * Saves the outgoing position and clears any sleep handoff before stopping. The exit action is
     * sent from the engine's stop callback, so the service hears about it only when the engine
     * runs that callback.
     */
    public void stopPlaybackAndExit() {
        saveResumePosition(getResumePosition());
        cancelSleepTimer();
        PlaybackSession.getInstance().setActive(false);
        player.stop(false, new Runnable() {
            @Override
            public void run() {
                VideoPlayService.sendAction(context, "opraton_action_exit");
            }
        });
    }

    public boolean hasPlayError() {
        return player.playError;
    }

    /**
     * Positions go straight to PlayQueue.move, and any resulting change is reported through
     * handleQueueResult.
     */
    public void reorderQueue(int fromPosition, int toPosition) {
        handleQueueResult(this.currentQueue.move(fromPosition, toPosition));
    }

    public String getTag() {
        return this.tag;
    }

    /**
     * Off the main thread the call is reposted with the same arguments, so the update happens
     * later and this call returns before it.
     */
    public void updateItemInQueue(MediaItem mediaItem, PlayQueue.ItemUpdater<MediaItem> itemUpdater) {
        if (isMainThread()) {
            handleQueueResult(this.currentQueue.update(mediaItem, itemUpdater));
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    updateItemInQueue(mediaItem,itemUpdater);
                }
            });
        }
    }

    public int getQueueCount() {
        return this.currentQueue.count();
    }

    /**
     * Matching is left to PlayQueue.updateAll; this updater only copies fields onto the queue's
     * own instance with updateFrom.
     */
    public void syncItems(List<MediaItem> items) {
        PlayQueue.ItemUpdater<MediaItem> updater = new PlayQueue.ItemUpdater<MediaItem>() {
            @Override
            public void update(MediaItem target, MediaItem source) {
                target.updateFrom(source);
            }
        };
        if (isMainThread()) {
            handleQueueResult(this.currentQueue.updateAll(items, updater));
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    syncItems(items);
                }
            });
        }
    }

    /**
     * An identity check, not a stored flag. Many branches below key off the 0/1 value.
     */
    public int getQueueType() {
        return this.currentQueue == this.playlistQueue ? 0 : 1;
    }

    public void updateItemsWith(List<MediaItem> list, PlayQueue.ItemUpdater<MediaItem> itemUpdater) {
        if (isMainThread()) {
            handleQueueResult(this.currentQueue.updateAll(list, itemUpdater));
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    updateItemsWith(list, itemUpdater);
                }
            });
        }
    }

    public float getSpeed() {
        float speed = this.player.getSpeed();
        // A negative engine speed is reported as normal speed, for example -1.0 becomes 1.0.
        return speed < 0.0f ? 1.0f : speed;
    }

    /**
     * Runs only when forced or while VideoPlayService is running. On the shuffle queue with play
     * mode type 0 or 1 no update is sent, and a running service is told to exit instead. Every
     * other case asks the service to refresh, and isForce sends that request even when the service
     * is not yet running.
     */
    public void updateNotification(boolean isForce) {
        Log.d("AudioController", "updateNotification: "+VideoPlayService.isRunning());
        if (isForce || VideoPlayService.isRunning()) {
            if (getQueueType() == 1) {
                int type = getPlayMode().getType();
                if (type == 1 || type == 0) {
                    if (VideoPlayService.isRunning()) {
                        VideoPlayService.sendAction(this.context, "opraton_action_exit");
                        return;
                    }
                    return;
                }
            }
            VideoPlayService.sendAction(this.context, "ACTION_UPDATE_NOTIFICATION");
        }
    }

    public int getEngineStatus() {
        return this.player.getEngineStatus();
    }

    public PlaySource getShuffleSource() {
        return this.shuffleQueue.getSource();
    }

    public int getBufferPercent() {
        return this.player.getBufferPercent();
    }

    /**
     * The repost-to-main pattern here and in SleepTimer relies on this comparison with the main
     * looper's thread.
     */
    public boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public boolean isPlaying() {
        return this.player.isPlaying();
    }

    public boolean isPreparing() {
        return this.player.isPreparing();
    }

    public boolean isShuffleEnabled() {
        return this.shuffleEnabled;
    }

    /**
     * Shown state is simply whether showFloating created a helper that hideFloating has not yet
     * dropped.
     */
    public boolean isFloatingShown() {
        return this.floatingHelper != null;
    }

    public boolean isSleepEnabled() {
        return this.sleepEnabled;
    }

    /**
     * Advances with next(false). When the current item changed, the outgoing position is saved
     * before player.play, because saveResumePosition reads the engine's current item. If the queue
     * could not move, playback only resumes when paused.
     */
    public void playNextTrack() {
        ensureQueueLoaded();
        PlayQueue.QueueResult queueResult = this.currentQueue.next(false);
        if (queueResult.isCurrentChanged()) {
            clearSkipPending();
            cancelSleepTimer();
            saveResumePosition(getResumePosition());
            this.player.play(getCurrentItem(), 1);
            handleQueueResult(queueResult);
            return;
        }
        if (!isPlaying()) {
            togglePlayPause();
        }
    }

    public void notifyMusicChanged(MediaItem mediaItem) {
        if (Logger.enabled) {
            Log.v("AudioController", "notifyMusicChanged");
        }
        EventBus.getDefault().post(SelectedItem.of(mediaItem));
    }

    public void notifyMusicListChanged() {
        if (Logger.enabled) {
            Log.v("AudioController", "notifyMusicListChanged");
        }
        // List changes go out as RepeatState(-1, -1). PlayRecordHelper posts other RepeatState
        // codes after its database writes.
        EventBus.getDefault().post(RepeatState.of(-1, -1));
    }

    /**
     * Only logs; no widget work happens here.
     */
    public void updateWidget() {
        if (Logger.enabled) {
            Log.v("AudioController", "updateWidget");
        }
    }

    /**
     * Starts playback when it is not running.
     */
    public void play() {
        if (!isPlaying()) {
            togglePlayPause();
        }
    }

    /**
     * Drops any delayed toggle from scheduleTogglePlay first, so it cannot restart playback after
     * this pause. The sleep handoff is cancelled only on the playlist queue.
     */
    public void pauseIfPlaying() {
        MainHandler.getInstance().removeCallbacks(toggleTask);
        if (getQueueType() == 0) {
            cancelSleepTimer();
        }
        this.player.pauseIfPlaying();
    }

    /**
     * Unlike pauseIfPlaying, this cancels the sleep handoff on either queue and leaves any
     * scheduled toggle in place.
     */
    public void pause() {
        cancelSleepTimer();
        this.player.pause();
    }

    /**
     * Toasts instead of playing when the queue stays empty after loading or the current item has
     * no path. The engine starts the item fresh when nothing is loaded or a different item is
     * loaded, and toggles pause only when it already holds this item.
     */
    public void togglePlayPause() {
        if (getQueueType() == 0) {
            cancelSleepTimer();
        }
        ensureQueueLoaded();
        if (this.currentQueue.size() == 0) {
            ToastUtils.show(this.context, R.string.list_is_empty);
            return;
        }

        MediaItem media = getCurrentItem();

        if (TextUtils.isEmpty(media.getPath())) {
            ToastUtils.show(this.context, context.getString(R.string.invalid_music, media.getTitle()));
            return;
        }

        if (!this.player.isLoaded() || !media.equals(this.player.getCurrentItem())) {
            this.player.play(media, 1);
        } else {
            this.player.togglePause();
        }
    }

    /**
     * Resets the failing item's resume position to 0, and a pending sleep handoff ends the session
     * here instead of skipping. Otherwise a toast is shown unless the engine is marked silent.
     * Videos from a source of type 3 stop here, as do errors with what 1 and extra -19 or -38.
     * Extra Integer.MIN_VALUE also sets playError, and an automatic skip is scheduled only if the
     * item was playing.
     */
    @Override
    public void onErrorState(ErrorState errorState) {
        if (Logger.enabled) {
            Log.w("AudioController", "onError:" + errorState.toString() +", curmusic===="+getCurrentItem().getPath());
        }
        saveResumePosition(0);
        if (this.sleepEnabled) {
            this.sleepEnabled = false;
            SleepTimer.getInstance().onSleepFinished();
            return;
        }
        MediaItem media = getCurrentItem();
        if (!TextUtils.isEmpty(media.getTitle()) && !this.player.silent) {
            ToastUtils.show(this.context, context.getString(R.string.invalid_music, media.getTitle()));
        }

        if (media.isVideo() && getShuffleSource().getType() == 3) {
            return;
        }
        if (errorState.getWhat() == 1) {
            if (errorState.getExtra() == -19 || errorState.getExtra() == -38) {
                return;
            }
            if (errorState.getExtra() == Integer.MIN_VALUE) {
                this.player.playError = true;
            }
        }
        if (errorState.isPlayingWhenError()) {
            // After one second, under the key TAG_PLAY_NEXT, the skip goes backwards if the last
            // manual skip was previous and forwards with next(true) otherwise. After a successful
            // move the engine is marked silent, which the toast check above reads.
            TaskScheduler.schedule("TAG_PLAY_NEXT",  new Runnable() {
                @Override
                public void run() {
                    PlayQueue.QueueResult queueResult;
                    if (skipPending) {
                        queueResult = currentQueue.previous();
                    } else {
                        queueResult = currentQueue.next(true);
                    }
                    if (queueResult.isSuccess() && queueResult.isCurrentChanged()) {
                        player.play(getCurrentItem(), 1);
                        handleQueueResult(queueResult);
                        player.silent = true;
                    }
                }
            }, 1000L);
        }
    }

    /**
     * Replaces any pending toggle, so two calls with 500 and then 2000 ms toggle once, 2000 ms
     * after the second call.
     */
    public void scheduleTogglePlay(long delayMillis) {
        MainHandler.getInstance().removeCallbacks(toggleTask);
        MainHandler.getInstance().postDelayed(toggleTask, delayMillis);
    }

    @Override
    public void onItemPrepared(MediaItem mediaItem, boolean isVideo) {}

    /**
     * Pausing goes through pauseIfPlaying so that a scheduled toggle is also cleared.
     */
    public void resumeOrToggle() {
        if (isPlaying()) {
            pauseIfPlaying();
        } else { 
            togglePlayPause();
        }
    }

    @Override
    public void onItemChanged(MediaItem mediaItem, boolean isPlaying) {
        if (Logger.enabled) {
            Log.e("AudioController", "onPrepared:" + mediaItem.getTitle() + " preparing:" + isPlaying);
        }
        EventBus.getDefault().post(MediaItemState.of(mediaItem, isPlaying));
        if (!isPlaying) {
            mediaItem.setPlayTime(System.currentTimeMillis());
            this.recentRecorder.recordRecentPlay(mediaItem);
        }
    }

    /**
     * Same flow as playNextTrack, but it sets skipPending so that an error on the newly chosen
     * item skips further back.
     */
    public void playPreviousTrack() {
        ensureQueueLoaded();
        PlayQueue.QueueResult queueResult = this.currentQueue.previous();
        if (queueResult.isCurrentChanged()) {
            this.skipPending = true;
            cancelSleepTimer();
            saveResumePosition(getResumePosition());
            this.player.play(getCurrentItem(), 1);
            handleQueueResult(queueResult);
        } else if (!isPlaying()) {
            togglePlayPause();
        }
    }

    @Override
    public void onTrackChanged(IntWrapper track) {
        EventBus.getDefault().post(track);
    }

    @Override
    public void onTrackInfo(IndexHolder indexHolder) {
        EventBus.getDefault().post(indexHolder);
        this.recentRecorder.onPlayProgress(indexHolder.getIndex());

        if (getCurrentItem().getPlayTime() == 0L || getCurrentItem().getPlayTime() == -1L) {
            getCurrentItem().setPlayTime(System.currentTimeMillis());
            this.recentRecorder.recordRecentPlay(getCurrentItem());
        }
    }

    /**
     * If the jump leaves the queue empty, playback stops and the service exits. Otherwise the
     * engine gets the new item with flag 1 when something was playing and 0 when not.
     * handleQueueResult runs even when nothing changed.
     */
    public PlayQueue.QueueResult playAt(int position) {
        PlayQueue.QueueResult queueResult = this.currentQueue.jumpTo(position);
        if (queueResult.isCurrentChanged()) {
            clearSkipPending();
            cancelSleepTimer();
            if (this.currentQueue.count() == 0) {
                stopPlaybackAndExit();
            } else {
                saveResumePosition(getResumePosition());
                this.player.play(getCurrentItem(), isPlaying() ? 1 : 0);
            }
        }
        handleQueueResult(queueResult);
        return queueResult;
    }

    /**
     * Sets the finished item's resume position to its full duration, and a sleep handoff stops
     * here. Otherwise the queue advances with next(true), except for a video in play mode type 0
     * or a registry type 1 source that AppSettings disallows. That source case posts a completion
     * event and stays stopped. Every other non-advancing case reloads the current item with flag 0
     * at position 0.
     */
    @Override
    public void onPlaybackEnded() {
        saveResumePosition(getCurrentItem().getDuration());
        clearSkipPending();
        if (this.sleepEnabled) {
            this.sleepEnabled = false;
            SleepTimer.getInstance().onSleepFinished();
            return;
        }

        boolean isVideoSingle = getCurrentItem().isVideo() && getPlayMode().getType() == 0;
        boolean isAudioSetSoundOff = MediaSetRegistry.typeOf(getPlaySource()) == 1 && !AppSettings.getInstance().isPlayAllowed();
        if (!isVideoSingle && !isAudioSetSoundOff) {
            PlayQueue.QueueResult queueResult = this.currentQueue.next(true);
            if (queueResult.isSuccess()) {
                this.player.play(getCurrentItem(), 1);
                handleQueueResult(queueResult);
                return;
            }
        }
        if (isAudioSetSoundOff) {
            EventBus.getDefault().post(new MediaPlayCompleteEvent());
            saveResumePosition(getCurrentItem().getDuration());
            return;
        }
        this.player.play(getCurrentItem(), 0);
        player.seek(0, false);
        handleQueueResult(PlayQueue.QueueResult.of(true, false));
    }

    /**
     * Translates the item into an index with MediaItemUtils.indexOf and leaves the rest to playAt.
     */
    public PlayQueue.QueueResult playItem(MediaItem mediaItem) {
        return playAt(MediaItemUtils.indexOf(this.currentQueue.getItems(), mediaItem));
    }

    /**
     * Returns null when called off the main thread, because the removal is reposted and its result
     * is not yet known.
     */
    public PlayQueue.QueueResult removeFromQueue(List<MediaItem> list) {
        if (isMainThread()) {
            PlayQueue.QueueResult queueResult = this.currentQueue.removeAll(list);
            if (queueResult.isCurrentChanged()) {
                clearSkipPending();
                cancelSleepTimer();
                saveResumePosition(getResumePosition());
                this.player.play(getCurrentItem(), isPlaying() ? 1 : 0);
            }
            handleQueueResult(queueResult);
            return queueResult;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                removeFromQueue(list);
            }
        });
        return null;
    }


    /**
     * Records against the engine's current item, not the queue's, which is why callers save before
     * player.play switches items.
     */
    public void saveResumePosition(int pos) {
        this.recentRecorder.recordResumePosition(this.player.getCurrentItem(), pos);
    }

    public void seekTo(int progress, boolean syncPlayback) {
        this.player.seek(progress, syncPlayback);
    }

    /**
     * The new source is saved in the registry and announced through a mode-changed event.
     */
    public void changeSource(PlaySource source) {
        this.currentQueue.changeSource(source);
        MediaSetRegistry.save(source);
        notifyModeChanged();
    }

    /**
     * Acts only while sleepEnabled is set, which happens after SleepTimer's countdown expires or
     * through enableSleepAfterTrack. It then cancels the timer and shows a toast.
     */
    public void cancelSleepTimer() {
        if (this.sleepEnabled) {
            this.sleepEnabled = false;
            SleepTimer.getInstance().cancelSleep();
            ToastUtils.show(this.context, R.string.sleep_close);
        }
    }

    public void selectAudioTrack(int audioIndex) {
        this.player.selectAudioTrack(audioIndex);
    }

    /**
     * Before adding, each checked item already in the active queue is appended to the caller's
     * list, so that list is modified. The list-changed event is posted either way: by
     * handleQueueResult when addAll changed the list, and explicitly when it did not.
     */
    public void addItemsToQueue(List<MediaItem> items) {
        if (isMainThread()) {
            if (items != null) {
                for (MediaItem item : currentQueue.getItems()) {
                    if (item.isChecked())
                        items.add(item);
                }
            }
            PlayQueue.QueueResult queueResult = currentQueue.addAll(items);
            handleQueueResult(queueResult);
            if (!queueResult.isListChanged()) {
                notifyMusicListChanged();
            }
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    addItemsToQueue(items);
                }
            });
        }
    }

    /**
     * Forces a notification refresh for the new sink, saves the position when the sink type is 0,
     * and announces the sink on the bus.
     */
    public void setVideoSink(VideoSink sink) {
        player.setVideoSink(sink);
        updateNotification(true);
        if (sink.getType() == 0) {
            saveResumePosition(getResumePosition());
        }
        EventBus.getDefault().post(SourceHolder.of(sink));
    }

    /**
     * Unlike stopPlaybackAndExit, this saves no position and sends no exit action; it only empties
     * the active queue and stops the engine.
     */
    public void stopPlayback() {
        this.clearSkipPending();
        this.cancelSleepTimer();
        PlayQueue.QueueResult queueResult = this.currentQueue.clear();
        this.player.stop(true, null);
        this.handleQueueResult(queueResult);
    }

    public void setStopPosition(int index) {
        this.stopPosition = index;
    }

    /**
     * Each engine play/pause change forces a notification update, posts the enabled state and
     * sends the play-state broadcast.
     */
    @Override
    public void onStateChanged(boolean isPlaying) {
        updateNotification(true);
        EventBus.getDefault().post(EnabledState.of(isPlaying));

        sendPlayStateBroadcast(getCurrentItem(), isPlaying);
    }

    public void hideFloating() {
        if (floatingHelper != null) {
            floatingHelper.hide();
            floatingHelper = null;
        }
    }

    public void setSleepLeft(int sleepLeft) {
        this.sleepLeft = sleepLeft;
    }

    /**
     * Ignores null items and items with id -1. The flag is flipped on the passed object, the
     * favorite record is added or removed in the repository, and the queue's own copy receives
     * only the favorite flag through the updater.
     */
    public void toggleFavorite(MediaItem mediaItem) {
        if (mediaItem != null && mediaItem.getId() != -1) {
            mediaItem.setFavorite(!mediaItem.isFavorite());
            if (mediaItem.isFavorite()) {
                MediaRepository.addFavorite(1, MediaItemUtils.toRecord(mediaItem));
            } else {
                MediaRepository.removeFavorite(1, MediaItemUtils.toRecord(mediaItem), false);
            }

            updateItemInQueue(mediaItem, new PlayQueue.ItemUpdater<MediaItem>() {
                @Override
                public void update(MediaItem target, MediaItem source) {
                    target.setFavorite(source.isFavorite());
                }
            });
            notifyMusicListChanged();
        }
    }

    /**
     * Delegates with flags 2.
     */
    public void setQueue(List<MediaItem> items, int position) {
        setMusicAt(items, position, 2);
    }

    /**
     * A non-empty list moves to the shuffle queue before its items replace the contents, while a
     * null list only moves the index. When the current item changed, the same save-then-play order
     * as the navigation methods is used, with flags passed to the engine.
     */
    public void setMusicAt(List<MediaItem> items, int position, int flags) {
        if (Logger.enabled) {
            Log.d("AudioController", "setMusic1");
        }
        if (isMainThread()) {
            if (items != null && !items.isEmpty()) {
                switchQueue(1);
            }
            PlayQueue.QueueResult queueResult;
            if (items == null) {
                queueResult = this.currentQueue.setIndex(position);
            } else {
                queueResult = this.currentQueue.setItems(items, position);
            }

            if (queueResult.isCurrentChanged()) {
                clearSkipPending();
                cancelSleepTimer();
                saveResumePosition(getResumePosition());
                this.player.play(getCurrentItem(), flags);
            }
            handleQueueResult(queueResult);
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    setMusicAt(items, position, flags);
                }
            });
        }
    }

    public PlaySource getPlaySource() {
        return this.currentQueue.getSource();
    }

    public void setMusicWithItem(List<MediaItem> items, MediaItem item) {
        setMusicWithItemMode(items, item, 2);
    }

    public PlayerState getPlayerState() {
        return player.getTrackState();
    }

    /**
     * Looks up the item in the given list, or in the active queue when the list is null. An absent
     * item falls back to index 0.
     */
    public void setMusicWithItemMode(List<MediaItem> items, MediaItem item, int flags) {
        if (Logger.enabled) {
            Log.d("AudioController", "setMusic2");
        }
        int index;
        if (items == null) {
            index = MediaItemUtils.indexOfOrDefault(this.currentQueue.getItems(), item, 0);
        } else {
            index = MediaItemUtils.indexOfOrDefault(items, item, 0);
        }
        setMusicAt(items, index, flags);
    }

    /**
     * Never returns null: an empty queue yields the placeholder item for the current queue type.
     */
    public MediaItem getCurrentItem() {
        MediaItem item = this.currentQueue.getCurrent();
        return item == null ? MediaItem.getEmpty(getQueueType()) : item;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * True returns the queue's own list. False returns a new ArrayList copy that the caller can
     * modify without touching the queue.
     */
    public List<MediaItem> getQueueItems(boolean immutable) {
        if (immutable) {
            return this.currentQueue.getItems();
        }
        return new ArrayList<>(this.currentQueue.getItems());
    }

    /**
     * Disabling also resets stopPosition and sleepLeft to 0. Every call posts the new ToggleState.
     */
    public void setShuffleEnabled(boolean enabled) {
        if (!enabled) {
            stopPosition = 0;
            sleepLeft = 0;
        }
        shuffleEnabled = enabled;
        EventBus.getDefault().post(ToggleState.of(enabled));
    }

    public int getCurrentIndex() {
        return currentQueue.getIndex();
    }

    public void enableSleep() {
        sleepEnabled = true;
    }

    public int getResumePosition() {
        return player.getPosition();
    }

    public void setSpeed(float speed) {
        player.setSpeed(speed);
        EventBus.getDefault().post(FloatHolder.of(speed));
    }

    /**
     * A missing sink is replaced by a none sink, so callers can call getType without a null check.
     */
    public VideoSink getPlayMode() {
        VideoSink sink = player.getSink();
        return sink == null ? SurfaceSink.createNone() : sink;
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public int getStopPosition() {
        return stopPosition;
    }

    /**
     * Reuses an existing helper, so repeated calls show the same window.
     */
    public void showFloating() {
        if (floatingHelper == null) {
            floatingHelper = new VideoFloatingHelper();
        }
        floatingHelper.show();
    }
}
