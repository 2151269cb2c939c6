/*
 * Full-screen drive player that shows the controller's current track (title, artist, times, seek
 * bar) and maps large buttons to AudioController commands. interceptCreate prepares the window,
 * and initViews binds the views, enlarges the previous, play and next buttons when the seek
 * buttons are off, and then fills the screen by calling the same callbacks the player uses later.
 * The music field holds the last track shown; onMusicChanged compares against it to decide whether
 * to reset the progress, and the favorite button acts on it. The "show_forward_backward"
 * preference is read in both initViews and applyTheme.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentTransaction;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;
import app.playback.MusicUtils;

import playmode.PlayMode;
import playmode.PlayModes;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import util.StringUtils;
import util.DensityUtil;
import util.DrawableUtil;
import app.ui.util.ColorUtils;
import util.ViewUtils;
import util.WindowUtil;

import basefragment.BaseFragment;

import theme.Theme;


import app.ui.util.HighlightUtils;
import app.ui.util.MusicPreferences;
import app.ui.util.PulseAnimator;

public class ActivityDriveMode extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
  private TextView titleText;
  private TextView artistText;
  private ImageView playPauseButton;
  private ImageView leftButton, rightButton, favoriteButton;
  private TextView currTimeText, totalTimeText;
  private SeekBar progressBar;

  /**
   * Last track passed to onMusicChanged; the favorite click toggles this track.
   */
  private Music music;

  public static void start(Context context) {
    // Goes to ActivityDriveRemind instead while the drive warning preference is on; that screen
    // clears the preference on confirm and then opens this one.
    AndroidUtil.start(context, MusicPreferences.getInstance().isDriveWarning() ? ActivityDriveRemind.class : ActivityDriveMode.class);
  }

  /**
   * Takes dp values and converts them to pixels. Example: at a density of 2, a size of 88 gives a
   * 176 px square and a padding of 24 gives 48 px. Without layout params, only the padding is
   * applied.
   */
  private void setButtonSize(View button, int dp, int left, int top, int right, int bottom) {
    ViewGroup.LayoutParams params = button.getLayoutParams();
    if (params != null) {
      params.height = params.width = DensityUtil.dp2px(this, dp);
      button.setLayoutParams(params);
    }
    button.setPadding(DensityUtil.dp2px(this, left), DensityUtil.dp2px(this, top), DensityUtil.dp2px(this, right), DensityUtil.dp2px(this, bottom));
  }

  /**
   * Takes values already in pixels, such as the dimension resources used for landscape.
   */
  private void setButtonSizeAndPadding(View button, int size, int left, int top, int right, int bottom) {
    ViewGroup.LayoutParams params = button.getLayoutParams();
    if (params != null) {
      params.width = params.height = size;
      button.setLayoutParams(params);
    }
    button.setPadding(left, top, right, bottom);
  }

  @Override
  public void onRefresh() {
    PlayMode<Music> playMode = AudioController.getInstance().getPlayMode();
    leftButton.setImageResource(PlayModes.randomIcon(playMode));
    // Selected only when the random code is 0.
    leftButton.setSelected(playMode.getRandomCode() == 0);
    rightButton.setImageResource(PlayModes.repeatIcon(playMode));
    // Always selected, whatever the repeat mode.
    rightButton.setSelected(true);
  }

  @Override
  public void onPositionChanged(int time) {
    currTimeText.setText(MusicUtils.formatDuration(time));
    // While the thumb is held, the time text keeps updating but the bar is left alone, so the drag
    // is not overridden.
    if (!progressBar.isPressed()) {
      progressBar.setProgress(time);
    }
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // On release, resyncs the bar and text to the controller, because updates were skipped while
    // it was pressed.
    onPositionChanged(AudioController.getInstance().getCurrentPosition());
  }

  @Override
  public void showFragment(BaseFragment fragment, boolean addToBackStack, boolean animate) {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // Adds the fragment over the whole content area, tagged with its simple class name.
    transaction.add(android.R.id.content, fragment, fragment.getClass().getSimpleName());
    if (addToBackStack) {
      transaction.addToBackStack(null);
    }
    transaction.commit();
  }

  @Override
  public boolean applyTheme(Theme theme, Object viewTag, View view) {
    // Unknown tags return false here without reaching the base class.
    if ("seekBar".equals(viewTag)) {
      SeekBar seekBar = (SeekBar) view;
      seekBar.setThumbColor(theme.getThemeColor());
      seekBar.setProgressDrawable(
          DrawableUtil.createProgressDrawable(theme.isLightTheme() ? 0x26000000 : 0x80ffffff, theme.getThemeColor(), 20));
      return true;
    } else if ("playPauseButton".equals(viewTag)) {
      ImageViewCompat.setImageTintList((ImageView) view,
          ColorUtils.createPressedStateList(theme.getPrimaryTextColor(), ColorUtils.withAlpha(theme.getPrimaryTextColor(), 0xcc)));
      return true;
    } else if ("controlButton".equals(viewTag)) {
      ImageView imageView = (ImageView) view;
      imageView.setColorFilter(theme.getPrimaryTextColor());

      // Uses the same preference that initViews uses to show or hide the seek buttons, so the
      // button look matches the layout.
      if (!MusicPreferences.getInstance().getBoolean("show_forward_backward", false)) {
        ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(
            theme.isLightTheme() ? 0x10000000 : 0x10ffffff,
            theme.getRippleColor()));
      } else {
        ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(Color.TRANSPARENT, theme.getRippleColor()));
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(Color.WHITE));
      }
      return true;
    } else if ("favorite".equals(viewTag)) {
      // Tints the favoriteButton field rather than the view passed in; when selected, the icon
      // turns red.
      ImageViewCompat.setImageTintList(favoriteButton,
          ColorUtils.createSelectedStateList(theme.getPrimaryTextColor(), 0xffff5a5a));
      ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(Color.TRANSPARENT, theme.getRippleColor()));
      return true;
    } else if ("modeImage".equals(viewTag)) {
      ImageViewCompat.setImageTintList((ImageView) view,
          ColorUtils.createSelectedStateList(theme.getSecondaryTextColor(), theme.getPrimaryTextColor()));
      return true;
    } else if ("modeImage2".equals(viewTag)) {
      ImageViewCompat.setImageTintList((ImageView) view,
          ColorStateList.valueOf(theme.getPrimaryTextColor()));
      ViewUtils.setBackground(view, DrawableUtil.createRippleDrawable(Color.TRANSPARENT, theme.getRippleColor()));
      return true;
    }
    return false;
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onMusicChanged(Music music) {
    // The incoming track must be non-null, since its fields are read right after this.
    boolean sameMusic = StringUtils.objectEquals(this.music, music);
    this.music = music;
    titleText.setText(music.getTitle());
    artistText.setText(music.getArtist());
    favoriteButton.setSelected(music.isFavorite());
    // Only reset the progress when a different track starts
    if (!sameMusic) {
      progressBar.setProgress(0);
      currTimeText.setText(MusicUtils.formatDuration(0));
    }
    totalTimeText.setText(MusicUtils.formatDuration(music.getDuration()));
    // The bar's maximum is the track length, so progress values are positions in the same unit.
    progressBar.setMax(music.getDuration());
    // Seeking is disabled when the track id is -1.
    progressBar.setEnabled(music.getId() != -1);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only user drags seek; setProgress calls from onPositionChanged arrive with fromUser false,
    // so they do not seek.
    if (fromUser) {
      AudioController.getInstance().seek(progress, false);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.drive_mode_close:
        onBackPressed();
        break;
      case R.id.drive_mode_queue:
        AndroidUtil.start(this, ActivityPlayQueue.class);
        break;
      case R.id.drive_mode_previous:
        AudioController.getInstance().previous();
        break;
      case R.id.drive_mode_next:
        AudioController.getInstance().next();
        break;
      case R.id.drive_mode_play_pause:
        AudioController.getInstance().playOrPause();
        break;
      case R.id.drive_mode_left:
        // The play mode changes only through the controller; the icons here change in onRefresh.
        AudioController.getInstance().setAudioMode(PlayModes.nextRandomMode());
        break;
      case R.id.drive_mode_right:
        AudioController.getInstance().setAudioMode(PlayModes.nextRepeatMode());
        break;
      case R.id.drive_mode_backward:
        AudioController.getInstance().seekBy(MusicUtils.getRewindMillis(), false);
        break;
      case R.id.drive_mode_forward:
        AudioController.getInstance().seekBy(MusicUtils.getSkipMillis(), false);
        break;
      case R.id.drive_mode_favorite:
        // Pulses the button only when toggleFavorite returns true.
        if (AudioController.getInstance().toggleFavorite(music)) {
          PulseAnimator.getInstance().pulse(v);
        }
        break;
    }
  }

  @Override
  protected void initViews(View view, Bundle savedInstanceState) {
    titleText = (TextView) view.findViewById(R.id.drive_mode_title);
    artistText = (TextView) view.findViewById(R.id.drive_mode_artist);
    playPauseButton = (ImageView) view.findViewById(R.id.drive_mode_play_pause);
    leftButton = (ImageView) view.findViewById(R.id.drive_mode_left);
    rightButton = (ImageView) view.findViewById(R.id.drive_mode_right);
    favoriteButton = (ImageView) view.findViewById(R.id.drive_mode_favorite);
    progressBar = (SeekBar) view.findViewById(R.id.drive_mode_progress);
    // Registered before the views are filled at the end of this method; those programmatic updates
    // do not count as user changes.
    progressBar.setOnSeekBarChangeListener(this);
    currTimeText = (TextView) view.findViewById(R.id.drive_mode_curr_time);
    totalTimeText = (TextView) view.findViewById(R.id.drive_mode_total_time);

    view.findViewById(R.id.drive_mode_close).setOnClickListener(this);
    view.findViewById(R.id.drive_mode_queue).setOnClickListener(this);
    view.findViewById(R.id.drive_mode_previous).setOnClickListener(this);
    view.findViewById(R.id.drive_mode_next).setOnClickListener(this);

    playPauseButton.setOnClickListener(this);
    leftButton.setOnClickListener(this);
    rightButton.setOnClickListener(this);
    favoriteButton.setOnClickListener(this);
    // Defaults to false, so the seek buttons stay hidden unless the preference is set.
    if (MusicPreferences.getInstance().getBoolean("show_forward_backward", false)) {
      ImageView forward = (ImageView) view.findViewById(R.id.drive_mode_forward);
      forward.setImageResource(MusicUtils.getForwardIcon());
      forward.setOnClickListener(this);
      ImageView backward = (ImageView) view.findViewById(R.id.drive_mode_backward);
      backward.setImageResource(MusicUtils.getBackwardIcon());
      backward.setOnClickListener(this);
    } else {
      // Without seek buttons the remaining controls are enlarged
      view.findViewById(R.id.drive_mode_forward).setVisibility(View.GONE);
      view.findViewById(R.id.drive_mode_backward).setVisibility(View.GONE);
      ImageView previousButton = (ImageView) view.findViewById(R.id.drive_mode_previous);
      ImageView nextButton = (ImageView) view.findViewById(R.id.drive_mode_next);
      // Portrait uses fixed dp sizes, while landscape reads pixel sizes from dimension resources.
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        setButtonSize(previousButton, 88, 24, 24, 24, 24);
        // The play button gets the same size as its neighbors but no padding, so its icon fills
        // more of it.
        setButtonSize(playPauseButton, 88, 0, 0, 0, 0);
        setButtonSize(nextButton, 88, 24, 24, 24, 24);
      } else {
        int dimension = getResources().getDimensionPixelSize(R.dimen.dirve_buttom_landspace_size);
        int padding = getResources().getDimensionPixelSize(R.dimen.drive_buttom_landspace_padding);
        setButtonSizeAndPadding(previousButton, dimension, padding, padding, padding, padding);
        setButtonSizeAndPadding(playPauseButton, dimension, 0, 0, 0, 0);
        setButtonSizeAndPadding(nextButton, dimension, padding, padding, padding, padding);
      }
    }
    // Fills the views from the controller's current state once every view exists. onMusicChanged
    // runs before onPositionChanged, so the bar's maximum is set before the position.
    onMusicChanged(AudioController.getInstance().getCurrentMusic());
    // Sets the play button's selected state to whether the controller is playing.
    onEnabledChanged(AudioController.getInstance().isPlaying());
    onRefresh();
    onPositionChanged(AudioController.getInstance().getCurrentPosition());
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_drive_mode;
  }

  @Override
  protected boolean interceptCreate(Bundle savedInstanceState) {
    // The window is set up before the base interceptCreate runs.
    WindowUtil.setupWindow(this);
    HighlightUtils.applyHighlight(this, true);
    return super.interceptCreate(savedInstanceState);
  }

  @Override
  public void onEnabledChanged(boolean playing) {
    // The parameter is the playing flag, so selected means that playback is running.
    playPauseButton.setSelected(playing);
  }
}
