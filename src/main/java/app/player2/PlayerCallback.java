/*
 * Callbacks for play state changes, prepared tracks, progress as current and duration, and
 * completion.
 */
package app.player2;

import com.prisario.music.entity.Music;

public abstract interface PlayerCallback {
	public abstract void onStateChanged(boolean paramBoolean);

	public abstract void onMusicPrepared(Music music);

	public abstract void onProgress(int current, int duration);

	public abstract void onPlayCompleted(CompleteInfo info);
}
