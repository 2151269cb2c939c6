package image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.prisario.music.entity.Music;

import java.io.File;

import app.image.CoverLoader;
import app.image.RoundedCornersTransform;
import artwork.AlbumArt;
import util.AppContext;
import util.DensityUtil;

/**
 * Glide entry points for pictures other than list covers: video frames, plain drawables, the
 * notification and widget art, and the files artwork is cropped into.
 */
public class ImageLoader {

    private ImageLoader() {
    }

    public static Object getModel(Music music) {
        return CoverLoader.getModel(music);
    }

    /** The address ActivityAlbumSave loads and saves the song's cover from. */
    public static String getImageUrl(Music music) {
        return (String) CoverLoader.getModel(music);
    }

    /** Whether the view's last Glide load finished with a picture. */
    public static boolean hasImage(ImageView view) {
        Request request = new DrawableImageViewTarget(view).getRequest();
        return request != null && request.isComplete() && view.getDrawable() != null;
    }

    /** Glide can't start a load for an activity that is going away. */
    public static boolean shouldSkipLoad(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * A new file for a cropped picture: in the cache when only needed for now, else in the app's
     * artwork folder, where the picture stays in use as a cover.
     */
    public static File getTempFile(boolean temporary) {
        Context context = AppContext.getInstance().getContext();
        File dir = temporary ? context.getCacheDir() : new File(context.getFilesDir(), "artwork");
        dir.mkdirs();
        return new File(dir, "artwork_" + System.currentTimeMillis() + ".jpg");
    }

    public static void display(ImageView view, int resId) {
        Glide.with(view).load(resId).into(view);
    }

    public static void display(ImageView view, Drawable drawable) {
        Glide.with(view).load(drawable).into(view);
    }

    public static void display(ImageView view, ImageRequest request) {
        Context context = view.getContext();
        if (request.isFade()) {
            Glide.with(view).load(request.getModel()).apply(options(context, request))
                    .transition(DrawableTransitionOptions.withCrossFade()).into(view);
        } else {
            Glide.with(view).load(request.getModel()).apply(options(context, request)).into(view);
        }
    }

    public static void load(ImageView view, ImageRequest request) {
        display(view, request);
    }

    public static void load(Context context, Target<Bitmap> target, ImageRequest request) {
        Glide.with(context).asBitmap().load(request.getModel()).apply(options(context, request)).into(target);
    }

    /** The song's cover with its palette, for the widgets and the notification. */
    public static void load(Context context, Music music, Target<AlbumArt> target) {
        Glide.with(context).as(AlbumArt.class).load(getModel(music)).into(target);
    }

    private static RequestOptions options(Context context, ImageRequest request) {
        RequestOptions options = new RequestOptions();
        if (request.getPlaceholder() != 0) {
            options = options.placeholder(request.getPlaceholder()).error(request.getPlaceholder());
        }
        if (request.isRounded()) {
            options = options.transform(RoundedCornersTransform.of(DensityUtil.dp2px(context, 4)));
        }
        return options;
    }
}
