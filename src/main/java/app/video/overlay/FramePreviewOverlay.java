/*
 * Shows a floating preview while the user drags the seek position: a frame thumbnail, a progress
 * bar and a time label with the signed offset from where playback stood when the drag began. show
 * builds and attaches the view and records that start position. updateProgress and updateFrame
 * then refresh the view, and do nothing while it is detached. moveIndicator slides the thumbnail
 * or its pointer to follow the finger, and hide clears the start position and restores the loading
 * image.
 */
package app.video.overlay;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.VideoPlayActivity;

import app.player.AudioController;
import media.FormatUtil;
import theme.Theme;
import util.DensityUtil;
import util.ScreenUtils;

/**
 * 拖动时预览界面
 */
public class FramePreviewOverlay extends BaseOverlay {
    private View contentView;

    private ImageView frameImage;
    private TextView timeText;
    private SeekBar progressBar;
    private LinearLayout thumbContainer;
    private RelativeLayout thumbLayout;
    private AppCompatImageView indicatorView;
    /**
     * Baseline for the signed offset in updateProgress; read in show and zeroed in hide.
     */
    private int positionMs;//拖动时当前播放器位置

    public FramePreviewOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    public boolean applyTheme(Theme theme, Object item, View view) {
        return false;
    }

    @Override
    protected void attachView() {
        ViewGroup group = activity.getOverlayView();
        // Adding at index getChildCount puts the preview after every existing child, so it draws
        // above them.
        group.addView(view, group.getChildCount());
    }

    /**
     * Does its own lazy create and attach instead of calling super.show, so the view is built once
     * and reused; only attaching and the baseline happen on each call.
     */
    @Override
    public void show() {
        if (view == null) {
            view = createView();
            if (consumesTouch()) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
        }
        if (view.getParent() == null) {
            attachView();
        }
        // Read on every show, so each drag measures its offset from the position at its own start.
        positionMs = AudioController.getInstance().getResumePosition();
    }

    @Override
    protected View createView() {
        contentView = activity.getLayoutInflater().inflate(R.layout.video_frame_pop,
                null);
        frameImage = contentView
                .findViewById(R.id.video_frame_image);
        timeText = contentView.findViewById(R.id.video_frame_text);
        progressBar = contentView.findViewById(R.id.video_frame_progress);
        thumbContainer = contentView.findViewById(R.id.ll_thumb);
        thumbLayout = contentView.findViewById(R.id.rl_thumb);
        indicatorView = contentView.findViewById(R.id.indicatie);
        return contentView;
    }

    @Override
    public void hide() {
        super.hide();
        positionMs = 0;
        if (frameImage != null) {
            // Puts the placeholder back so the next drag does not briefly show the last frame of
            // this one.
            frameImage.setImageResource(R.drawable.video_player_frame_loading);
        }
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void resetIndicators() {
        if (indicatorView != null) {
            indicatorView.setTranslationX(0);
        }
        if (thumbLayout != null) {
            thumbLayout.setTranslationX(0);
        }
    }

    /***
     * 显示拖动的播放时间和进度
     */
    public void updateProgress(MediaItem media, int seekTime) {
        // Skips updates while the preview is detached, so seek callbacks that arrive after hide
        // change nothing.
        if (view == null || view.getParent() == null)
            return;
        progressBar.setMax(media.getDuration());
        progressBar.setProgress(seekTime);
        StringBuffer sb = new StringBuffer();
        sb.append(FormatUtil.formatTime(seekTime));
        sb.append("[");
        // Example: with a baseline of 60000 ms, a seekTime of 45000 gives formatTime(45000)
        // followed by "[-" formatTime(15000) "]"; a seekTime of 75000 gives a "+" offset of 15000.
        if (seekTime >= positionMs) {
            sb.append("+");
            seekTime -= positionMs;
        } else {
            sb.append("-");
            seekTime = positionMs - seekTime;
        }
        sb.append(FormatUtil.formatTime(seekTime)).append("]");
        timeText.setText(sb.toString());
    }

    public void updateFrame(Bitmap bitmap) {
        if (bitmap == null || view == null || view.getParent() == null)
            return;
        frameImage.setImageBitmap(bitmap);
    }

    /***
     * 移动准线，调整缩略图布局
     */
    public void moveIndicator(float x) {
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        View moveView;
        float transX;
        // Chooses among three cases by comparing finger x with h, half of 180dp. Near the left
        // edge the pointer moves and the thumbnail stays put; in the middle the thumbnail itself
        // follows the finger; near the right edge the pointer moves again. Example with h = 270
        // px: x = 100 shifts the pointer by -170 px.
        if (x < DensityUtil.dp2px(activity, 180) / 2f) {
            moveView = indicatorView;
            transX = x - DensityUtil.dp2px(activity, 180) / 2f;
        } else if (x + DensityUtil.dp2px(activity, 180) / 2f < screenWidth) {
            moveView = thumbLayout;
            transX = x - DensityUtil.dp2px(activity, 180) / 2f;
        } else {
            moveView = indicatorView;
            // This works out to x - (screenWidth - h). With a 1080 px screen and h = 270 px, x =
            // 1000 shifts the pointer 190 px to the right.
            transX = x - (screenWidth - DensityUtil.dp2px(activity, 180)) - DensityUtil.dp2px(activity, 180) / 2f;
        }
        moveView.setTranslationX(transX);
    }

}
