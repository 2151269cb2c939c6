/*
 * Shows a track's album art full screen, opened with a shared-element transition, and can save the
 * image to storage. initViews reads the image URL and calls loadImage, which postpones the enter
 * transition until Glide either shows the image or fails. saveState links the load result to
 * clicks: 0 while loading, 1 after a failed load, 2 after a successful load or a finished save,
 * and 3 while a save runs. A save tap runs saveImage on BackgroundExecutor, which downloads the
 * file through Glide, passes it to MusicUtils.saveAlbumImage and shows the outcome as a tip.
 */
package com.prisario.music.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.MusicUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import tip.TipBuilder;
import tip.TipPosition;
import tip.TipShower;
import tip.TipStyle;

import image.ImageLoader;

import executor.BackgroundExecutor;

import theme.Theme;
import app.theme.ThemeManager;

import util.AppContext;
import util.DensityUtil;
import util.GlideErrorFormatter;
import util.Logger;
import util.ToastUtils;
import util.ViewUtils;

import java.io.File;
import java.util.Arrays;

public class ActivityAlbumSave extends BaseActivity implements View.OnClickListener {
    private ImageView imageView;
    private String imageUrl;
    private View saveButton;
    private View cancelButton;
    /**
     * Read only by onClick, to decide what a save tap does.
     */
    private int saveState;
    private ProgressBar progressBar;
    /**
     * Set from the URL suffix; it selects the animated-GIF load path and is passed to
     * MusicUtils.saveAlbumImage.
     */
    private boolean isGif;

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void saveImage() {
        // Stops before Glide.with(this) once the activity is destroyed, for example when the
        // screen was closed while the save was queued.
        if (isDestroyed()) {
            return;
        }
        File imageFile = null;
        try {
            // submit().get() blocks until the download finishes, which is why this runs on the
            // background executor; any exception leaves imageFile null.
            imageFile = Glide.with(this)
                    .downloadOnly().load(this.imageUrl)
                    .submit().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Application app = AppContext.getInstance().getApplication();
        // A null imageFile or a null result from saveAlbumImage both lead to the load-failed
        // message.
        String outFile = imageFile != null ? MusicUtils.saveAlbumImage(app, imageFile, isGif) : null;
        String message = outFile != null ?
                (getString(R.string.saved_to) + " " + outFile) : getString(R.string.album_load_failed);
        TipShower.show(new TipBuilder(this)
                .setMessage(message)
                .setStyle(new TipStyle()
                        .setBackgroundColor(0xFF262626)
                        .setCornerRadius(DensityUtil.dpToPx(this, 24))
                        .setPadding(DensityUtil.dpToPx(this, 6)))
                .setPosition(new TipPosition()
                        .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                        .setOffsetY(DensityUtil.dpToPx(this, 92)))
        );
        // Goes back to the loaded state so the save button works again, even after a failed save.
        saveState = 2;
    }

    private void onImageLoaded(boolean success) {
        // Resumed on both success and failure, so the postponed enter transition never stays
        // blocked.
        supportStartPostponedEnterTransition();
        ViewUtils.setHidden(progressBar, true);
        saveState = success ? 2 : 1;
        // Enabled after a failed load too, so a tap can show the failure toast.
        saveButton.setEnabled(true);
    }

    public static void launch(Activity activity, View v, Music music) {
        Intent intent = new Intent(activity, ActivityAlbumSave.class);
        intent.putExtra("KEY_IMAGE_URL", ImageLoader.getImageUrl(music));
        // The shared-element name must match the one set on imageView in initViews for the
        // transition to pair the views.
        activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, v, "ActivityAlbumSave").toBundle());
    }

    private void loadImage() {
        // Postponed so the shared-element transition starts once the image is in place;
        // onImageLoaded resumes it.
        supportPostponeEnterTransition();
        saveButton.setEnabled(false);
        saveState = 0;
        ViewUtils.setHidden(progressBar, false);

        // GIFs load through asGif so they play as an animation; other images take the default
        // drawable path with dontAnimate, which skips Glide's fade-in.
        if (isGif) {
            Glide.with(this)
                    .asGif().load(this.imageUrl)
                    .placeholder(R.drawable.vector_album_error)
                    .error(R.drawable.vector_album_error)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            onImageLoaded(true);
                            // Returning false lets Glide still set the resource or error drawable
                            // into imageView.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            onImageLoaded(false);
                            return false;
                        }
                    })
                    .into(imageView);
        } else {
            Glide.with(this)
                    .load(this.imageUrl)
                    .placeholder(R.drawable.vector_album_error)
                    .error(R.drawable.vector_album_error)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .dontAnimate()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            onImageLoaded(true);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (Logger.DEBUG) {
                                Log.e("ActivityAlbumSave", "onLoadFailed :" + GlideErrorFormatter.format(e));
                            }
                            onImageLoaded(false);
                            return false;
                        }
                    })
                    .into(imageView);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_save;
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Both buttons get the same pill outline: a 1.5 dp white stroke, 50 dp corners and a
        // translucent black fill, wrapped in a ripple whose mask uses the same corners. Returning
        // true marks the view as themed here; other tags go to the base class.
        if ("saveButton".equals(tag) || "cancelButton".equals(tag)) {
            int radius = DensityUtil.dpToPx(this, 50);
            int stroke = DensityUtil.dpToPx(this, 1.5f);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(stroke, 0xffffffff);
            drawable.setCornerRadius(radius);
            drawable.setColor(0x26000000);
            // Eight radii, one x and y pair per corner, all set to the same radius.
            float[] radii = new float[8];
            Arrays.fill(radii, radius);
            ShapeDrawable mask = new ShapeDrawable(new RoundRectShape(radii, null, null));
            view.setBackground(new RippleDrawable(ColorStateList.valueOf(0x1affffff), drawable, mask));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        imageUrl = getIntent().getStringExtra("KEY_IMAGE_URL");
        // Case-sensitive suffix test on the whole URL; a null URL counts as not a GIF.
        isGif = imageUrl != null && imageUrl.endsWith("gif");
        if (Logger.DEBUG) {
            Log.e("ActivityAlbumSave", "bindView :" + imageUrl);
        }
        progressBar = findViewById(R.id.album_save_progress);
        imageView = findViewById(R.id.album_save_image);
        ViewCompat.setTransitionName(imageView, "ActivityAlbumSave");
        (saveButton = findViewById(R.id.album_save_button)).setOnClickListener(this);
        (cancelButton = findViewById(R.id.album_save_cancel)).setOnClickListener(this);
        // A tap on the root view that no child handles closes the screen the same way as back.
        rootView.setOnClickListener(v -> onBackClick(v));
        loadImage();
    }

    @Override
    protected boolean isAdEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The progress bar and buttons are hidden before finishing so they are not shown during
        // the exit animation.
        ViewUtils.setHidden(progressBar, true);
        ViewUtils.setHidden(saveButton, true);
        ViewUtils.setHidden(cancelButton, true);
        finish();
        // No enter animation for the screen below; this one leaves with album_save_out.
        overridePendingTransition(0, R.anim.album_save_out);
    }

    @Override
    public void onClick(View v) {
        // Only the save and cancel buttons use this listener, so any other id means the save
        // button.
        if (v.getId() == R.id.album_save_cancel) {
            onBackPressed();
        } else {
            // Taps are ignored while the image loads (0) or a save runs (3); after a failed load
            // (1) they only show a toast.
            if (saveState == 0) {
                return;
            }
            if (saveState == 1) {
                ToastUtils.showToast(this, R.string.album_load_failed);
                return;
            }
            if (saveState == 3) {
                return;
            }
            // Marked as saving before the task is queued, so repeated taps cannot start a second
            // save.
            saveState = 3;
            BackgroundExecutor.getInstance().execute(() -> saveImage());
        }
    }
}
