package videoutil;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import audio.mediaplayer.ipod.musicplayer.R;

import java.lang.ref.WeakReference;

import settings.AppSettings;

/**
 * The video player's display: the size of the video view for each aspect ratio mode, moving and
 * scaling it, night mode, and the system bars.
 * Aspect ratio modes: 0 best fit, 1 fill, 2 original, 3 18:9, 4 16:9, 5 4:3, 6 fit width,
 * 7 fit height.
 */
public class VideoDisplayUtil {
    private static final float[][] RATIOS = {null, null, null, {18, 9}, {16, 9}, {4, 3}};
    private static WeakReference<View> displayView = new WeakReference<>(null);
    private static WeakReference<View> coverView = new WeakReference<>(null);
    private static int videoWidth;
    private static int videoHeight;
    private static int aspectRatio = -1;

    /** Takes the video's own size and lays the view out for the aspect ratio mode last applied. */
    public static void setVideoSize(Activity activity, TextureView textureView, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        displayView = new WeakReference<>(textureView);
        if (aspectRatio < 0) {
            aspectRatio = AppSettings.getInstance().isRememberAspectRatio() ? AppSettings.getInstance().getAspectRatio() : 0;
        }
        float[] size = getVideoSize(activity, aspectRatio);
        for (View view : new View[]{textureView, coverView.get()}) {
            if (view != null) {
                layout(view, size);
            }
        }
    }

    /** Width and height that the video takes on screen in the mode, before any scale. */
    public static float[] getVideoSize(Activity activity, int aspectRatio) {
        View decor = activity.getWindow().getDecorView();
        float screenW = decor.getWidth() > 0 ? decor.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        float screenH = decor.getHeight() > 0 ? decor.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        if (videoWidth <= 0 || videoHeight <= 0) {
            return new float[]{0, 0};
        }
        float ratio = (float) videoWidth / videoHeight;
        if (aspectRatio >= 3 && aspectRatio < RATIOS.length) {
            ratio = RATIOS[aspectRatio][0] / RATIOS[aspectRatio][1];
        }
        switch (aspectRatio) {
            case 1:
                return new float[]{screenW, screenH};
            case 2:
                return new float[]{videoWidth, videoHeight};
            case 6:
                return new float[]{screenW, screenW / ratio};
            case 7:
                return new float[]{screenH * ratio, screenH};
            default:
                return screenW / screenH > ratio ? new float[]{screenH * ratio, screenH} : new float[]{screenW, screenW / ratio};
        }
    }

    /** Sizes the video view (and the cover over it) for the mode and scale, and keeps night mode. */
    public static void applyAspectRatio(Activity activity, TextureView textureView, View cover, int aspectRatio,
                                        float scale, boolean nightMode) {
        displayView = new WeakReference<>(textureView);
        coverView = new WeakReference<>(cover);
        VideoDisplayUtil.aspectRatio = aspectRatio;
        float[] size = getVideoSize(activity, aspectRatio);
        for (View view : new View[]{textureView, cover}) {
            if (view != null) {
                layout(view, size);
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        }
        applyNightMode(textureView, nightMode);
    }

    /** Back to the centre at scale 1. */
    public static void resetVideoSize(Activity activity, TextureView textureView) {
        for (View view : new View[]{textureView, coverView.get()}) {
            if (view != null) {
                view.setTranslationX(0);
                view.setTranslationY(0);
                view.setScaleX(1);
                view.setScaleY(1);
            }
        }
    }

    /** Moves the video by the finger's move. */
    public static void moveDisplay(float deltaX, float deltaY) {
        for (View view : new View[]{displayView.get(), coverView.get()}) {
            if (view != null) {
                view.setTranslationX(view.getTranslationX() + deltaX);
                view.setTranslationY(view.getTranslationY() + deltaY);
            }
        }
    }

    private static void layout(View view, float[] size) {
        if (size[0] <= 0 || size[1] <= 0 || !(view.getParent() instanceof FrameLayout)) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) size[0], (int) size[1], Gravity.CENTER);
        view.setLayoutParams(params);
    }

    private static ColorMatrixColorFilter nightFilter() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(0.8f, 0.7f, 0.5f, 1f);
        return new ColorMatrixColorFilter(matrix);
    }

    /** Night mode shows the video warmer and darker. */
    public static void applyNightMode(TextureView textureView, boolean nightMode) {
        if (textureView == null) {
            return;
        }
        Paint paint = null;
        if (nightMode) {
            paint = new Paint();
            paint.setColorFilter(nightFilter());
        }
        textureView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    /** A copy of the frame as night mode shows it. */
    public static Bitmap applyNightMode(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(nightFilter());
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /** Hides the status and navigation bars until a swipe, or shows them again. */
    public static void setImmersive(Activity activity, boolean immersive) {
        View decor = activity.getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decor.setSystemUiVisibility(immersive ? decor.getSystemUiVisibility() | flags
                : decor.getSystemUiVisibility() & ~flags);
    }

    public static void applyImmersive(Activity activity) {
        setImmersive(activity, true);
    }

    /** Lets the layout run under the status bar and the display cutout. */
    public static void setLayoutFullScreen(Activity activity, boolean fullScreen) {
        View decor = activity.getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(fullScreen ? decor.getSystemUiVisibility() | flags
                : decor.getSystemUiVisibility() & ~flags);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = fullScreen ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            activity.getWindow().setAttributes(params);
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * Shows the orientation setting on the rotate button: free, portrait or landscape, and turns
     * the player to it as the rotate button does (sensor portrait or sensor landscape).
     */
    public static void initRotateButton(ImageView button) {
        switch (AppSettings.getInstance().getOrientation()) {
            case 1:
                ((Activity) button.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                button.setImageResource(R.drawable.video_ic_player_screen_portrait);
                break;
            case 2:
                ((Activity) button.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                button.setImageResource(R.drawable.video_ic_player_screen_landscape);
                break;
            default:
                button.setImageResource(R.drawable.video_ic_player_screen_rotate);
                break;
        }
    }
}
