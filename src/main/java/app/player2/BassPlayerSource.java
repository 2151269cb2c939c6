/*
 * Plays one Music track through the BASS library, using a decode stream wrapped in a BASS_FX tempo
 * channel. After setMusic, prepare initializes BASS once per process, builds the channel, measures
 * its length and registers the end and set-position syncs. Only then does it release the previous
 * channel and adopt the new one. start, pause, seekTo and setVolume act on that channel handle.
 * Completion, seek end and errors reach the caller only through the three optional listeners.
 */
package app.player2;

import android.os.SystemClock;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import util.Logger;

public class BassPlayerSource {

	/**
	 * Static, so every instance shares it: BASS_Init is retried on each prepare until it succeeds
	 * once, then skipped.
	 */
	private static boolean bassInitialized;
	/**
	 * Tempo channel handle set by prepare; 0 means nothing is prepared or it was released.
	 */
	private int channel;
	/**
	 * Length in milliseconds from the last successful prepare; release does not clear it.
	 */
	private int duration;
	private OnCompleteListener completeListener;
	private OnErrorListener errorListener;
	private OnSeekEndListener seekEndListener;
	private Music music;

	/**
	 * Runs when BASS reaches the channel end, and also directly from seekTo for seeks into the
	 * last second.
	 */
	private final BASS.SYNCPROC completeSync = new BASS.SYNCPROC() {
		@Override
		public void SYNCPROC(int handle, int channel, int data, Object user) {
			if (completeListener != null)
				completeListener.onComplete(BassPlayerSource.this);
		}
	};

	/**
	 * Registered for set-position events, and also invoked directly by seekTo when BASS reports a
	 * position error.
	 */
	private final BASS.SYNCPROC seekSync = new BASS.SYNCPROC() {
		@Override
		public void SYNCPROC(int handle, int channel, int data, Object user) {
			if (Logger.VERBOSE) {
				Logger.log("BassPlayerSource", "onSeekEnd handle:" + handle + " channel:" + channel + " data:" + data
						+ " user:" + user);
			}
			if (seekEndListener != null)
				seekEndListener.onSeekEnd(BassPlayerSource.this);
		}
	};

	// Maps the last BASS error code to 0 (no error), 1 or 2 (failure kinds) or 3 (anything else).
	private int mapLastError() {
		int err = BASS.BASS_ErrorGetCode();
		switch (err) {
		case 0:
			return 0;
		case 1:
		case 8:
		case 9:
			return 1;
		case 17:
		case 44:
			return 2;
		case 6:
		case 41:
			return 2;
		case 14:
		case 18:
		case 46:
			return 1;
		default:
			return 3;
		}
	}

	private void notifyError(int error) {
		// Error 0 is dropped, so start can pass the mapLastError result unconditionally; the
		// listener's boolean result is ignored and extra is always 0.
		if (error == 0)
			return;
		if (errorListener != null)
			errorListener.onError(this, error, 0);
	}

	private void freeStream(int stream) {
		// Every free path, including prepare failures and release, blocks the calling thread for
		// 100 ms after freeing.
		BASS.BASS_StreamFree(stream);
		SystemClock.sleep(100L);
	}

	public int getChannel() {
		return channel;
	}

	public int getPosition() {
		long bytes = BASS.BASS_ChannelGetPosition(channel, BASS.BASS_POS_BYTE);
		double seconds = BASS.BASS_ChannelBytes2Seconds(channel, bytes);
		// Byte position becomes seconds, then milliseconds: 2.5 s gives 2500, and any negative
		// result is clamped to 0.
		return Math.max(0, (int) (seconds * 1000.0));
	}

	public int getDuration() {
		return duration;
	}

	public boolean isActive() {
		// Only the playing state counts, so a paused or stalled channel reports false.
		return BASS.BASS_ChannelIsActive(channel) == BASS.BASS_ACTIVE_PLAYING;
	}

	public void pause() {
		if (channel == 0) {
			notifyError(1);
			return;
		}
		BASS.BASS_ChannelPause(channel);
	}

	// Returns 0 on success, 2 when the stream cannot be opened, 3 when BASS cannot be initialized.
	public int prepare() {
		if (Logger.DEBUG)
			Log.e("mira", "prepare 1:" + music.getPath());
		// A failed init leaves the flag false, so the next prepare tries again.
		if (!bassInitialized) {
			bassInitialized = BASS.BASS_Init(-1, 44100, 131080);
			BassErrors.logLastError("init");
		}
		if (!bassInitialized) {
			if (Logger.DEBUG)
				Log.e("mira", "BASS init failed!");
			return 3;
		}

		// The stream is opened for decoding only and is played through the tempo channel built
		// from it.
		int stream = BassStreamFactory.create(music, 0L, 0L, BASS.BASS_STREAM_DECODE);
		if (stream == 0) {
			if (Logger.DEBUG)
				Log.e("mira", "BASS decode stream failed : " + music.getPath());
			return 2;
		}

		int ch = BASS_FX.BASS_FX_TempoCreate(stream, 65536);
		if (ch == 0) {
			// Only the decode stream exists at this point; after this step the cleanup paths free
			// the tempo channel instead.
			freeStream(stream);
			if (Logger.DEBUG)
				Log.e("mira", "BASS_FX decode tempo failed : " + music.getPath());
			return 2;
		}

		long bytesLength = BASS.BASS_ChannelGetLength(ch, BASS.BASS_POS_BYTE);
		double secondsLength = BASS.BASS_ChannelBytes2Seconds(ch, bytesLength);
		int durationMs = (int) (secondsLength * 1000.0);
		// Lengths of 1 to 99 ms are rejected, e.g. 0.05 s gives 50; a length of 0 passes.
		if (durationMs > 0 && durationMs < 100) {
			freeStream(ch);
			if (Logger.DEBUG)
				Log.e("mira", "The duration is too short : " + music.getPath());
			return 2;
		}

		// The end sync is required, while a failed set-position sync is ignored.
		if (BASS.BASS_ChannelSetSync(ch, BASS.BASS_SYNC_END, 0L, completeSync, Integer.valueOf(0)) == 0) {
			freeStream(ch);
			if (Logger.DEBUG)
				Log.e("mira", "Set complete callback failed : " + music.getPath());
			return 2;
		}

		BASS.BASS_ChannelSetSync(ch, BASS.BASS_SYNC_SETPOS, 0L, seekSync, Integer.valueOf(0));
		BASS.BASS_ChannelFlags(ch, 128, 128);

		// The old channel is freed only after the new one is fully set up, so a failed prepare
		// leaves the previous channel in place.
		release();
		channel = ch;
		duration = durationMs;
		return 0;
	}

	public void release() {
		if (channel != 0) {
			freeStream(channel);
			channel = 0;
		}
	}

	public void seekTo(int msec) {
		if (Logger.DEBUG)
			Log.e("mira", "seekTo :" + msec);
		// Seeking into the last second is treated as reaching the end.
		if (msec >= duration - 1000) {
			// Example: with duration 180000, a seek to 179500 frees the channel and reports
			// completion.
			release();
			completeSync.SYNCPROC(0, 0, 0, null);
			return;
		}
		// Milliseconds become float seconds, e.g. 90500 becomes 90.5.
		long pos = BASS.BASS_ChannelSeconds2Bytes(channel, msec / 1000.0F);
		BASS.BASS_ChannelSetPosition(channel, pos, 0);
		// When BASS reports BASS_ERROR_POSITION after the seek, the seek-end callback is invoked
		// directly.
		if (BASS.BASS_ErrorGetCode() == BASS.BASS_ERROR_POSITION)
			seekSync.SYNCPROC(0, 0, 0, null);
	}

	public void setMusic(Music music) {
		this.music = music;
	}

	public void setCompleteListener(OnCompleteListener l) {
		completeListener = l;
	}

	public void setErrorListener(OnErrorListener l) {
		errorListener = l;
	}

	public void setSeekEndListener(OnSeekEndListener l) {
		seekEndListener = l;
	}

	public void setVolume(float volume) {
		if (channel != 0)
			BASS.BASS_ChannelSetAttribute(channel, BASS.BASS_ATTRIB_VOL, volume);
	}

	public void start() {
		if (Logger.DEBUG)
			Log.e("mira", "start :" + channel);
		int error = 0;
		// With no channel the error is 1; otherwise playback resumes from the current position and
		// the BASS error code is mapped.
		if (channel == 0) {
			error = 1;
		} else {
			BASS.BASS_ChannelPlay(channel, false);
			error = mapLastError();
		}
		notifyError(error);
	}

	public interface OnCompleteListener {
		void onComplete(BassPlayerSource bassPlayerSource);
	}

	public interface OnErrorListener {
		/**
		 * The returned value is not used by notifyError.
		 */
		boolean onError(BassPlayerSource bassPlayerSource, int what, int extra);
	}

	public interface OnSeekEndListener {
		void onSeekEnd(BassPlayerSource bassPlayerSource);
	}
}
