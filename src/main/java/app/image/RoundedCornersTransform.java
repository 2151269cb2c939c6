/*
 * Glide transformation that center-crops a bitmap to the requested size and redraws it with
 * rounded corners. of() hands out one shared instance per radius from a static map. The radius is
 * part of the key fed into Glide's disk cache, so results for different radii are cached apart.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;

import com.bumptech.glide.load.Key;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RoundedCornersTransform extends BitmapTransformation {
    /**
     * Keyed by radius, and entries are never removed, so each distinct radius ever requested stays
     * alive for the process.
     */
    private static final SparseArray<RoundedCornersTransform> INSTANCES = new SparseArray<>();
    private int radius;

    private RoundedCornersTransform(int radius) {
        this.radius = radius;
    }

    public static RoundedCornersTransform of(int radius) {
        RoundedCornersTransform instance = INSTANCES.get(radius);
        if (instance == null) {
            instance = new RoundedCornersTransform(radius);
            INSTANCES.put(radius, instance);
        }
        return instance;
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        // Glide's get, unlike getDirty, returns a bitmap erased to transparent, so the areas cut
        // off at the corners stay transparent. A new bitmap is created if the pool returns null.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader samples the source at the same coordinates as the rectangle covering it, so
        // the image is drawn unscaled and CLAMP only matters at the edges.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, source.getWidth(), source.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getKey().getBytes(Key.CHARSET));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, com.bumptech.glide.load.resource.bitmap.TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
    }

    public String getKey() {
        // For radius 8 the key ends in "-8", so instances with different radii feed different
        // bytes into the digest.
        return "RoundTransform.com.prisario.music.model.image-" + radius;
    }
}
