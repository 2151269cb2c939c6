/*
 * Implements PlayerEngine over a BassPlayerSource, creating a new source for each track. setMusic
 * releases the old source, then either prepares at once or sets state 3, so start prepares later
 * through prepareIfNeeded. Preparation checks the file, loads ReplayGain when enabled, prepares
 * the source, applies equalizer presets and reports onPrepared; any failure resets and reports an
 * error code through onStateChanged. Source callbacks are turned into PlayerListener calls, and
 * source and state are swapped together under lock. The listener must be set before a track is
 * prepared.
 */
package app.player2;

import android.util.Log;

import com.prisario.music.entity.Music;

import app.equalizer.EqualizerDataHelper;
import app.replaygain.ReplayGain;
import app.replaygain.ReplayGainParser;
import app.ui.util.MusicDataSource;
import replaygain.GainController;
import util.Callback;
import util.Logger;
import util.PathUtils;

public class MediaPlayerWrapper
		implements
			PlayerEngine,
			BassPlayerSource.OnCompleteListener,
			BassPlayerSource.OnErrorListener,
			BassPlayerSource.OnSeekEndListener {

	private Music music;
	private int duration;
	/**
	 * Only stored and returned; nothing here acts on it.
	 */
	private boolean playRequested;
	private PlayerListener listener;
	private BassPlayerSource source;
	// 0 idle, 1 preparing, 2 ready, 3 preparation deferred
	private int state = 0;
	/**
	 * Zero-length array used only as a monitor.
	 */
	private final byte[] lock = new byte[0];
	private final GainController replayGainHolder = new GainController();
	/**
	 * Seek target in ms saved while preparation is deferred; 0 means none, so a deferred seek to 0
	 * is not kept.
	 */
	private int pendingSeek;

	private void prepareIfNeeded() {
		// Any state other than 2, including one left by a failed preparation, leads to a fresh
		// preparation.
		if (state != 2) {
			state = 0;
			prepareSource();
		}
	}

	private boolean isSourceReady() {
		return state == 2;
	}

	private void prepareSource() {
		Music playMusic = music;
		if (Logger.DEBUG)
			Log.e("MediaPlayerWrapper", "prepareMediaPlayerData" + playMusic.getPath());
		int error = 0;
		try {
			// The value from getPath() is checked with PathUtils.exists before it is used.
			if (playMusic.getPath() == null || !PathUtils.exists(playMusic.getPath())) {
				// With error 1 no source is created; the finally block resets and reports it.
				error = 1;
			} else {
				state = 1;
				// ReplayGain is read before the source exists so the gain is ready when volume is
				// set below.
				if (replayGainHolder.isGainEnabled()) {
					ReplayGain rg = ReplayGainParser.readReplayGain(playMusic.getPath());
					if (Logger.DEBUG)
						Log.e("MediaPlayerWrapper", "prepareMediaPlayerData replayGain:" + rg);
					replayGainHolder.setSource(rg);
				}
				BassPlayerSource newSource = new BassPlayerSource();
				MusicDataSource.setMusicForPlayer(newSource, playMusic);
				error = newSource.prepare();
				// State becomes 2 even when prepare failed; the reset in finally then sets it back
				// to 0.
				synchronized (lock) {
					source = newSource;
					state = 2;
				}
				if (replayGainHolder.isAttenuated())
					newSource.setVolume(replayGainHolder.getGain());
				if (error == 0) {
					newSource.setCompleteListener(this);
					newSource.setErrorListener(this);
					newSource.setSeekEndListener(this);
					duration = newSource.getDuration();
					if (Logger.DEBUG)
						Log.e("TAG", "mDuration:" + duration);
					EqualizerDataHelper.getInstance().applyPresetAll(newSource.getChannel());
					// onPrepared runs before any deferred seek is applied below.
					listener.onPrepared(playMusic, duration);
				}
			}
		} catch (Exception e) {
			Logger.logError("MediaPlayerWrapper", e);
			// Exceptions are reported as 4, the same code onError uses for unmapped errors.
			error = 4;
		} finally {
			if (error != 0) {
				reset();
				listener.onStateChanged(playMusic, error);
			}
		}
		if (Logger.DEBUG)
			Log.e("MediaPlayerWrapper", "prepareMediaPlayerData2" + playMusic.getPath());
		// A deferred seek is replayed once ready; after a failure, reset has already cleared it.
		if (pendingSeek > 0)
			seekTo(pendingSeek);
	}

	private void releaseSource(BassPlayerSource old) {
		// Listeners are detached first so the old channel cannot call back into this wrapper, and
		// presets are reapplied with channel 0 even if release throws.
		if (old != null) {
			try {
				try {
					old.setSeekEndListener(null);
					old.setCompleteListener(null);
					old.setErrorListener(null);
				} catch (Exception e) {
					Logger.logError("TAG", e);
				}
			} finally {
				try {
					old.release();
				} catch (Exception e) {
					Logger.logError("TAG", e);
				}
				EqualizerDataHelper.getInstance().applyPresetAll(0);
			}
		}
	}

	@Override
	public boolean pause() {
		if (isSourceReady() && source.isActive()) {
			source.pause();
			return true;
		}
		return false;
	}

	@Override
	public boolean onError(BassPlayerSource player, int what, int extra) {
		if (Logger.DEBUG) {
			Log.e(getClass().getSimpleName(), "onError what:" + what + " extra:" + extra);
		}
		int error = 4;
		// Source codes are remapped: 1 to 3, 2 to 2, anything else to 4; start with no channel
		// gives 1, reported as 3.
		if (what == 1) {
			error = 3;
		} else if (what == 2) {
			error = 2;
		}
		listener.onStateChanged(music, error);
		return true;
	}

	@Override
	public void setPlayRequested(boolean requested) {
		this.playRequested = requested;
	}

	@Override
	public void setMusic(Music music, boolean deferPreparation) {
		if (Logger.DEBUG) {
			Log.e("MediaPlayerWrapper",
					"prepareMedia:" + music.getPath() + " prepareDelay:" + deferPreparation);
		}
		// The previous source is freed before the new track is stored.
		reset();
		this.music = music;
		if (deferPreparation) {
			state = 3;
		} else {
			prepareSource();
		}
	}

	@Override
	public boolean isPlayRequested() {
		return playRequested;
	}

	@Override
	public void seekTo(int position) {
		// In state 3 the position is only saved; when neither deferred nor ready, the request is
		// dropped.
		if (state == 3) {
			pendingSeek = position;
		} else if (isSourceReady()) {
			source.setVolume(0.0F);
			source.seekTo(position);
		}
	}

	@Override
	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	@Override
	public int getDuration() {
		return duration;
	}

	@Override
	public int getPosition() {
		// Reports the pending target until onSeekEnd clears it.
		if (pendingSeek > 0)
			return pendingSeek;
		return isSourceReady() ? source.getPosition() : 0;
	}

	@Override
	public boolean start() {
		// Starting a deferred track prepares it synchronously on the calling thread.
		prepareIfNeeded();
		if (isSourceReady() && !source.isActive()) {
			source.start();
			return true;
		}
		return false;
	}

	@Override
	public int getState() {
		synchronized (lock) {
			return state;
		}
	}

	@Override
	public boolean isPlaying() {
		synchronized (lock) {
			try {
				return isSourceReady() && source.isActive();
			} catch (Exception e) {
				// Any exception is logged and reported as not playing.
				Logger.logError(getClass().getSimpleName(), e);
			}
		}
		return false;
	}

	@Override
	public void onComplete(BassPlayerSource source) {
		// Completion is reported as code 0 on the same callback used for errors.
		listener.onStateChanged(music, 0);
	}

	@Override
	public void onSeekEnd(BassPlayerSource source) {
		pendingSeek = 0;
		listener.onSeekComplete(music);
	}

	@Override
	public void applyEffects(Callback<GainController> callback) {
		// The callback returns whether settings changed; ReplayGain data is loaded lazily if gain
		// was enabled after the track was prepared.
		if (callback.apply(replayGainHolder) && isSourceReady()) {
			if (replayGainHolder.isGainEnabled() && replayGainHolder.getSource() == null) {
				ReplayGain rg = ReplayGainParser.readReplayGain(music.getPath());
				if (Logger.DEBUG)
					Log.e("MediaPlayerWrapper", "prepareMediaPlayerData replayGain:" + rg);
				replayGainHolder.setSource(rg);
			}
			source.setVolume(replayGainHolder.getGain());
		}
	}

	public void reset() {
		duration = 0;
		pendingSeek = 0;
		// Source and state are cleared under lock before the old source is freed, so getState and
		// isPlaying never return the source that is being released.
		BassPlayerSource old = source;
		synchronized (lock) {
			source = null;
			state = 0;
		}
		releaseSource(old);
	}
}
