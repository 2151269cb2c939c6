/*
 * Contract for publishing playback state and track metadata to an external media session.
 */
package app.remote;

import android.graphics.Bitmap;

import com.prisario.mediaplayer.entity.MediaItem;

public interface RemoteSender {

	boolean isActive();

	void start();

	void setPlaying(boolean playing);

	void updateMetadata(MediaItem music, Bitmap art);

	void stop();

}
