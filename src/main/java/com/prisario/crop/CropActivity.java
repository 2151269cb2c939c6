/*
 * Performs the crop that ImageCrop starts. onCreate hands the intent to BackgroundExecutor, and
 * crop decodes the source from its Uri, cuts the centred area of the aspect ratio, scales it down
 * to the largest size and writes it as JPEG at quality 90 to the output Uri. Back on the main
 * thread, the output Uri is returned with RESULT_OK only on success. Otherwise the activity
 * finishes without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import executor.BackgroundExecutor;
import util.IoUtils;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop step of ImageCrop: cuts the largest centred area of the asked aspect ratio out of the
 * source, scales it down to the largest result size and writes it as JPEG to the output Uri.
 */
public class CropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        BackgroundExecutor.getInstance().execute(() -> {
            final boolean done = crop(intent);
            runOnUiThread(() -> {
                if (done) {
                    setResult(RESULT_OK, new Intent().putExtra(ImageCrop.EXTRA_OUTPUT, (Uri) intent.getParcelableExtra(ImageCrop.EXTRA_OUTPUT)));
                }
                finish();
            });
        });
    }

    private boolean crop(Intent intent) {
        Uri source = intent.getParcelableExtra(ImageCrop.EXTRA_SOURCE);
        Uri output = intent.getParcelableExtra(ImageCrop.EXTRA_OUTPUT);
        if (source == null || output == null) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            // The first pass reads only the dimensions. That uses up the stream, so the source is
            // opened again for the real decode.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(source);
            BitmapFactory.decodeStream(in, null, bounds);
            IoUtils.close(in);
            int maxSize = intent.getIntExtra(ImageCrop.EXTRA_MAX_BITMAP_SIZE, 0);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while the halved long side is still at least maxSize. A 4000
            // × 3000 source with maxSize 1000 gets 2, then 4, and stops before 8 since 500 < 1000,
            // so it decodes at about 1000 × 750. With maxSize 0 the sample size stays 1.
            while (maxSize > 0 && Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSize) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(source);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                return false;
            }
            float ratio = intent.getFloatExtra(ImageCrop.EXTRA_ASPECT_X, 1f) / intent.getFloatExtra(ImageCrop.EXTRA_ASPECT_Y, 1f);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Keeps the full height when the image is wider than the ratio, and otherwise the full
            // width. For example, 1000 × 750 at 16:9 keeps width 1000 and height round(1000 /
            // 1.78) = 563, cut from y = (750 − 563) / 2 = 93.
            if (width > height * ratio) {
                width = Math.round(height * ratio);
            } else {
                height = Math.round(width / ratio);
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
            int maxWidth = intent.getIntExtra(ImageCrop.EXTRA_MAX_WIDTH, width);
            int maxHeight = intent.getIntExtra(ImageCrop.EXTRA_MAX_HEIGHT, height);
            // Never scales up, and the largest size defaults to the crop's own size. With a
            // largest size of 500 × 500, the 1000 × 563 crop gets scale 0.5 and becomes 500 × 282.
            float scale = Math.min(1f, Math.min(maxWidth / (float) width, maxHeight / (float) height));
            if (scale < 1f) {
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
            }
            out = getContentResolver().openOutputStream(output);
            // A null output stream or a failed compress counts as failure, as does any exception
            // thrown above.
            return out != null && cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.close(in);
            IoUtils.close(out);
        }
    }
}
