package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import util.DensityUtil;

/**
 * Shows song and music-set covers through Glide. A song's cover is its chosen picture, else the
 * picture in its audio file (see CoverGlideModule); a set's is its chosen picture, else its
 * album's art in the media store, else its cover song's picture. The int a cover call takes is
 * either a drawable shown while loading and when there is no cover, or, when it is no resource
 * id, the corner radius in dp of the cover over the song default.
 */
public class CoverLoader {

    private CoverLoader() {
    }

    /** What Glide loads for a song: its chosen picture, else its audio file, whose tags hold one. */
    public static Object getModel(Music music) {
        return music == null ? null : TextUtils.isEmpty(music.getAlbumPic()) ? music.getPath() : music.getAlbumPic();
    }

    public static Object getModel(MusicSet set) {
        if (set == null) return null;
        if (!TextUtils.isEmpty(set.getAlbumNetPath())) return set.getAlbumNetPath();
        if (set.getAlbumId() > 0) return Uri.parse("content://media/external/audio/albumart/" + set.getAlbumId());
        if (!TextUtils.isEmpty(set.getCover()) && !"disabled".equals(set.getCover())) return set.getCover();
        return null;
    }

    static boolean isResource(int value) {
        return (value >>> 24) != 0;
    }

    private static void load(ImageView view, Object model, int defaultOrRadius) {
        RequestOptions options = new RequestOptions();
        int placeholder = ArtworkDefaults.getDefaultArtwork();
        if (isResource(defaultOrRadius)) {
            placeholder = defaultOrRadius;
        } else if (defaultOrRadius > 0) {
            options = options.transform(RoundedCornersTransform.of(DensityUtil.dp2px(view.getContext(), defaultOrRadius)));
        }
        Glide.with(view).load(model).apply(options.placeholder(placeholder).error(placeholder).fallback(placeholder)).into(view);
    }

    public static void showDrawable(ImageView view, int resId) {
        Glide.with(view).load(resId).into(view);
    }

    public static void loadCover(ImageView view, int resId) {
        showDrawable(view, resId);
    }

    public static void loadIcon(ImageView view, int resId) {
        showDrawable(view, resId);
    }

    public static void load(ImageView view, int resId) {
        showDrawable(view, resId);
    }

    public static void loadArtwork(ImageView view, int resId) {
        showDrawable(view, resId);
    }

    public static void setImage(ImageView view, int resId) {
        showDrawable(view, resId);
    }

    public static void loadMusic(ImageView view, Music music, int defaultOrRadius) {
        load(view, getModel(music), defaultOrRadius);
    }

    public static void loadCover(ImageView view, Music music) {
        loadMusic(view, music, 0);
    }

    public static void loadCover(ImageView view, Music music, int defaultOrRadius) {
        loadMusic(view, music, defaultOrRadius);
    }

    public static void showCover(ImageView view, Music music, int defaultOrRadius) {
        loadMusic(view, music, defaultOrRadius);
    }

    public static void loadMusicCover(ImageView view, Music music, int defaultOrRadius) {
        loadMusic(view, music, defaultOrRadius);
    }

    public static void showMusicCover(ImageView view, Music music, int defaultOrRadius) {
        loadMusic(view, music, defaultOrRadius);
    }

    public static void loadMusicThumb(ImageView view, Music music, int defaultOrRadius) {
        loadMusic(view, music, defaultOrRadius);
    }

    public static void loadCoverWithDefault(ImageView view, Music music, int defaultOrRadius) {
        loadMusic(view, music, defaultOrRadius);
    }

    public static void loadMusicSet(ImageView view, MusicSet set, int defaultOrRadius) {
        load(view, getModel(set), defaultOrRadius);
    }

    public static void showCover(ImageView view, MusicSet set, int defaultOrRadius) {
        loadMusicSet(view, set, defaultOrRadius);
    }

    public static void load(ImageView view, MusicSet set, int defaultOrRadius) {
        loadMusicSet(view, set, defaultOrRadius);
    }

    public static void loadCover(ImageView view, MusicSet set, int defaultOrRadius) {
        loadMusicSet(view, set, defaultOrRadius);
    }

    public static void loadSetCover(ImageView view, MusicSet set, int defaultOrRadius) {
        loadMusicSet(view, set, defaultOrRadius);
    }

    public static void loadMusicSetCover(ImageView view, MusicSet set, int defaultOrRadius) {
        loadMusicSet(view, set, defaultOrRadius);
    }

    /** Loads a set's cover as a size x size bitmap into target, for a home-screen shortcut. */
    public static void load(Context context, Target<Bitmap> target, MusicSet set, int size) {
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap().load(getModel(set));
        builder.apply(RequestOptions.overrideOf(size).centerCrop()).into(target);
    }
}
