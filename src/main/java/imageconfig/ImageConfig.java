package imageconfig;

import com.bumptech.glide.request.RequestOptions;

import audio.mediaplayer.ipod.musicplayer.R;

/**
 * Shared Glide options for covers: centered crop, the song default when there is none.
 */
public class ImageConfig {
    public static final RequestOptions DEFAULT = new RequestOptions().centerCrop()
            .error(R.drawable.vector_default_music).fallback(R.drawable.vector_default_music);

    private ImageConfig() {
    }
}
