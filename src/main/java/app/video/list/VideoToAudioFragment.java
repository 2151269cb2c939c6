/*
 * Shows a small controller for media playing without its video, filled in from AudioController
 * when the view is created and kept current through bus events. Its views show the item's title,
 * parent folder name, frame image and progress bar, and the play/pause selection. All four buttons
 * do nothing but show a toast while the queue is empty; otherwise they reopen the full player,
 * open a feedback dialog, skip to the next track or toggle playback.
 */
package app.video.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.player.AudioController;
import app.video.dialog.FeedbackDialog;
import app.hide.ClickGuard;
import app.hide.VideoThemeIcons;
import app.event.SelectedItem;
import app.model.EnabledState;
import app.model.IndexHolder;
import playback.SurfaceSink;
import media.MediaDbUtils;
import image.ImageLoader;
import image.ImageRequest;
import util.DrawableUtil;
import util.ToastUtils;
import videobase.VideoBaseFragment;
import theme.Theme;
import bus.Subscribe;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.VideoPlayActivity;

import java.io.File;

public class VideoToAudioFragment extends VideoBaseFragment implements View.OnClickListener {
    private TextView titleView;
    private TextView folderNameView;
    private ImageView playPauseView;
    private SeekBar progressBar;
    private ImageView frameView;
    private ImageView nextView;
    private ImageView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment_video_to_audio_control;
    }

    @Override
    public boolean applyTheme(Theme theme, Object attrValue, View view) {
        // The progress bar background uses one of two fixed colors chosen by whether the theme is
        // dark, with a 10px radius; other attributes go to the base class.
        if ("videoItemProgress".equals(attrValue) && (view instanceof SeekBar)) {
            ((SeekBar) view).setProgressDrawable(DrawableUtil.createProgressDrawable(theme.isDark() ? 855638016 : 872415231, theme.getPrimaryColor(), 10));
            return true;
        }
        return super.applyTheme(theme, attrValue, view);
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        folderNameView = root.findViewById(R.id.video_to_audio_folder_name);
        playPauseView = root.findViewById(R.id.video_to_audio_play_pause);
        progressBar = root.findViewById(R.id.video_to_audio_progress);
        frameView = root.findViewById(R.id.video_to_audio_frame);
        titleView = root.findViewById(R.id.video_to_audio_title);
        nextView = root.findViewById(R.id.video_to_audio_next);
        listView = root.findViewById(R.id.video_to_audio_list);
        root.findViewById(R.id.video_to_audio_info_layout).setOnClickListener(this);
        playPauseView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        listView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (AudioController.getInstance().getQueueCount() == 0) {
            ToastUtils.showToast(activity, R.string.list_is_empty);
            return;
        }
        switch (v.getId()) {
            case R.id.video_to_audio_info_layout:
                // Clears the video sink and opens VideoPlayActivity.
                AudioController.getInstance().setVideoSink(SurfaceSink.fromSurface(null));
                VideoPlayActivity.launch(activity, false);
                return;
            case R.id.video_to_audio_list:
                // ClickGuard.allowClick decides whether the dialog opens, so a blocked tap does
                // nothing.
                if (ClickGuard.allowClick()) {
                    FeedbackDialog.newInstance().show(getChildFragmentManager(), null);
                    return;
                }
                return;
            case R.id.video_to_audio_next:
                AudioController.getInstance().playNextTrack();
                return;
            case R.id.video_to_audio_play_pause:
                AudioController.getInstance().resumeOrToggle();
                return;
            default:
                return;
        }
    }

    @Subscribe
    public void onVideoChanged(SelectedItem mediaItemChangeEvent) {
        MediaItem mediaItem = mediaItemChangeEvent.getItem();
        titleView.setText(MediaDbUtils.getDisplayName(mediaItem));
        folderNameView.setText(getParentFolderName(mediaItem));
        // The bar's maximum is the item duration, and the progress events below set positions on
        // the same scale.
        progressBar.setMax(mediaItem.getDuration());
        ImageLoader.display(frameView, new ImageRequest(mediaItem).placeholder(VideoThemeIcons.getDefaultFrameIcon(false, true)));
    }

    @Subscribe
    public void onVideoProgressChanged(IndexHolder videoPosition) {
        progressBar.setProgress(videoPosition.getIndex());
    }

    @Subscribe
    public void onVideoStateChanged(EnabledState videoState) {
        // Selected state of the play/pause image follows the event's isVisible value.
        playPauseView.setSelected(videoState.isVisible());
    }

    /**
     * Name of the directory holding the media file; for example, a path ending in Movies/a.mp4
     * gives Movies. A path with no parent directory falls back to the unknown text.
     */
    private String getParentFolderName(MediaItem mediaItem) {
        File mediaFile = new File(mediaItem.getPath());
        if (mediaFile.getParentFile() != null) {
            return mediaFile.getParentFile().getName();
        }
        return activity.getString(R.string.video_unknown);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The three handlers are called once by hand so the views show the current item, resume
        // position and play state before the first event arrives.
        onVideoChanged(SelectedItem.of(AudioController.getInstance().getCurrentItem()));
        onVideoProgressChanged(IndexHolder.of(AudioController.getInstance().getResumePosition()));
        onVideoStateChanged(EnabledState.of(AudioController.getInstance().isPlaying()));
    }
}
