/*
 * Publishes the app's playback to a single MediaSessionCompat and routes the session's transport
 * controls and media buttons back to AudioController. ensureSession creates the session lazily and
 * tracks it in state. deactivate releases it, and the next ensureSession then builds a fresh
 * session. Callers push data through updateMetadata, setPlaying and updatePosition, which write
 * into the shared metadata builder and the current favorite or non-favorite state builder before
 * pushing to the session. When a car Bluetooth link is reported and lyrics are enabled, it
 * registers with LyricPlayer as a PlaybackListener and swaps the title for the current lyric line
 * while playing.
 */
package app.widget;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import audio.mediaplayer.ipod.musicplayer.R;

import app.notification.AlbumArtTarget;
import app.playback.AudioController;
import lyric.LyricPlayer;
import playback.PlaybackItem;
import playback.PlaybackListener;
import app.ui.util.MusicPreferences;

import com.prisario.music.entity.Music;
import com.prisario.music.service.MediaButtonReceiver;

import lyrics.LyricText;

import util.AppContext;
import util.DeviceUtils;
import util.Logger;
import util.PendingIntentFlags;

import java.lang.ref.SoftReference;

public class MediaSessionManager implements PlaybackListener {
    /**
     * Lazily created singleton; it is volatile for the double-checked lock in getInstance.
     */
    private static volatile MediaSessionManager instance;
    private final MediaMetadataCompat.Builder metadataBuilder;
    /**
     * Two builders exist so that the favorite toggle shown to controllers matches the current
     * track; currentStateBuilder points at one of them.
     */
    private final PlaybackStateCompat.Builder favoriteStateBuilder;
    private final PlaybackStateCompat.Builder notFavoriteStateBuilder;
    private PlaybackStateCompat.Builder currentStateBuilder;
    private MediaSessionCompat session;
    /**
     * Session lifecycle: 0 means none or released, 1 means created and usable, 2 means creation
     * threw. Only 0 triggers a creation attempt, so no retry happens after a failure.
     */
    private int state;
    private LyricText lyrics;
    /**
     * State sent with every playback-state push; it stays 0 until setPlaying is first called.
     */
    private int playState;
    /**
     * Last value given to updatePosition; it is cast to int for the lyric line lookup.
     */
    private long position;
    /**
     * Track that the lyrics and the title belong to; lyric results for any other item are ignored.
     */
    private PlaybackItem currentItem;
    /**
     * A soft reference lets the decoded default artwork be reclaimed under memory pressure and
     * decoded again on demand.
     */
    private SoftReference<Bitmap> cachedArtwork;
    /**
     * elapsedRealtime of the latest connected report, or 0 after a disconnect; canUpdateRemote
     * measures its 2000 ms window from this value.
     */
    private long carConnectedTime;
    private boolean carConnected = false;
    private boolean lyricEnabled;
    /**
     * Forwards controller and media-button commands from the session to AudioController.
     */
    private final MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
        @Override
        public void onSkipToNext() {
            AudioController.getInstance().next();
        }

        @Override
        public void onSkipToPrevious() {
            AudioController.getInstance().previous();
        }

        @Override
        public void onCustomAction(String action, Bundle bundle) {
            // Both custom actions call the same toggle. Which one the controller shows depends on
            // the builder that updateMetadata picks.
            if (("com.prisario.music.action.FAVORITE".equals(action)) || ("com.prisario.music.action.UNFAVORITE".equals(action))) {
                AudioController.getInstance().toggleFavorite(AudioController.getInstance().getCurrentMusic());
            } else if ("com.prisario.music.action.STOP".equals(action)) {
                AudioController.getInstance().stop();
            }
        }

        @Override
        public boolean onMediaButtonEvent(Intent intent) {
            Application application = AppContext.getInstance().getApplication();
            if (application != null) {
                // Returning true marks the event as handled, even when no Application is available
                // to dispatch it to.
                MediaButtonReceiver.dispatch(application, intent);
            }
            return true;
        }

        @Override
        public void onPause() {
            AudioController.getInstance().pause();
        }

        @Override
        public void onPlay() {
            if (Logger.debug) {
                Logger.d("MediaSessionCompat", "onPlay :");
            }
            AudioController.getInstance().play();
        }

        @Override
        public void onSeekTo(long pos) {
            // The position is narrowed to int for AudioController.seek.
            AudioController.getInstance().seek((int) pos, false);
        }
    };

    private MediaSessionManager() {
        this.metadataBuilder = new MediaMetadataCompat.Builder();
        // Both builders carry the same action mask and differ only in the custom actions added
        // below.
        this.favoriteStateBuilder = new PlaybackStateCompat.Builder().setActions(823L);
        this.notFavoriteStateBuilder = new PlaybackStateCompat.Builder().setActions(823L);
        if (DeviceUtils.isLollipopOrLater()) {
            // Custom actions are added only on Lollipop or later; earlier devices get the action
            // mask alone.
            this.favoriteStateBuilder.addCustomAction("com.prisario.music.action.FAVORITE", "FAVORITE", R.drawable.vector_notify_favorite).addCustomAction("com.prisario.music.action.STOP", "STOP", R.drawable.vector_notify_close);
            this.notFavoriteStateBuilder.addCustomAction("com.prisario.music.action.UNFAVORITE", "FAVORITE", R.drawable.vector_notify_unfavorite).addCustomAction("com.prisario.music.action.STOP", "STOP", R.drawable.vector_notify_close);
        }
        // Starts on the non-favorite builder until updateMetadata sees a track.
        this.currentStateBuilder = this.notFavoriteStateBuilder;
        // Lyric titles are on when the preference has never been set.
        this.lyricEnabled = MusicPreferences.getInstance().getBoolean("bluetooth_lyric", true);
    }

    private void ensureSession() {
        // Double-checked on state under the class lock, so concurrent first calls build only one
        // session.
        if (this.state == 0) {
            synchronized (MediaSessionManager.class) {
                if (this.state == 0) {
                    try {
                        Context application = AppContext.getInstance().getApplication();
                        // Without an Application, state stays 0 and the next call tries again.
                        if (application == null) {
                            return;
                        }
                        ComponentName componentName = new ComponentName(application, MediaButtonReceiver.class);
                        Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
                        intent.setComponent(componentName);
                        // Media button intents reach MediaButtonReceiver through this
                        // PendingIntent, which uses request code 0.
                        PendingIntent broadcast = PendingIntent.getBroadcast(application, 0, intent, PendingIntentFlags.getFlags());
                        this.session = new MediaSessionCompat(application, application.getPackageName() + ".MUSIC", componentName, broadcast);
                        this.session.setCallback(this.callback);
                        this.session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                        this.state = 1;
                    } catch (Exception e) {
                        // A failed creation is final for this instance: ensureSession does not
                        // retry state 2 and deactivate does not reset it.
                        this.state = 2;
                    }
                }
            }
        }
    }

    public static MediaSessionManager getInstance() {
        if (instance == null) {
            synchronized (MediaSessionManager.class) {
                if (instance == null) {
                    instance = new MediaSessionManager();
                }
            }
        }
        return instance;
    }

    private Bitmap loadDefaultArtwork() {
        // The cached bitmap is reused unless the soft reference was cleared or the bitmap was
        // recycled. In either of those cases the default resource is decoded again and cached.
        SoftReference<Bitmap> softReference = this.cachedArtwork;
        Bitmap bitmap = softReference == null ? null : softReference.get();
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(AppContext.getInstance().getApplication().getResources(), R.drawable.default_location_album_icon_big);
            this.cachedArtwork = new SoftReference<Bitmap>(bitmap);
        }
        return bitmap;
    }

    /**
     * Returns true only when the title, and with it the playback state, was pushed; callers then
     * skip refreshState. force pushes even when the lyric line is unchanged.
     */
    private boolean updateLyricTitle(int position, int playbackState, boolean force) {
        // Does nothing unless lyrics are enabled, a car is connected, the session is live, and
        // both lyrics and a current item exist.
        if (this.lyricEnabled && this.carConnected && this.state == 1 && this.lyrics != null && this.currentItem != null) {
            int lineIndex = this.lyrics.findLineIndex(position);
            if (force || this.lyrics.getCurrentIndex() != lineIndex) {
                this.lyrics.setCurrentIndex(lineIndex);
                // While playing over a car connection, the current lyric line replaces the title
                updateTitle((!this.lyricEnabled || !this.carConnected || lineIndex == -1 || playbackState != PlaybackStateCompat.STATE_PLAYING) ? this.currentItem.getTitle() : this.lyrics.getLine(lineIndex).getText());
                return true;
            }
        }
        return false;
    }

    private void updateTitle(String title) {
        try {
            if (this.state == 1) {
                // The builder still holds the artist, album and art from updateMetadata, so only
                // the title changes.
                this.metadataBuilder.putString("android.media.metadata.TITLE", title);
                this.session.setMetadata(this.metadataBuilder.build());
                // The state is pushed together with the title so the controller gets a fresh
                // position. Speed is passed as 0 and the update time as wall-clock milliseconds.
                this.currentStateBuilder.setState(this.playState, this.position, 0.0f, System.currentTimeMillis());
                this.session.setPlaybackState(this.currentStateBuilder.build());
            }
        } catch (Exception e) {
            Logger.e(getClass().getSimpleName(), e);
        }
    }

    private void refreshState() {
        try {
            if (this.state == 1) {
                // Same state push as in updateTitle, without touching the metadata.
                this.currentStateBuilder.setState(this.playState, this.position, 0.0f, System.currentTimeMillis());
                this.session.setPlaybackState(this.currentStateBuilder.build());
            }
        } catch (Exception e) {
            Logger.e(getClass().getSimpleName(), e);
        }
    }

    @Override
    public boolean shouldLoad(PlaybackItem playbackItem) {
        // Returns false for any item that is no longer the current one.
        return playbackItem.equals(this.currentItem);
    }

    @Override
    public void onLyricLoading(PlaybackItem playbackItem) {
    }

    @Override
    public boolean isBoundTo(Context context) {
        return false;
    }

    @Override
    public void onLyricLoaded(PlaybackItem playbackItem, LyricText lyricText) {
        // Results for an earlier track are dropped; force pushes the matching line at once.
        if (playbackItem.equals(this.currentItem)) {
            this.lyrics = lyricText;
            updateLyricTitle((int) this.position, this.playState, true);
        }
    }

    public MediaSessionCompat getSession() {
        // Can return null when no Application exists or session creation failed.
        ensureSession();
        return this.session;
    }

    public boolean canUpdateRemote() {
        // With Bluetooth auto-start enabled, remote updates are always allowed.
        if (MusicPreferences.getInstance().isBluetoothAutoStart()) {
            return true;
        }
        // Otherwise updates are blocked for 2000 ms after a car connects. For example, with a
        // connection at elapsed 10,000 ms, a call at 11,500 returns false and a call at 12,100
        // returns true.
        return !this.carConnected || SystemClock.elapsedRealtime() - this.carConnectedTime > 2000;
    }

    public boolean isSessionActive() {
        return this.state == 1;
    }

    public void setCarBluetoothConnected(boolean connected) {
        Logger.d("MediaSessionManager", "setCarBluetoothConnected:" + connected);
        // The timestamp is refreshed on every call, so a repeated connected report restarts the
        // 2000 ms window even though nothing else changes.
        this.carConnectedTime = connected ? SystemClock.elapsedRealtime() : 0;
        if (this.carConnected != connected) {
            this.carConnected = connected;
            // On a new connection with lyrics on, lyrics are requested for the current track. On a
            // disconnect, or with lyrics off, the plain title is restored.
            if (this.lyricEnabled && connected) {
                if (this.currentItem != null) {
                    LyricPlayer.register(this.currentItem, this);
                }
            } else if (this.currentItem != null) {
                updateTitle(this.currentItem.getTitle());
            }
        }
    }

    public void setLyricEnabled(boolean enabled) {
        // Acts at once without checking for a change, so repeated calls register again or push the
        // title again.
        this.lyricEnabled = enabled;
        if (!enabled || !this.carConnected) {
            if (this.currentItem != null) {
                updateTitle(this.currentItem.getTitle());
            }
        } else if (this.currentItem != null) {
            LyricPlayer.register(this.currentItem, this);
        }
    }

    public void updateMetadata(Music audioItem, Bitmap bitmap) {
        // The builder is chosen before the session check, so the favorite action is right for the
        // next state push even while no session exists.
        this.currentStateBuilder = audioItem.isFavorite() ? this.favoriteStateBuilder : this.notFavoriteStateBuilder;
        ensureSession();
        if (this.state == 1) {
            try {
                if (bitmap == null) {
                    // A null bitmap falls back to the default artwork, which is also subject to
                    // the size check below.
                    bitmap = loadDefaultArtwork();
                }
                // Oversized artwork is not sent to the session
                if (bitmap != null && !bitmap.isRecycled()) {
                    int maxSize = AlbumArtTarget.LARGE_SIZE;
                    if (bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize) {
                        bitmap = null;
                    }
                }
                // The builder is reused across tracks; every key set here is overwritten for the
                // new track, and later lyric pushes change only the title.
                this.metadataBuilder.putString("android.media.metadata.TITLE", audioItem.getTitle()).putString("android.media.metadata.ARTIST", audioItem.getArtist()).putString("android.media.metadata.ALBUM", audioItem.getAlbum()).putLong("android.media.metadata.DURATION", audioItem.getDuration()).putString("android.media.metadata.GENRE", audioItem.getGenre()).putBitmap("android.media.metadata.ALBUM_ART", bitmap);
                this.session.setMetadata(this.metadataBuilder.build());
                if (Logger.debug) {
                    Log.e("MediaSessionManager", "setRemote");
                }
            } catch (Exception e) {
                Logger.e(getClass().getName(), e);
            }
            // Runs even when the metadata push threw, so currentItem follows the latest track
            // whenever the session is live.
            PlaybackItem playbackItem = new PlaybackItem(audioItem);
            if (!playbackItem.equals(this.currentItem)) {
                this.currentItem = playbackItem;
                // The previous track's lyrics are cleared, so updateLyricTitle does nothing until
                // onLyricLoaded delivers the new ones.
                this.lyrics = null;
                if (this.carConnected && this.lyricEnabled) {
                    LyricPlayer.register(playbackItem, this);
                }
            }
        }
    }

    public void updatePosition(long position) {
        this.position = position;
        // While the session is live, each call makes exactly one state push, either along with a
        // lyric title change or through refreshState.
        if (!updateLyricTitle((int) this.position, this.playState, false)) {
            refreshState();
        }
    }

    public void setPlaying(boolean playing) {
        // STATE_PLAYING while playing, STATE_PAUSED otherwise; updateLyricTitle shows lyric text
        // only while playing.
        this.playState = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        // Creates the session if needed, so the first play state reaches it.
        ensureSession();
        // force makes a play/pause switch decide again whether the title shows the lyric line or
        // the track title.
        if (!updateLyricTitle((int) this.position, this.playState, true)) {
            refreshState();
        }
    }

    public void activate() {
        // Creates the session first if needed, then marks it active.
        ensureSession();
        if (this.state == 1) {
            try {
                this.session.setActive(true);
            } catch (Exception e) {
                Logger.e(getClass().getName(), e);
            }
        }
    }

    public void deactivate() {
        if (this.state == 1) {
            try {
                this.session.setActive(false);
                this.session.release();
            } catch (Exception e) {
                Logger.e(getClass().getName(), e);
            } finally {
                // Reset in finally so the next ensureSession builds a new session even if release
                // threw; the track and lyric fields are kept.
                this.state = 0;
            }
        }
    }
}
