/*
 * Keeps one process-wide controller between the play queue, the audio engine and everything that
 * shows playback. Commands edit PlayQueue, which returns a QueueResult. When the current entry
 * changed, the controller tells BassPlayer what to load, and handleQueueResult then saves the
 * queue and notifies listeners, the widget, the notification and broadcast receivers. Engine
 * events (prepared, progress, state, completion) arrive through PlayerCallback and are forwarded
 * the same way. Queue edits and listener calls are moved onto the main thread through MainHandler,
 * and play() waits until LoadQueueTask and RestorePlaybackTask have finished the first restore.
 */
package app.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.BackgroundTask;
import app.database.MusicDatabase;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.widget.BaseAppWidget;

import app.player2.BassPlayer;
import app.player2.CompleteInfo;
import app.player2.PlayerCallback;

import app.ui.util.MusicPreferences;
import app.ui.util.MusicSetUtil;

import app.widget.MediaSessionManager;

import dialog.MusicListener;

import events.GaplessChangedEvent;

import executor.BackgroundExecutor;
import task.TaskScheduler;

import overlay.OverlayManager;

import playmode.PlayMode;
import playmode.PlayModes;

import replaygain.GainController;

import util.AppContext;
import util.BitFlags;
import util.Callback;
import util.ListUtils;
import util.Logger;
import util.MainHandler;
import util.PathUtils;
import util.StringUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AudioController implements PlayerCallback {
    /**
     * volatile, so a thread that finds the instance non-null in getInstance also sees its
     * constructed fields.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AudioController sInstance;
    /**
     * Observers called only from the main-thread branch of each notify method; addListener skips
     * duplicates.
     */
    private final List<MusicListener> mListeners;
    /**
     * One shared instance, so playDelayed, pause and pauseWithoutSlide can remove a pending
     * delayed play by identity.
     */
    private final Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            play();
        }
    };
    /**
     * Receives the prepared track with its duration in onMusicPrepared, and every progress tick in
     * onProgress.
     */
    private final PlayCountTracker playbackCounter;

    // --- Boolean flags ---
    private boolean playPrevious;
    // --- Player ---
    final PlayQueue playQueue;
    /**
     * Also used by RestorePlaybackTask to load the restored track.
     */
    final BassPlayer player;
    private final Context context;
    /**
     * Persists the queue; handleQueueResult and scheduleQueueSave ask it to schedule a save.
     */
    private final QueueSaver queueSaver;

    // Playback state flags
    private boolean sleepTimerOn;
    /**
     * Set when play() is called before the restore ends; RestorePlaybackTask clears it and calls
     * play() again, and cancelPendingActions also clears it.
     */
    boolean playPending;
    /**
     * False until RestorePlaybackTask finishes, whether or not that task changed the queue.
     */
    boolean queueLoaded;

    /**
     * Sends the track fields under the com.android.music metachanged action, so outside receivers
     * following that convention see the new track; only handleQueueResult calls it, when the
     * current entry changed.
     */
    private void sendMetaChangedBroadcast(Music music) {
        Intent intent = new Intent("com.android.music.metachanged");
        intent.putExtra("id", music.getId());
        intent.putExtra("track", music.getTitle());
        intent.putExtra("album", music.getAlbum());
        intent.putExtra("artist", music.getArtist());
        intent.putExtra("duration", music.getDuration());
        intent.putExtra("package", this.context.getPackageName());
        this.context.sendBroadcast(intent);
    }

    /**
     * Same extras as the metachanged broadcast plus the playing flag; onStateChanged calls it with
     * the engine's new state.
     */
    private void sendPlayStateBroadcast(Music music, boolean isPlaying) {
        Intent intent = new Intent("com.android.music.playstatechanged");
        intent.putExtra("id", music.getId());
        intent.putExtra("track", music.getTitle());
        intent.putExtra("album", music.getAlbum());
        intent.putExtra("artist", music.getArtist());
        intent.putExtra("duration", music.getDuration());
        intent.putExtra("package", this.context.getPackageName());
        intent.putExtra("playing", isPlaying);
        this.context.sendBroadcast(intent);
    }

    /**
     * Reposts itself to the main thread when called elsewhere, so this class iterates listeners
     * only on the main thread; play mode changes use it.
     */
    private void refreshListeners() {
        if (BackgroundExecutor.isMainThread()) {
            for (MusicListener listener : this.mListeners) {
                listener.onRefresh();
            }
            updateWidget();
            return;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.refreshListeners();
            }
        });
    }

    /**
     * Asks MusicPlayService to refresh its notification through an action intent;
     * handleQueueResult checks isRunning first, onStateChanged does not.
     */
    private void updateNotification(Music music) {
        MusicPlayService.startWithAction(this.context, "ACTION_UPDATE_NOTIFICATION");
    }

    /**
     * Blocking database query; a null set means the tracks set from MusicSetUtil. Background tasks
     * call it, and so does loadQueueIfEmpty on the caller's thread.
     */
    final List<Music> loadMusicList(MusicSet musicSet) {
        if (musicSet == null) {
            musicSet = MusicSetUtil.createTracksSet(this.context);
        }
        return MusicDatabase.getInstance().queryMusics(musicSet);
    }

    /**
     * Used by play, next and previous: a command on an empty queue first fills it from the tracks
     * set, starting at index 0 with setMusicList's flag 2.
     */
    private void loadQueueIfEmpty() {
        if (this.playQueue.getQueueSize() == 0) {
            setMusicList(loadMusicList(null), 0);
        }
    }

    /**
     * Double-checked locking. restoreLastPlayData runs once, inside the lock, right after
     * construction, so the first caller starts the background restore.
     */
    public static AudioController getInstance() {
        if (sInstance == null) {
            synchronized (AudioController.class) {
                if (sInstance == null) {
                    sInstance = new AudioController();
                    sInstance.restoreLastPlayData();
                }
            }
        }
        return sInstance;
    }

    private void clearPreviousFlag() {
        if (this.playPrevious) {
            this.playPrevious = false;
        }
    }

    /**
     * Reached only through getInstance. The player gets this controller as its PlayerCallback
     * before any track is loaded.
     */
    private AudioController() {
        mListeners = new LinkedList();
        playQueue = new PlayQueue(new MusicWrapper());
        player = new BassPlayer();
        player.setListener(this);
        context = AppContext.getInstance().getContext();
        queueSaver = new QueueSaver();
        playbackCounter = new PlayCountTracker();
    }

    /**
     * Nothing happens unless the edit succeeded and changed the list or the current entry. A list
     * change schedules a save and sends onPlayerReady. It updates the widget itself only when the
     * current entry stayed the same, because notifyMusicChanged already does that. A current-entry
     * change refreshes the notification if the service runs, notifies listeners and the overlay,
     * and sends the metachanged broadcast.
     */
    final void handleQueueResult(PlayQueue.QueueResult queueResult) {
        if (Logger.DEBUG) {
            Log.i("AudioController", queueResult.toString());
        }
        if (queueResult.isSucceed() && (queueResult.getQueueChanged() || queueResult.getCurrentChanged())) {
            if (queueResult.getQueueChanged()) {
                queueSaver.scheduleSave();
                notifyQueueChanged();
                if (!queueResult.getCurrentChanged()) {
                    updateWidget();
                }
            }
            if (queueResult.getCurrentChanged()) {
                // Falls back to Music.createDefault() when the queue has no current entry.
                Music currentMusic = getCurrentMusic();
                if (MusicPlayService.isRunning()) {
                    updateNotification(currentMusic);
                }
                notifyMusicChanged(currentMusic);
                sendMetaChangedBroadcast(currentMusic);
            }
        }
    }

    /**
     * Used as a MusicPairConsumer: copies the source's favorite state onto each matching queue
     * entry.
     */
    private static void copyFavorite(Music target, Music source) {
        target.setFavorite(source.isFavorite());
    }

    /**
     * Callback after a favorite update. If the update reported no queue change, handleQueueResult
     * sent no onPlayerReady, so it is sent here; the return value is always true.
     */
    private boolean notifyIfQueueUnchanged(PlayQueue.QueueResult result) {
        if (!result.getQueueChanged()) {
            notifyQueueChanged();
        }
        return true;
    }

    /**
     * Runs on the background executor from toggleFavorite. It writes the track to playlist id 1 in
     * the database or removes it, then updateMusicWithCallback copies the favorite state onto
     * matching queue entries on the main thread.
     */
    private void applyFavorite(boolean liked, Music music) {
        if (liked) {
            MusicDatabase.getInstance().addMusicToPlaylist(music.getId(), 1);
        } else {
            MusicDatabase.getInstance().removeMusicFromPlaylist(music.getId(), 1);
        }
        updateMusicWithCallback(music, AudioController::copyFavorite, this::notifyIfQueueUnchanged);
    }

    /**
     * Auto-advance after a clean completion. On success the next entry loads with flags 5. On
     * failure the current entry loads with flags 12, and QueueResult.of(true, false) replaces the
     * failed result, because handleQueueResult ignores unsuccessful results.
     */
    private void playNextAuto() {
        PlayQueue.QueueResult result = playQueue.moveToNext(true);
        if (result.isSucceed()) {
            player.playNext(getCurrentMusic(), 5);
        } else {
            player.playNext(getCurrentMusic(), 12);
            result = PlayQueue.QueueResult.of(true, false);
        }
        handleQueueResult(result);
    }

    /**
     * The Later helpers let lambdas posted to MainHandler re-enter the public method once they run
     * on the main thread.
     */
    private void dispatchEventLater(Object event) {
        notifyListeners(event);
    }

    private void removeMusicLater(Music music) {
        removeMusic(music);
    }

    private void removeMusicsLater(List musics) {
        removeMusics(musics);
    }

    /**
     * True when the parent path of getPath() is one of folders. The index is ignored and
     * exists only to fit IndexPredicate.
     */
    private static boolean containsMusicInFolders(List folders, Music music, int index) {
        return folders.contains(PathUtils.getParentPath(music.getPath()));
    }

    private void removeMusicInFoldersLater(List folders) {
        removeMusicInFolders(folders);
    }

    /**
     * Saves the position only while playing. Called on the player thread through
     * savePositionLater.
     */
    private void savePositionIfPlaying() {
        if (isPlaying()) {
            player.savePosition(player.getCurrentPosition());
        }
    }

    /**
     * Runs on a BackgroundTask thread. It loads the set from the database and hands the non-null
     * list on, so setMusicListInternal does the main-thread repost.
     */
    private void setMusicFromSetLater(MusicSet musicSet, Music music, int mode) {
        setMusicWithPosition(loadMusicList(musicSet), music, mode);
    }

    /**
     * Replaces the queue with a shuffled order under PlayMode.create(0, 1). The current entry
     * loads even if the cursor stayed: flags 5 with replay-song on, 1 otherwise. onRefresh fires
     * only when the mode differs from the previous one, and handleQueueResult runs last.
     */
    private void shuffle(List<Music> musics) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "shuffle");
        }
        PlayMode<Music> previousMode = getPlayMode();
        PlayMode<Music> shuffleMode = PlayMode.create(0, 1);
        PlayQueue.QueueResult result = playQueue.setShuffledQueue(musics, shuffleMode);
        if (result.getCurrentChanged()) {
            clearPreviousFlag();
            cancelPendingActions();
        }
        if (MusicPreferences.getInstance().isReplaySong()) {
            player.playNext(getCurrentMusic(), 5);
        } else {
            player.playNext(getCurrentMusic(), 1);
        }
        if (!StringUtils.isEqual(previousMode, shuffleMode)) {
            refreshListeners();
        }
        handleQueueResult(result);
    }

    private void setMusicWithPositionLater(List list, Music music, int mode) {
        setMusicWithPosition(list, music, mode);
    }

    private void setMusicListLater(List list, int position, int mode, Callback<PlayQueue.QueueResult> callback) {
        setMusicListInternal(list, position, mode, callback);
    }

    private void updateMusicLater(Music target, PlayQueue.MusicPairConsumer<Music> callback, Callback<PlayQueue.QueueResult> afterCallback) {
        updateMusicWithCallback(target, callback, afterCallback);
    }

    private void updateMusicsByFilterLater(PlayQueue.IndexPredicate<Music> filter, Callback<PlayQueue.QueueResult> callback) {
        updateMusicsByFilter(filter, callback);
    }

    private void updateMusicsLater(List<Music> musics, PlayQueue.MusicPairConsumer<Music> consumer, Callback<PlayQueue.QueueResult> callback) {
        updateMusicsWithCallback(musics, consumer, callback);
    }

    /**
     * Same rule as notifyIfQueueUnchanged, used after a single album picture update.
     */
    private boolean notifyIfAlbumQueueUnchanged(PlayQueue.QueueResult result) {
        if (!result.getQueueChanged()) {
            notifyQueueChanged();
        }
        return true;
    }

    private static void copyAlbumPic(Music target, Music source) {
        target.setAlbumPic(source.getAlbumPic());
    }

    /**
     * albumPic is captured by the lambda in updateMusicSetAlbum; the source entry is not read, so
     * every match gets the same picture.
     */
    private static void setAlbumPic(String albumPic, Music target, Music source) {
        target.setAlbumPic(albumPic);
    }

    /**
     * Same rule as notifyIfQueueUnchanged, used after a set-wide album picture update.
     */
    private boolean notifyIfSetAlbumQueueUnchanged(PlayQueue.QueueResult result) {
        if (!result.getQueueChanged()) {
            notifyQueueChanged();
        }
        return true;
    }

    /**
     * Reads the saved progress array on the calling thread, then loads the set built with id -9 on
     * the background executor; LoadQueueTask posts RestorePlaybackTask back to the main thread.
     */
    private void restoreLastPlayData() {
        int[] progress = MusicPreferences.getInstance().getMusicProgress();
        MusicSet set = new MusicSet(-9);
        BackgroundExecutor.getInstance().execute(new LoadQueueTask(this, set, progress));
    }

    /**
     * Reposts itself off the main thread. Besides listeners, it refreshes the widget and the
     * overlay's track.
     */
    public void notifyMusicChanged(Music music) {
        if (BackgroundExecutor.isMainThread()) {
            for (MusicListener listener : this.mListeners) {
                listener.onMusicChanged(music);
            }
            updateWidget();
            OverlayManager.getInstance().setMusic(music);
            return;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.notifyMusicChanged(music);
            }
        });
    }

    /**
     * Signals a queue change through onPlayerReady; unlike notifyMusicChanged, it does not touch
     * the widget.
     */
    public void notifyQueueChanged() {
        if (BackgroundExecutor.isMainThread()) {
            for (MusicListener listener : this.mListeners) {
                listener.onPlayerReady();
            }
            return;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.notifyQueueChanged();
            }
        });
    }

    /**
     * The widget broadcast is deferred 50 ms through TaskScheduler under the tag updateWidget.
     */
    public void updateWidget() {
        if (Logger.DEBUG) {
            Log.e("BaseAppWidget", "updateWidget");
        }
        TaskScheduler.schedule("updateWidget", new Runnable() {
            @Override
            public void run() {
                BaseAppWidget.sendUpdateBroadcast(AudioController.this.context);
            }
        }, 50);
    }

    /**
     * Removes a pending delayed play and calls cancelPendingActions before stopping. Pausing
     * therefore also drops any TAG_PLAY_NEXT task and cancels an armed sleep timer, with its
     * sleep_close toast.
     */
    public void pause() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "pause");
        }
        MainHandler.getInstance().removeCallbacks(this.playRunnable);
        cancelPendingActions();
        this.player.stopPlayback();
    }

    public void addListener(MusicListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Same cancellations as pause, but ends with releasePlayback instead of stopPlayback.
     */
    public void pauseWithoutSlide() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "pauseWithOutSlide");
        }
        MainHandler.getInstance().removeCallbacks(this.playRunnable);
        cancelPendingActions();
        this.player.releasePlayback();
    }

    /**
     * Queues the result of duplicateWithPrevId, not the caller's object. The toast count is 1, and
     * flags 12 load the current entry only when addMusic reports it changed.
     */
    public void appendMusic(Music music) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "appendMusic1");
        }
        ToastUtils.showText(this.context, MusicUtils.getSongCountText(this.context, R.string.enqueue_msg_count, 1));
        PlayQueue.QueueResult result = playQueue.addMusic(music.duplicateWithPrevId());
        if (result.getCurrentChanged()) {
            clearPreviousFlag();
            cancelPendingActions();
            player.playNext(getCurrentMusic(), 12);
        }
        handleQueueResult(result);
    }

    /**
     * Order matters. First defer until the restore finishes, then fill an empty queue. A
     * still-empty queue toasts list_is_empty, and an empty getPath() toasts invalid_music.
     * If the player already holds this track it resumes; otherwise the track is loaded with flags
     * 1.
     */
    public void play() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "play");
        }
        // Before the restore ends, the request is remembered and replayed by RestorePlaybackTask.
        if (!this.queueLoaded) {
            this.playPending = true;
            return;
        }
        cancelPendingActions();
        loadQueueIfEmpty();
        Context ctx;
        int resId;
        if (this.playQueue.getQueueSize() == 0) {
            ctx = this.context;
            resId = R.string.list_is_empty;
        } else {
            Music current = getCurrentMusic();
            if (!TextUtils.isEmpty(current.getPath())) {
                // The engine already holds the same track, so it resumes instead of reloading.
                if (player.hasMusic() && current.equals(player.getCurrentMusic())) {
                    player.resumeAfterInterrupt();
                } else {
                    player.playNext(current, 1);
                }
                return;
            }
            ToastUtils.show(this.context, this.context.getString(R.string.invalid_music, current.getTitle()));
            return;
        }
        ToastUtils.show(ctx, resId);
    }

    /**
     * Each track passes through duplicateWithPrevId before addMusicList. The toast count is the
     * list size, and flags 12 load the current entry only if it changed.
     */
    public void appendMusics(List<Music> musics) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "appendMusic2");
        }
        List<Music> newMusics = new ArrayList<>(musics.size());
        for (Music music : musics) {
            newMusics.add(music.duplicateWithPrevId());
        }
        ToastUtils.showText(this.context, MusicUtils.getSongCountText(this.context, R.string.enqueue_msg_count, newMusics.size()));
        PlayQueue.QueueResult result = playQueue.addMusicList(newMusics);
        if (result.getCurrentChanged()) {
            clearPreviousFlag();
            cancelPendingActions();
            player.playNext(getCurrentMusic(), 12);
        }
        handleQueueResult(result);
    }

    /**
     * Removing first keeps at most one delayed play pending from this method; pause and
     * pauseWithoutSlide also drop it.
     */
    public void playDelayed(long delayMillis) {
        MainHandler.getInstance().removeCallbacks(this.playRunnable);
        MainHandler.getInstance().postDelayed(this.playRunnable, delayMillis);
    }

    /**
     * Like appendMusic, but uses duplicateWithNextId and addNext.
     */
    public void appendMusicToNext(Music music) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "appendMusicToNext");
        }
        ToastUtils.showText(this.context, MusicUtils.getSongCountText(this.context, R.string.enqueue_msg_count, 1));
        PlayQueue.QueueResult result = playQueue.addNext(music.duplicateWithNextId());
        if (result.getCurrentChanged()) {
            clearPreviousFlag();
            cancelPendingActions();
            player.playNext(getCurrentMusic(), 12);
        }
        handleQueueResult(result);
    }

    public void playOrPause() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "playOrPause");
        }
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Like appendMusics, but uses duplicateWithNextId and addNextList.
     */
    public void appendMusicsToNext(List<Music> musics) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "appendMusicToNext");
        }
        List<Music> newMusics = new ArrayList<>(musics.size());
        for (Music music : musics) {
            newMusics.add(music.duplicateWithNextId());
        }
        ToastUtils.showText(this.context, MusicUtils.getSongCountText(this.context, R.string.enqueue_msg_count, newMusics.size()));
        PlayQueue.QueueResult result = playQueue.addNextList(newMusics);
        if (result.getCurrentChanged()) {
            clearPreviousFlag();
            cancelPendingActions();
            player.playNext(getCurrentMusic(), 12);
        }
        handleQueueResult(result);
    }

    /**
     * Generic event channel: listeners get onObjectChanged on the main thread, and off-thread
     * calls post dispatchEventLater, which re-enters here.
     */
    public void notifyListeners(Object event) {
        if (BackgroundExecutor.isMainThread()) {
            for (MusicListener listener : this.mListeners) {
                listener.onObjectChanged(event);
            }
            return;
        }
        MainHandler.getInstance().post(() -> dispatchEventLater(event));
    }

    /**
     * Runs before most track changes. It clears a deferred play, cancels a TAG_PLAY_NEXT task
     * (auto-advance or error skip from onPlayCompleted), and disarms an armed sleep timer with the
     * sleep_close toast. Because play() calls it, pressing play also cancels the sleep timer.
     */
    public void cancelPendingActions() {
        if (this.playPending) {
            this.playPending = false;
        }
        TaskScheduler.cancel("TAG_PLAY_NEXT");
        if (this.sleepTimerOn) {
            this.sleepTimerOn = false;
            SleepTimer.getInstance().cancel();
            ToastUtils.show(this.context, R.string.sleep_close);
        }
    }

    /**
     * playPrevious is set only when the cursor moved, so an error on the new track skips
     * backwards. The current entry loads with flags 5 even if the cursor stayed, and the result is
     * handled only on a move.
     */
    public void previous() {
        PlayQueue.QueueResult result;
        if (Logger.DEBUG) {
            Log.d("AudioController", "previous");
        }
        loadQueueIfEmpty();
        result = playQueue.moveToPrevious();
        if (result.getCurrentChanged()) {
            this.playPrevious = true;
            cancelPendingActions();
        }
        this.player.playNext(getCurrentMusic(), 5);
        if (result.getCurrentChanged()) {
            handleQueueResult(result);
        }
    }

    /**
     * Main-thread removal of the given tracks. If the current entry went, a toast explains it and
     * the new entry loads with (1 or 8) | 4: 5 while playing, 12 otherwise. If the queue did not
     * change, onPlayerReady still fires.
     */
    public void checkMusics(List<Music> musics) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "checkMusic");
        }
        if (BackgroundExecutor.isMainThread()) {
            boolean isPlaying = isPlaying();
            PlayQueue.QueueResult result = playQueue.removeMusics(musics);
            if (result.getCurrentChanged()) {
                ToastUtils.show(this.context, R.string.filter_playing_song_tips);
                this.player.playNext(getCurrentMusic(), (isPlaying ? 1 : 8) | 4);
            }
            handleQueueResult(result);
            if (!result.getQueueChanged()) {
                notifyQueueChanged();
                return;
            }
            return;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.checkMusics(musics);
            }
        });
    }

    /**
     * When the current entry is removed, the new one loads with flags 1 while playing and 8
     * otherwise; if the queue is then at size 0, stop() also ends the engine.
     */
    public void removeMusicAt(int index) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "removeMusic:position=" + index);
        }
        PlayQueue.QueueResult result = playQueue.removeAt(index);
        if (result.getCurrentChanged()) {
            clearPreviousFlag();
            cancelPendingActions();
            player.playNext(getCurrentMusic(), isPlaying() ? 1 : 8);
            if (this.playQueue.getSize() == 0) {
                stop();
            }
        }
        handleQueueResult(result);
    }

    /**
     * Clears the previous flag and pending actions unconditionally before the reset. Flags 8 load
     * whatever getCurrentMusic reports afterwards, only if the reset changed the current entry.
     */
    public void clearMusic() {
        if (Logger.DEBUG) {
            Log.d("AudioController", "clearMusic");
        }
        clearPreviousFlag();
        cancelPendingActions();
        PlayQueue.QueueResult result = playQueue.reset();
        if (result.getCurrentChanged()) {
            player.playNext(getCurrentMusic(), 8);
        }
        handleQueueResult(result);
    }

    /**
     * Resolves the track to a queue index with MusicUtils.indexOfMusic, on the main thread, and
     * delegates to removeMusicAt.
     */
    public void removeMusic(Music music) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "removeMusic:music=" + music.getPath());
        }
        if (!BackgroundExecutor.isMainThread()) {
            MainHandler.getInstance().post(() -> removeMusicLater(music));
            return;
        }
        removeMusicAt(MusicUtils.indexOfMusic(this.playQueue.getList(), music));
    }

    /**
     * Disarms the flag and calls SleepTimer.onTimerExpired, the same call a completion makes while
     * armed; no toast is shown.
     */
    public void cancelSleepTimer() {
        if (this.sleepTimerOn) {
            this.sleepTimerOn = false;
            SleepTimer.getInstance().onTimerExpired();
        }
    }

    /**
     * Removes queue entries contained in musics. A removed current entry is replaced with flags 1
     * or 8 depending on engine state; with no queue change, onPlayerReady still fires.
     */
    public void removeMusics(List<Music> musics) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "removeMusic:musics=" + ListUtils.size(musics));
        }
        if (BackgroundExecutor.isMainThread()) {
            PlayQueue.QueueResult result = playQueue.removeContained(musics);
            if (result.getCurrentChanged()) {
                clearPreviousFlag();
                cancelPendingActions();
                player.playNext(getCurrentMusic(), isPlaying() ? 1 : 8);
            }
            handleQueueResult(result);
            if (!result.getQueueChanged()) {
                notifyQueueChanged();
                return;
            }
            return;
        }
        MainHandler.getInstance().post(() -> removeMusicsLater(musics));
    }

    /**
     * Flips the in-memory favorite at once and returns true; the database write and the copy onto
     * queue entries follow on a background thread. A null track or id -1 toasts list_is_empty and
     * returns false.
     */
    public boolean toggleFavorite(Music music) {
        if (music != null && music.getId() != -1) {
            boolean nextFavorite = !music.isFavorite();
            music.setFavorite(nextFavorite);
            BackgroundExecutor.getInstance().execute(() -> applyFavorite(nextFavorite, music));
            return true;
        }
        ToastUtils.show(this.context, R.string.list_is_empty);
        return false;
    }

    public void removeListener(MusicListener listener) {
        this.mListeners.remove(listener);
    }

    /**
     * Changes favorites in memory only; nothing is written to the database here. The current
     * entry's state is read before the loop, since the loop may flip it, and onMusicChanged fires
     * only when it differed.
     */
    public void setAllFavorite(boolean favorite) {
        List<Music> list = this.playQueue.getList();
        boolean currentChanges = getCurrentMusic().isFavorite() != favorite;
        for (Music music : list) {
            if (music.isFavorite() != favorite) {
                music.setFavorite(favorite);
            }
        }
        if (currentChanges) {
            notifyMusicChanged(getCurrentMusic());
        }
        notifyQueueChanged();
    }

    public void removeMusicInFolder(String folder) {
        removeMusicInFolders(ListUtils.asList(folder));
    }

    /**
     * An entry matches only when its immediate parent path equals one of the folders, so tracks in
     * subfolders are not removed.
     */
    public void removeMusicInFolders(List<String> folders) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "removeMusicInFolders");
        }
        if (BackgroundExecutor.isMainThread()) {
            PlayQueue.QueueResult result = playQueue.removeMatching((m, i) -> containsMusicInFolders(folders, m, i));
            if (result.getCurrentChanged()) {
                clearPreviousFlag();
                cancelPendingActions();
                player.playNext(getCurrentMusic(), isPlaying() ? 1 : 8);
            }
            handleQueueResult(result);
            if (!result.getQueueChanged()) {
                notifyQueueChanged();
                return;
            }
            return;
        }
        MainHandler.getInstance().post(() -> removeMusicInFoldersLater(folders));
    }

    public PlayMode<Music> getPlayMode() {
        return this.playQueue.getPlayMode();
    }

    public Music getCurrentMusic() {
        Music current = this.playQueue.getCurrentMusic();
        return current == null ? Music.createDefault() : current;
    }

    public void runOnPlayerThread(Runnable runnable) {
        this.player.runOnPlayerThread(runnable);
    }

    /**
     * false copies the list into a new ArrayList, so the caller can change it without touching the
     * list playQueue returned.
     */
    public List<Music> getPlayList(boolean live) {
        if (live) {
            return this.playQueue.getList();
        }
        return new ArrayList(this.playQueue.getList());
    }

    public void savePositionLater() {
        player.runOnPlayerThread(() -> savePositionIfPlaying());
    }

    public int getCurrentIndex() {
        return this.playQueue.getCursor();
    }

    public void scheduleQueueSave() {
        queueSaver.scheduleSave();
    }

    public int getCurrentPosition() {
        return this.player.getCurrentPosition();
    }

    public void seek(int position, boolean isLarge) {
        if (Logger.DEBUG) {
            Log.e("jdoe", "seek :" + position);
        }
        this.player.seekTo(position, isLarge);
    }

    /**
     * Engine callback for a prepared track: the play counter gets the track and getDurationMs.
     */
    @Override
    public void onMusicPrepared(Music music) {
        playbackCounter.onMusicPlayed(music, this.player.getDurationMs());
    }

    public List<MusicListener> getListeners() {
        return this.mListeners;
    }

    /**
     * Clamped only below. Example: at 3000 with by = -5000, the target -2000 becomes 0; a target
     * past the end goes to seekTo unchanged.
     */
    public void seekBy(int by, boolean isLarge) {
        int position = this.player.getCurrentPosition();
        int target = position + by;
        if (target < 0) {
            target = 0;
        }
        if (Logger.DEBUG) {
            Log.e("jdoe", "seekBy :" + target);
        }
        this.player.seekTo(target, isLarge);
    }

    /**
     * Engine ticks are moved to the main thread, then go to listeners, the play counter, the media
     * session and the overlay.
     */
    @Override
    public void onProgress(int position, int duration) {
        if (BackgroundExecutor.isMainThread()) {
            for (MusicListener listener : this.mListeners) {
                listener.onPositionChanged(position);
            }
            playbackCounter.onPlayProgress(position, duration);
            MediaSessionManager.getInstance().updatePosition(position);
            OverlayManager.getInstance().setPosition(position);
            return;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.onProgress(position, duration);
            }
        });
    }

    public int getQueueSize() {
        return this.playQueue.getSize();
    }

    /**
     * With replay-song on, flags holding 2 have it removed and 4 and 1 added through BitFlags;
     * otherwise 4 is added. addOrSelect adds the track or selects it, and the current entry loads
     * with these flags even if the cursor stayed.
     */
    public void appendMusicWithMode(Music music, int flags) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "appendMusic1");
        }
        if (MusicPreferences.getInstance().isReplaySong()) {
            if (BitFlags.hasFlag(flags, 2)) {
                flags = BitFlags.add(BitFlags.remove(flags, 2), 4, 1);
            } else {
                flags = BitFlags.add(flags, 4);
            }
        }
        PlayQueue.QueueResult result = playQueue.addOrSelect(music.duplicateWithPrevId());
        if (result.getCurrentChanged()) {
            clearPreviousFlag();
            cancelPendingActions();
        }
        player.playNext(getCurrentMusic(), flags);
        handleQueueResult(result);
    }

    /**
     * A clean finish clears playPrevious. An armed sleep timer then wins over everything, errors
     * included: it expires and nothing else plays. A clean finish advances through playNextAuto,
     * after 1000 ms under TAG_PLAY_NEXT when isPlayNext is set, else at once. An error shows a
     * toast and, if the engine was playing, schedules a skip after 2000 ms under the same tag,
     * which cancelPendingActions can drop.
     */
    @Override
    public void onPlayCompleted(CompleteInfo info) {
        if (Logger.DEBUG) {
            Log.e(getClass().getSimpleName(), "onCompleted:" + info.toString());
        }
        if (!info.hasError()) {
            clearPreviousFlag();
        }
        if (this.sleepTimerOn) {
            this.sleepTimerOn = false;
            SleepTimer.getInstance().onTimerExpired();
            return;
        }
        if (!info.hasError()) {
            Runnable runnable = () -> {
                playNextAuto();
            };
            if (info.isPlayNext()) {
                TaskScheduler.schedule("TAG_PLAY_NEXT", runnable, 1000);
                return;
            } else {
                runnable.run();
                return;
            }
        }

        Music music = info.getMusic();
        // No toast for an untitled track. Error 2 shows the format message, 1 the not-exists
        // message, and any other code the generic one.
        if (!TextUtils.isEmpty(music.getTitle())) {
            Context ctx;
            String text;
            if (info.getError() == 2) {
                ctx = this.context;
                text = ctx.getString(R.string.invalid_music_format, music.getTitle());
            } else if (info.getError() == 1) {
                ctx = this.context;
                text = ctx.getString(R.string.invalid_music_not_exists, music.getTitle());
            } else {
                ctx = this.context;
                text = ctx.getString(R.string.invalid_music, music.getTitle());
            }
            ToastUtils.showText(ctx, text);

        }
        if (info.isPlayingWhenComplete()) {
            // Skip the failed track after a short delay, in the direction last used
            TaskScheduler.schedule("TAG_PLAY_NEXT", new Runnable() {
                @Override
                public void run() {
                    PlayQueue.QueueResult result;
                    // Error 3 leaves the cursor where it is and loads the same entry again with
                    // flags 5.
                    if (info.getError() == 3) {
                        player.playNext(AudioController.this.getCurrentMusic(), 5);
                        return;
                    }
                    if (playPrevious) {
                        result = playQueue.moveToPrevious();
                    } else {
                        result = playQueue.moveToNext(true);
                    }
                    if (Logger.DEBUG) {
                        Log.e("AudioController", "onError:" + result.toString());
                    }
                    Music current = AudioController.this.getCurrentMusic();
                    // The skip counts only if the move succeeded and landed on a track other than
                    // the failed one. Otherwise the current entry loads with flags 12, and
                    // QueueResult.of(result.getCurrentChanged(), false) is handled in place of the
                    // move's result.
                    if (result.isSucceed() && !StringUtils.isEqual(current, music)) {
                        player.playNext(current, 5);
                        handleQueueResult(result);
                    } else {
                        player.playNext(current, 12);
                        handleQueueResult(PlayQueue.QueueResult.of(result.getCurrentChanged(), false));
                    }
                }
            }, 2000);
        }
    }

    /**
     * The label is built from the old mode still in the queue and the new one, so the toast must
     * come before changePlayMode replaces it.
     */
    public void setAudioMode(PlayMode mode) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "setAudioMode");
        }
        PlayModes.saveMode(mode);
        ToastUtils.show(this.context, PlayModes.modeLabel(playQueue.getPlayMode(), mode));
        handleQueueResult(playQueue.changePlayMode(mode));
        refreshListeners();
    }

    public boolean isPlaying() {
        return this.player.isEngineActive();
    }

    /**
     * Listeners get a GaplessChangedEvent after the fade length changes.
     */
    public void setFadeDuration(int duration) {
        this.player.setFadeDuration(duration);
        notifyListeners(new GaplessChangedEvent());
    }

    public void setGaplessEnabled(boolean enabled) {
        this.player.setGaplessPlayback(enabled);
    }

    /**
     * A null list means load the set on a BackgroundTask first; a given list is used as is, with
     * the track located inside it.
     */
    public void setMusicAndSet(MusicSet musicSet, List<Music> list, Music music, int mode) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "setMusic5");
        }
        if (list == null) {
            BackgroundTask.execute(() -> setMusicFromSetLater(musicSet, music, mode));
            return;
        }
        setMusicWithPosition(list, music, mode);
    }

    /**
     * Flag 2 is the default that the replay-song rule in setMusicListInternal rewrites.
     */
    public void setMusicList(List<Music> list, int position) {
        setMusicListWithFlag(list, position, 2);
    }

    public void setMusicListWithFlag(List<Music> list, int position, int flag) {
        setMusicListInternal(list, position, flag, null);
    }

    /**
     * Main-thread core of queue replacement. A null list keeps the queue and only moves the cursor
     * to position; otherwise the queue is replaced starting at position. The repost passes the
     * original flag, so the replay-song rewrite is applied once, on the main thread. The engine
     * loads only when the current entry changed, and the callback sees the result after
     * handleQueueResult.
     */
    public void setMusicListInternal(List<Music> list, int position, int flag, Callback<PlayQueue.QueueResult> callback) {
        int mode = flag;
        if (Logger.DEBUG) {
            Log.d("AudioController", "setMusic index :" + position);
        }
        if (BackgroundExecutor.isMainThread()) {
            if (MusicPreferences.getInstance().isReplaySong()) {
                if (BitFlags.hasFlag(mode, 2)) {
                    mode = BitFlags.add(BitFlags.remove(mode, 2), 4, 1);
                } else {
                    mode = BitFlags.add(mode, 4);
                }
            }
            PlayQueue.QueueResult result;
            if (list == null) {
                result = playQueue.setCursor(position);
            } else {
                result = playQueue.replaceQueue(list, position);
            }
            if (result.getCurrentChanged()) {
                clearPreviousFlag();
                cancelPendingActions();
                player.playNext(getCurrentMusic(), mode);
            }
            handleQueueResult(result);
            if (callback != null) {
                callback.apply(result);
                return;
            }
            return;
        }
        MainHandler.getInstance().post(() -> setMusicListLater(list, position, flag, callback));
    }

    /**
     * A non-null list goes straight to setMusicListInternal, which does its own repost. A null
     * list means a position in the current queue, so that case is posted first, and the index
     * lookup then runs on the main thread.
     */
    public void setMusicWithPosition(List<Music> list, Music music, int flag) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "setMusic2");
        }
        if (BackgroundExecutor.isMainThread() || list != null) {
            setMusicListInternal(list, list == null ? MusicUtils.indexOfMusic(this.playQueue.getList(), music) : MusicUtils.indexOfMusic(list, music), flag, null);
        } else {
            MainHandler.getInstance().post(() -> setMusicWithPositionLater(list, music, flag));
        }
    }

    public void setVolumeFadeEnabled(boolean enabled) {
        this.player.setVolumeFadeEnabled(enabled);
    }

    /**
     * Arms the flag that onPlayCompleted and cancelPendingActions read.
     */
    public void enableSleepTimer() {
        this.sleepTimerOn = true;
    }

    public void applyEffects(Callback<GainController> controller) {
        this.player.applyEffects(controller);
    }

    /**
     * A non-empty list is shuffled at once. Otherwise the set is loaded on a BackgroundTask, and
     * an empty result for an id other than -1 falls back to MusicSet.createEmpty() before shuffle
     * is posted to the main thread. A null set with an empty list does nothing.
     */
    public void playMusicSet(MusicSet musicSet, List<Music> list) {
        if (ListUtils.size(list) != 0) {
            shuffle(list);
        } else if (musicSet != null) {
            BackgroundTask.execute(new Runnable() {
                @Override
                public void run() {
                    List loaded = loadMusicList(musicSet);
                    if (ListUtils.size(loaded) == 0 && musicSet.getId() != -1) {
                        loaded = loadMusicList(MusicSet.createEmpty());
                    }
                    final List list = loaded;
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            shuffle(list);
                        }
                    });
                }
            });
        }
    }

    /**
     * Engine on/off callback, on the main thread: listeners, widget, the screen-on lock from
     * isPlaying, a playstatechanged broadcast and the notification.
     */
    @Override
    public void onStateChanged(boolean enabled) {
        if (BackgroundExecutor.isMainThread()) {
            for (MusicListener listener : this.mListeners) {
                listener.onEnabledChanged(enabled);
            }
            updateWidget();
            ScreenOnManager.getInstance().setLockEnabled(getInstance().isPlaying());
            Music music = getCurrentMusic();
            sendPlayStateBroadcast(music, enabled);
            updateNotification(music);
            return;
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.onStateChanged(enabled);
            }
        });
    }

    public void stop() {
        stopPlayer(false);
    }

    /**
     * Cancels pending actions and resets AudioHelper before stopping. The runnable given to
     * player.stop sends the exit action to MusicPlayService if it is running.
     */
    public void stopPlayer(boolean fadeOut) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "stop");
        }
        cancelPendingActions();
        AudioHelper.getInstance().reset();
        player.stop(fadeOut, new Runnable() {
            @Override
            public void run() {
                if (MusicPlayService.isRunning()) {
                    MusicPlayService.startWithAction(context, "opraton_action_exit");
                }
            }
        });
    }

    /**
     * handleQueueResult saves and notifies only if the swap reports a change.
     */
    public void swapMusic(int fromIndex, int toIndex) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "swapMusic");
        }
        handleQueueResult(playQueue.swap(fromIndex, toIndex));
    }

    /**
     * Hands the predicate to reloadCurrentIfMatching, then passes the result to handleQueueResult
     * and to the optional callback, on the main thread.
     */
    public void updateMusicsByFilter(PlayQueue.IndexPredicate<Music> predicate, Callback<PlayQueue.QueueResult> callback) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusic2");
        }
        if (BackgroundExecutor.isMainThread()) {
            PlayQueue.QueueResult result = playQueue.reloadCurrentIfMatching(predicate);
            handleQueueResult(result);
            if (callback != null) {
                callback.apply(result);
                return;
            }
            return;
        }
        MainHandler.getInstance().post(() -> updateMusicsByFilterLater(predicate, callback));
    }

    public void updateMusic(Music music) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusic");
        }
        updateMusicWithCallback(music, Music::copyFrom, null);
    }

    /**
     * updateAllMatching pairs each matching queue entry with the given track for consumer;
     * handleQueueResult runs before the optional callback.
     */
    public void updateMusicWithCallback(Music music, PlayQueue.MusicPairConsumer<Music> consumer, Callback<PlayQueue.QueueResult> callback) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusic2");
        }
        if (BackgroundExecutor.isMainThread()) {
            PlayQueue.QueueResult result = playQueue.updateAllMatching(music, consumer);
            handleQueueResult(result);
            if (callback != null) {
                callback.apply(result);
                return;
            }
            return;
        }
        MainHandler.getInstance().post(() -> updateMusicLater(music, consumer, callback));
    }

    public void updateMusics(List<Music> musics) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusic3");
        }
        updateMusicsWithCallback(musics, Music::copyFrom, null);
    }

    /**
     * List form of updateMusicWithCallback through updateMatchingList, with the same main-thread
     * repost and callback order.
     */
    public void updateMusicsWithCallback(List<Music> musics, PlayQueue.MusicPairConsumer<Music> consumer, Callback<PlayQueue.QueueResult> callback) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusic3");
        }
        if (BackgroundExecutor.isMainThread()) {
            PlayQueue.QueueResult result = playQueue.updateMatchingList(musics, consumer);
            handleQueueResult(result);
            if (callback != null) {
                callback.apply(result);
                return;
            }
            return;
        }
        MainHandler.getInstance().post(() -> updateMusicsLater(musics, consumer, callback));
    }

    /**
     * A Music holding only id and picture is built to match queue entries; copyAlbumPic copies the
     * picture onto each match.
     */
    public void updateMusicAlbum(int id, String albumPic) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusicAlbum");
        }
        Music music = new Music(id);
        music.setAlbumPic(albumPic);
        // The callback re-sends onPlayerReady when updateAllMatching reported no queue change.
        updateMusicWithCallback(music, (target, source) -> copyAlbumPic(target, source), checkResult -> notifyIfAlbumQueueUnchanged(checkResult));
    }

    public void updateMusicSetAlbum(List<Music> list, String albumPic) {
        if (Logger.DEBUG) {
            Log.d("AudioController", "updateMusicSetAlbum");
        }
        updateMusicsWithCallback(list, (target, source) -> setAlbumPic(albumPic, target, source), checkResult -> notifyIfSetAlbumQueueUnchanged(checkResult));
    }

    /**
     * Mirrors previous(): it fills an empty queue, clears playPrevious on a move, and loads the
     * current entry with flags 5 even if the cursor stayed. moveToNext gets false here and true in
     * auto-advance.
     */
    public void next() {
        PlayQueue.QueueResult result;
        if (Logger.DEBUG) {
            Log.d("AudioController", "next");
        }
        loadQueueIfEmpty();
        result = playQueue.moveToNext(false);
        if (result.getCurrentChanged()) {
            clearPreviousFlag();
            cancelPendingActions();
        }
        player.playNext(getCurrentMusic(), 5);
        if (result.getCurrentChanged()) {
            handleQueueResult(result);
        }
    }
}
