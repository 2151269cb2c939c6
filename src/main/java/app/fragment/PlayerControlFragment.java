/*
 * Base for the full player control panel. It finds the panel's views in initViews, keeps the seek
 * bar and time labels in step with playback, and sends play, pause, previous, next and seeks to
 * AudioController. Subclasses supply onMusicChanged2, which runs after each track change has
 * filled the shared views, and onPlayerReady2, which runs during initViews before the play state
 * is shown. Clicks on the artwork, title or artist open the main activity. The back control
 * collapses the nearest enclosing sliding panel or banner.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;
import app.playback.MusicUtils;

import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.panel.SlidingBannerLayout;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import dialog.MusicPopupDialog;
import theme.Theme;
import app.theme.ThemeManager;
import app.ui.util.ColorUtils;
import util.DrawableUtil;

public abstract class PlayerControlFragment extends MusicPopupDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    protected ImageView albumImage, leftButton, rightButton, playPauseButton, previousButton, nextButton;
    protected SeekBar seekBar;
    protected TextView titleText, artistText, currentTimeText, totalTimeText;
    protected Music currentMusic;

    @Override
    public void onPositionChanged(int position) {
        // While the user holds the thumb the bar is not moved, but the time label still follows
        // playback.
        if (this.currentMusic != null && this.currentMusic.hasId()) {
            if (!this.seekBar.isPressed()) {
                this.seekBar.setProgress(position);
            }
            this.currentTimeText.setText(MusicUtils.formatDuration((long) position));
            return;
        }
        // With no track that has an id, the bar resets to 0 out of 100 and the time label to zero.
        this.seekBar.setProgress(0);
        this.seekBar.setMax(100);
        this.currentTimeText.setText(MusicUtils.formatDuration(0L));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control_2;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Returns true for the two tags it themes itself. Every other tag is left to the base
        // class.
        if ("seekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                ((SeekBar) view).setProgressDrawable(DrawableUtil.createProgressDrawable(872415231, theme.getThemeColor(), 4));
            }
            return true;
        } else if (!"favoriteIcon".equals(tag)) {
            return super.applyTheme(theme, tag, view);
        } else {
            // The favorite icon has a fixed tint for its normal and selected states, so it does
            // not follow the theme color.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createSelectedColorList(-1, -42406));
            return true;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null track changes nothing, so the previous track's info stays on screen.
        if (music != null) {
            this.seekBar.setMax(music.getDuration());
            this.totalTimeText.setText(MusicUtils.formatDuration((long) music.getDuration()));
            // A track without an id cannot be sought, so the bar is disabled and reset.
            if (!music.hasId()) {
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
            } else {
                this.seekBar.setEnabled(true);
            }
            // leftButton's selected state shows whether the track is a favorite.
            this.leftButton.setSelected(music.isFavorite());
            this.titleText.setText(music.getTitle());
            this.artistText.setText(music.getArtist());
            // currentMusic is stored before the subclass hook runs, so the hook and later position
            // updates see the new track.
            this.currentMusic = music;
            onMusicChanged2(music);
        }
    }

    protected abstract void onMusicChanged2(Music music);

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. The setProgress calls in onPositionChanged pass false here, so they
        // never echo back as a seek.
        if (fromUser && this.currentMusic != null && this.currentMusic.getId() != -1) {
            AudioController.getInstance().seek(progress, false);
        }
    }

    // Consumes every touch so it does not reach the views underneath.
    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    @Override
    public void initViews(View view, LayoutInflater inflater, Bundle bundle) {
        this.seekBar = (SeekBar) view.findViewById(R.id.main_control_progress);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.albumImage = (ImageView) view.findViewById(R.id.main_control_album);
        this.leftButton = (ImageView) view.findViewById(R.id.main_control_left);
        this.rightButton = (ImageView) view.findViewById(R.id.main_control_right);
        this.playPauseButton = (ImageView) view.findViewById(R.id.main_control_play_pause);
        this.titleText = (TextView) view.findViewById(R.id.main_control_title);
        this.artistText = (TextView) view.findViewById(R.id.main_control_artist);
        this.currentTimeText = (TextView) view.findViewById(R.id.main_control_curr_time);
        this.totalTimeText = (TextView) view.findViewById(R.id.main_control_total_time);
        this.previousButton = (ImageView) view.findViewById(R.id.main_control_previous);
        this.nextButton = (ImageView) view.findViewById(R.id.main_control_next);
        this.playPauseButton.setOnClickListener(this);
        this.previousButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        view.findViewById(R.id.main_control_back).setOnClickListener(this);
        this.albumImage.setOnClickListener(this);
        this.titleText.setOnClickListener(this);
        this.artistText.setOnClickListener(this);
        // Consumes every touch on the panel, so touches do not reach the views behind it.
        view.setOnTouchListener((v, event) -> consumeTouch(v, event));
        // Subclass setup runs first. The current play state and position are then applied to the
        // views already found.
        onPlayerReady2();
        onEnabledChanged(AudioController.getInstance().isPlaying());
        onPlayerReady();
    }

    protected abstract void onPlayerReady2();

    /**
     * Walks up from contentView through its parents and collapses the first SlidingUpPanelLayout
     * or SlidingBannerLayout it finds. It stops at a parent that is not a View.
     */
    protected void collapseParentPanel() {
        View current = this.contentView;
        while (current != null) {
            if (current instanceof SlidingUpPanelLayout) {
                ((SlidingUpPanelLayout) current).collapsePanel();
                return;
            } else if (current instanceof SlidingBannerLayout) {
                ((SlidingBannerLayout) current).collapse();
                return;
            } else {
                ViewParent parent = current.getParent();
                if (parent instanceof View) {
                    current = (View) parent;
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_control_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id == R.id.main_control_previous) {
            AudioController.getInstance().previous();
        } else if (id == R.id.main_control_next) {
            AudioController.getInstance().next();
        } else if (id == R.id.main_control_back) {
            collapseParentPanel();
        } else {
            // Reached by the artwork, title and artist, the other views registered here.
            AndroidUtil.start(this.activity, MainTestActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the bar and time label up to date after the panel was hidden.
        onPositionChanged(AudioController.getInstance().getCurrentPosition());
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        // The selected state draws the play/pause button as playing; initViews seeds it from
        // isPlaying.
        this.playPauseButton.setSelected(enabled);
    }

    @Override
    public void applyTheme(Theme theme) {
        ThemeManager.getInstance().applyTheme(this.contentView, theme, this);
    }
}
