/*
 * save must run on the main thread because it touches views. It shows the frame at once, restarts
 * a two-second hide timer and names the file from the current time in milliseconds. The PNG is
 * then compressed and written on BackgroundExecutor, and the result toast is posted back through
 * MainHandler. From Android 10 (Q) on, the file is created through a MediaStore insert with a
 * relative path. Before that it is written straight into the public pictures folder, which is
 * created if missing.
 */
package overlay;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.video.activity.VideoPlayActivity;

import app.video.overlay.BaseOverlay;
import executor.BackgroundExecutor;
import theme.Theme;
import util.DensityUtil;
import util.IoUtils;
import util.Logger;
import util.MainHandler;
import util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Saves a captured video frame as a PNG in the pictures folder (Pictures/VideoPlayer) and shows
 * it small on the player for two seconds.
 */
public class ScreenshotOverlay extends BaseOverlay {
    private static final String FOLDER = "VideoPlayer";
    private ImageView previewImage;
    /**
     * One shared runnable, so removeCallbacks can cancel the timer left by an earlier screenshot.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public ScreenshotOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    public void save(final Bitmap bitmap) {
        if (bitmap == null) {
            ToastUtils.show(activity, R.string.video_screenshot_failed);
            return;
        }
        show();
        previewImage.setImageBitmap(bitmap);
        // Removing the callback first restarts the count: with two shots a second apart, the
        // preview stays until two seconds after the second one.
        previewImage.removeCallbacks(hideTask);
        previewImage.postDelayed(hideTask, 2000);
        // The name is fixed before the background write so that the toast shows the same name the
        // file was given.
        final String name = "Screenshot_" + System.currentTimeMillis() + ".png";
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Compression and disk work stay off the main thread; only the toast comes back to
                // it.
                final boolean saved = write(bitmap, name);
                MainHandler.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            // The toast shows the path under shared storage, the pictures folder
                            // then VideoPlayer then the name, on both Android branches.
                            ToastUtils.show(activity, activity.getString(R.string.video_screenshot_saved, Environment.DIRECTORY_PICTURES + "/" + FOLDER + "/" + name));
                        } else {
                            ToastUtils.show(activity, R.string.video_screenshot_failed);
                        }
                    }
                });
            }
        });
    }

    private boolean write(Bitmap bitmap, String name) {
        OutputStream out = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + FOLDER);
                Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // A null uri means MediaStore created no entry; returning false leads to the
                // failure toast.
                if (uri == null) {
                    return false;
                }
                out = activity.getContentResolver().openOutputStream(uri);
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER);
                // This fails only when the folder is missing and cannot be made; an existing
                // folder skips mkdirs.
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    return false;
                }
                out = new FileOutputStream(new File(dir, name));
            }
            // The result is true only when a stream was opened and compress reports success; the
            // quality value 100 has no effect on PNG, which is lossless.
            return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Any exception, such as a denied write or a folder that cannot be opened, is logged
            // and treated as a failed save.
            Logger.e("ScreenshotOverlay", e);
            return false;
        } finally {
            // The finally block runs on every path, including the early returns taken before a
            // stream was opened.
            IoUtils.close(out);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    protected View createView() {
        previewImage = new ImageView(activity);
        int padding = DensityUtil.dp2px(activity, 3f);
        previewImage.setPadding(padding, padding, padding, padding);
        previewImage.setAdjustViewBounds(true);
        // The preview is capped at a third of the screen's width and height; adjustViewBounds
        // keeps the frame's aspect ratio within those caps.
        previewImage.setMaxWidth(activity.getResources().getDisplayMetrics().widthPixels / 3);
        previewImage.setMaxHeight(activity.getResources().getDisplayMetrics().heightPixels / 3);
        return previewImage;
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(0xFFFFFFFF);
    }

    @Override
    protected int getLayoutWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getLayoutHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected boolean consumesTouch() {
        return false;
    }
}
