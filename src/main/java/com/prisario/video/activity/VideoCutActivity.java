/*
 * Lets the user pick a sub-range of one video and export it as a new file. interceptCreate reads
 * the MediaItem from the intent. initViews wires the views, creates a VideoRangePlayer and a
 * ThumbnailLoader, and keeps the controls disabled until onMediaLoaded enables them. Range-view
 * positions are fractions from 0 to 1, multiplied by the item's duration to get times for the
 * player, the labels and the cutter. Saving runs through a name dialog, exportClip and
 * VideoCutter, whose callbacks drive a progress dialog and then either a share dialog or an error
 * toast that ends the activity.
 */
package com.prisario.video.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.VideoCutRangeView;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.AndroidUtil;

import app.hide.VideoMediaUtils;
import app.thumbnail.ThumbnailLoader;
import app.video.dialog.CutVideoDialog;
import app.video.dialog.VideoCutProgressDialog;
import app.video.dialog.VideoShareDialog;
import app.videocut.CutCallback;
import app.videocut.VideoCutter;

import media.FormatUtil;
import media.MediaDbUtils;

import theme.Theme;
import app.theme.ThemeManager;

import util.DateFormatter;
import util.Logger;
import util.PathUtils;
import util.StatusBarUtil;
import util.ToastUtils;

import video.player.VideoRangePlayer;

@TargetApi(18)
public class VideoCutActivity extends VideoBaseActivity implements SurfaceHolder.Callback, VideoCutRangeView.OnRangeChangedListener, VideoRangePlayer.PlaybackListener,
        View.OnClickListener, ThumbnailLoader.Callback, CutCallback {

    /**
     * The video being cut. interceptCreate sets it and falls back to a default item when the
     * "video" extra is missing.
     */
    private MediaItem mediaItem;

    private VideoRangePlayer player;

    private TextView startTimeView;
    private TextView endTimeView;
    private TextView selectTimeView;

    private SurfaceView surfaceView;
    private ImageView playButton;
    private ImageView saveButton;
    private View cutContainer;
    private VideoCutRangeView rangeView;
    /**
     * Created only after a file name is confirmed and null until then, so the cutter callbacks
     * check it before use.
     */
    private VideoCutProgressDialog progressFragment;

    /**
     * Null until the first export starts. onDestroy cancels it if one was created.
     */
    private VideoCutter exporter;

    private ThumbnailLoader thumbnailLoader;

    /**
     * Turns the range fractions into times for the cutter. For example, left 0.25 and right 0.75
     * on a duration of 20000 give 5000 and 15000. Playback is paused once the cutter is started.
     */
    private void exportClip(String path) {
        // isRunning is called on the class rather than on an instance, so a cut already in
        // progress blocks a new one and the call does nothing.
        if (VideoCutter.isRunning()) {
            return;
        }
        long startTime = (long) (rangeView.getLeftRange() * mediaItem.getDuration());
        long endTime = (long) (rangeView.getRightRange() * mediaItem.getDuration());
        if (Logger.DEBUG) {
            Log.e("VideoCutter", "leftTime:" + DateFormatter.formatTime(startTime));
            Log.e("VideoCutter", "rightTime:" + DateFormatter.formatTime(endTime));
        }
        exporter = new VideoCutter();
        exporter.start(this, mediaItem, path, startTime, endTime, this);
        player.pausePlayback();
    }

    /**
     * The item travels as the "video" extra, which interceptCreate reads back.
     */
    public static void start(Activity activity, MediaItem mediaItem) {
        Intent intent = new Intent(activity, VideoCutActivity.class);
        intent.putExtra("video", mediaItem);
        activity.startActivity(intent);
    }

    /**
     * Called with false from initViews and with true from onMediaLoaded, so the user can't play,
     * save or drag the range before the media is ready.
     */
    private void setControlsEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        rangeView.setEnabled(enabled);
        cutContainer.setEnabled(enabled);
    }

    /**
     * exportClip runs first when a name is confirmed, and the progress dialog is added after it.
     * Both dialogs use commitAllowingStateLoss, so adding them doesn't throw after the state has
     * been saved.
     */
    private void saveVideo() {
        CutVideoDialog nameDialog = CutVideoDialog.newInstance(mediaItem);
        nameDialog.setListener(new CutVideoDialog.OnNameConfirmListener() {
            @Override
            public void onConfirm(String path) {
                exportClip(path);
                progressFragment = VideoCutProgressDialog.newInstance();
                // Until this assignment runs, onCutProgress and onCutPathReady see a null
                // progressFragment and skip it.
                getSupportFragmentManager().beginTransaction().add(progressFragment, null).commitAllowingStateLoss();
            }
        });
        getSupportFragmentManager().beginTransaction().add(nameDialog, null).commitAllowingStateLoss();
    }

    /**
     * Registers the exported file with the media store as a video, using its file name as the
     * display name.
     */
    private void scanSavedFile(String newPath) {
        VideoMediaUtils.insertMediaAndScan(this, PathUtils.getFileName(newPath), MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, newPath);
    }

    @Override
    public void onThumbnailReady(int index, MediaItem mediaItem, Bitmap bitmap) {
        // The thumbnail from loadWhenLaidOut is painted behind the range bar.
        rangeView.setScrollPaintBitmap(bitmap);
    }

    @Override
    public void onProgressChanged(VideoCutRangeView videoCutRangeView, boolean fromTouch, float position) {
        if (fromTouch) {
            int startTime = (int) (position * mediaItem.getDuration());
            player.seekAndPlay(startTime, false);
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        // The overlay play button shows only while playback is stopped.
        playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onProgress(int progress) {
        // The cast to float makes this a fractional division rather than an integer one. For
        // example, progress 5000 on a duration of 20000 gives 0.25 for the range bar.
        float fraction = (float) progress / mediaItem.getDuration();
        rangeView.setProgress(fraction, false);
    }

    @Override
    public void onCutProgress(float progress) {
        if (progressFragment != null && progressFragment.isVisible()) {
            // A progress of 0 is skipped. Other values are scaled to a whole percent, so 0.375
            // becomes 37.
            if (progress > 0) {
                progressFragment.updateProgress((int) (progress * 100));
            }
        }
    }

    @Override
    public void onRangeChanged(VideoCutRangeView rangeSeekBarView, boolean fromTouch, float leftPos, float rightPos) {
        if (Logger.DEBUG) {
            Log.e("VideoCutActivity", "onViewRangeChanged left:" + leftPos + " right:" + rightPos);
        }
        int cutStartTime = (int) (leftPos * mediaItem.getDuration());
        int cutEndTime = (int) (rightPos * mediaItem.getDuration());
        if (fromTouch) {
            if (player.getRangeStart() != cutStartTime) {
                player.setRangeStart(cutStartTime);
            }
            if (player.getRangeEnd() != cutEndTime) {
                player.setRangeEnd(cutEndTime);
            }
        }
        startTimeView.setText(FormatUtil.formatDuration(cutStartTime));
        endTimeView.setText(FormatUtil.formatDuration(cutEndTime));
        selectTimeView.setText(getString(R.string.video_cut_video_select_time, FormatUtil.formatDuration(cutEndTime - cutStartTime)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.video_cut_container:
                player.togglePlayback();
                break;
            case R.id.video_cut_play:
                player.startPlayback();
                break;
            case R.id.title_save:
                saveVideo();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Frees the player and the thumbnail loader, and cancels an export started from this
        // screen.
        player.release();
        thumbnailLoader.release();
        if (exporter != null) {
            exporter.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the activity leaves the foreground.
        player.pausePlayback();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.setupStatusBarSpace(findViewById(R.id.status_bar_space));
        findViewById(R.id.title_back).setOnClickListener(this);
        saveButton = findViewById(R.id.title_save);
        saveButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_name)).setText(MediaDbUtils.getDisplayName(mediaItem));
        playButton = findViewById(R.id.video_cut_play);
        playButton.setOnClickListener(this);
        cutContainer = findViewById(R.id.video_cut_container);
        cutContainer.setOnClickListener(this);
        surfaceView = findViewById(R.id.surfaceView);
        // The player gets its display only in surfaceCreated, once the surface exists.
        surfaceView.getHolder().addCallback(this);
        rangeView = findViewById(R.id.video_cut_range_view);
        rangeView.setTintColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        rangeView.setOnViewRangeChangedListener(this);
        startTimeView = findViewById(R.id.start_time);
        endTimeView = findViewById(R.id.end_time);
        selectTimeView = findViewById(R.id.select_time);
        player = new VideoRangePlayer();
        player.setListener(this);
        player.prepare(mediaItem);
        setControlsEnabled(false);

        thumbnailLoader = new ThumbnailLoader();
        thumbnailLoader.setCallback(this);
        // Thumbnails are requested for when rangeView has been laid out, and arrive in
        // onThumbnailReady.
        thumbnailLoader.loadWhenLaidOut(rangeView, mediaItem);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onMediaLoaded(final MediaItem media) {
        // Playback is started here and paused again at the end of this method.
        player.startPlayback();
        // Resets the labels to the full range 0..1. Because fromTouch is false, the player's own range
        // is left untouched.
        onRangeChanged(rangeView, false, 0, 1);
        setControlsEnabled(true);
        // The selection can't be narrower than 1000 units of the item's duration. For example, a
        // duration of 20000 gives a minimum of 0.05.
        rangeView.setMinRange(1000 / (float) media.getDuration());
        // Posted to run later on the UI thread, where the parent's current size is read.
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                // Fit the surface inside its parent while keeping the video's aspect ratio
                View parent = (View) surfaceView.getParent();
                int parentWidth = parent.getWidth();
                int parentHeight = parent.getHeight();
                int videoWidth = media.getWidth();
                int videoHeight = media.getHeight();
                // These cross-products compare the parent's aspect ratio with the video's. For
                // example, a 1080x1920 parent and a 1920x1080 video give 1166400 against 3686400.
                // That takes the else branch, so the width is 1080 and the height is 1166400/1920
                // = 607.
                int scaledWidth = videoHeight * parentWidth;
                int scaledHeight = videoWidth * parentHeight;
                int width, height;
                if (scaledWidth > scaledHeight) {
                    // The parent is relatively wider than the video, so the height fills the
                    // parent and the width is videoWidth*parentHeight/videoHeight.
                    width = (int) ((float) scaledHeight / videoHeight);
                    height = parentHeight;
                } else {
                    width = parentWidth;
                    height = (int) ((float) scaledWidth / videoWidth);
                }
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                lp.width = width;
                lp.height = height;
                surfaceView.setLayoutParams(lp);
            }
        });
        player.pausePlayback();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_cut;
    }

    @Override
    public void onCutPathReady(String targetFile) {
        if (targetFile != null) {
            if (progressFragment != null && progressFragment.isVisible()) {
                progressFragment.dismissAllowingStateLoss();
            }
            VideoShareDialog shareDialog = VideoShareDialog.newInstance(targetFile);
            getSupportFragmentManager().beginTransaction().add(shareDialog, null).commitAllowingStateLoss();
            shareDialog.setShareListener(new VideoShareDialog.ShareListener() {
                @Override
                public void onShare(String newPath) {
                    scanSavedFile(newPath);
                    // A bare item holding only a media type and the new path is enough for sharing
                    // here.
                    MediaItem item = new MediaItem();
                    item.setMediaType(1);
                    item.setPath(newPath);
                    VideoMediaUtils.shareMediaItem(VideoCutActivity.this, item);
                    AndroidUtil.end(VideoCutActivity.this);
                }

                @Override
                public void onDelete() {
                    AndroidUtil.end(VideoCutActivity.this);
                }
            });
        } else {
            ToastUtils.showToast(this, R.string.video_cut_error);
            AndroidUtil.end(this);
        }
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        mediaItem = getIntent().getParcelableExtra("video");
        if (mediaItem == null) {
            mediaItem = MediaItem.createDefault(1);
        }
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // After the base theme is applied, the status bar is set non-light whatever the theme.
        StatusBarUtil.setLightStatusBar(this, false);
    }
}
