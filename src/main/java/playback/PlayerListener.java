/*
 * Callbacks a player raises toward its observers: errors, item preparation and change, audio track
 * changes and info, end of playback, and play/pause state.
 */
package playback;

import app.model.IndexHolder;
import app.model.IntWrapper;
import com.prisario.mediaplayer.entity.MediaItem;

public interface PlayerListener {
    void onErrorState(ErrorState errorState);

    void onItemPrepared(MediaItem mediaItem, boolean isVideo);

    void onItemChanged(MediaItem mediaItem, boolean loading);

    void onTrackChanged(IntWrapper intWrapper);

    void onTrackInfo(IndexHolder indexHolder);

    void onPlaybackEnded();

    void onStateChanged(boolean playing);

}
