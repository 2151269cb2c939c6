/*
 * Drives the now-playing screen: it shows the current track's title, progress, times, favourite,
 * tempo and sound-effect state, a three-page pager (visualizer, album art, lyrics), a rotary
 * volume knob and the transport buttons. initViews finds every view, builds the pages and
 * registers this fragment with AudioHelper, TempoEffects and EventBus. onDestroyView removes those
 * same three registrations. Playback callbacks such as onMusicChanged, onPositionChanged and
 * onEnabledChanged push AudioController state into the views, while clicks, seeks and knob turns
 * call back into AudioController or AudioHelper. The view fields and lyricHelper are only assigned
 * in initViews, so those callbacks rely on it having run first.
 */
package app.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.ImageViewCompat;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;
import app.playback.AudioHelper;
import app.playback.MusicUtils;

import app.database.MusicDatabase;

import app.image.CoverLoader;
import image.ImageLoader;

import lyric.LyricHelper;
import lyric.LyricOffsetEvent;
import lyric.LyricPlayer;

import app.lyric.style.SingleTapListener;

import app.audio.effect.TempoEffects;

import app.equalizer.EqualizerDataHelper;

import app.rotate.OnRotateChangedListener;

import theme.Theme;
import app.theme.ThemeBase;

import app.player.page.AlbumPage;
import app.player.page.BasePage;
import app.player.page.LyricPage;
import app.player.page.PageAdapter;
import app.player.page.VisualizerPage;

import app.ui.util.HighlightUtils;
import app.ui.util.MusicPreferences;
import app.ui.util.MusicSetUtil;
import app.ui.util.PulseAnimator;
import app.ui.util.ToolbarUtils;

import bus.EventBus;

import playmode.PlayModes;

import dialog.MusicPopupDialog;

import dialog2.MusicMenuDialog;
import dialog2.LyricMoreDialog;
import dialog2.LyricSettingDialog;
import dialog2.QueueListDialog;
import dialog2.TempoDialog;

import events.EffectGroupChangedEvent;
import events.ForwardBackwardChangedEvent;
import events.PlayerUpdateEvent;

import util.DensityUtil;
import util.DrawableUtil;
import app.ui.util.ColorUtils;
import util.NetworkUtil;
import util.ScreenUtils;
import util.StringUtils;
import util.ToastUtils;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.CustomImageMenu;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.ViewPagerIndicator;
import com.prisario.music.view.rotate.RotateView;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public class PlayFragment extends MusicPopupDialog implements View.OnClickListener, LoopViewPager.OnPageChangeListener, SeekBar.OnSeekBarChangeListener, CustomImageMenu.OnMenuClickListener, OnRotateChangedListener, AudioHelper.VolumeListener, TempoEffects.TempoListener {

    /**
     * Track whose details are on screen; it starts as the controller's current music and is
     * replaced in onMusicChanged, which skips null tracks.
     */
    private Music music;
    private LyricHelper lyricHelper;
    /**
     * Album style from preferences, or -1 when none is set; it is passed to AlbumPage when the
     * pages are built.
     */
    private int savedPagerIndex;
    /**
     * Pager pages in adapter order: 0 visualizer, 1 album, 2 lyrics. onPageSelected relies on
     * index 2 being the lyric page.
     */
    private final List<BasePage> pages = new ArrayList<>();
    private TextView titleText;
    private CustomImageMenu previousMenu;
    private CustomImageMenu playPauseMenu;
    private CustomImageMenu nextMenu;
    private AlbumPage albumPage;
    private LoopViewPager pager;
    private CustomImageMenu backwardMenu;
    private CustomImageMenu forwardMenu;
    private CustomImageMenu modeMenu;
    private SeekBar progressBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageView favouriteButton;
    private ImageView tempoButton;
    private ImageView soundEffectButton;
    private RotateView volumeView;
    private VisualizerPage visualizerPage;
    private LyricPage lyricPage;
    private CustomImageMenu listMenu;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Resizes the previous, play/pause and next buttons as squares: previous and next get the
     * normal size, and play/pause gets the center size.
     */
    private void setImageMenuSize(int normal, int center) {
        ViewGroup.LayoutParams params = previousMenu.getLayoutParams();
        params.width = params.height = normal;
        previousMenu.setLayoutParams(params);
        params = playPauseMenu.getLayoutParams();
        params.width = params.height = center;
        playPauseMenu.setLayoutParams(params);
        params = nextMenu.getLayoutParams();
        params.width = params.height = normal;
        nextMenu.setLayoutParams(params);
    }

    /**
     * Lays out the control row from the show_forward_backward preference, which defaults to false.
     * It is called once from initViews and again whenever a ForwardBackwardChangedEvent arrives.
     */
    private void updateBackForward() {
        if (MusicPreferences.getInstance().getBoolean("show_forward_backward", false)) {
            // Place the forward/backward buttons beside play/pause without side margins
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone((ConstraintLayout) forwardMenu.getParent());
            // Spread-inside chaining keeps the outer buttons at the row edges, so five buttons fit
            // without extra side margins around play/pause.
            constraintSet.setHorizontalChainStyle(R.id.control_backward, ConstraintSet.CHAIN_SPREAD_INSIDE);
            constraintSet.setMargin(R.id.control_play_pause, ConstraintSet.LEFT, 0);
            constraintSet.setMargin(R.id.control_play_pause, ConstraintSet.RIGHT, 0);
            constraintSet.applyTo((ConstraintLayout) forwardMenu.getParent());

            backwardMenu.setVisibility(View.GONE);
            forwardMenu.setVisibility(View.VISIBLE);
            backwardMenu.setVisibility(View.VISIBLE);
            forwardMenu.setThumbSrcDrawable(MusicUtils.getForwardIcon());
            // The click listeners are attached only in this branch, so hidden buttons never have
            // one set here.
            forwardMenu.setOnMenuClickListener(this);
            backwardMenu.setThumbSrcDrawable(MusicUtils.getBackwardIcon());
            backwardMenu.setOnMenuClickListener(this);
            // With five buttons showing, the side buttons use the smaller full_2 dimension, while
            // play/pause keeps its own size.
            setImageMenuSize(getResources().getDimensionPixelSize(R.dimen.image_menu_size_full_2), getResources().getDimensionPixelSize(R.dimen.image_menu_size_full_play));
        } else {
            // Hide the forward/backward buttons and give play/pause its side margins back
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone((ConstraintLayout) forwardMenu.getParent());
            constraintSet.setHorizontalChainStyle(R.id.control_backward, ConstraintSet.CHAIN_SPREAD);
            // Converts 24 dp to pixels for the current screen density before it is used as a
            // margin.
            int margin = DensityUtil.dp2px(activity, 24.0f);
            constraintSet.setMargin(R.id.control_play_pause, ConstraintSet.LEFT, margin);
            constraintSet.setMargin(R.id.control_play_pause, ConstraintSet.RIGHT, margin);
            constraintSet.applyTo((ConstraintLayout) forwardMenu.getParent());

            backwardMenu.setVisibility(View.GONE);
            forwardMenu.setVisibility(View.GONE);
            setImageMenuSize(getResources().getDimensionPixelSize(R.dimen.image_menu_size_full), getResources().getDimensionPixelSize(R.dimen.image_menu_size_full_play));
        }
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Reads the current music before any view is built, because the callbacks invoked later in
        // this method read this field.
        music = AudioController.getInstance().getCurrentMusic();
        savedPagerIndex = MusicPreferences.getInstance().isAlbumStyleSet() ? MusicPreferences.getInstance().getAlbumStyle() : -1;

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.music_player);
        toolbar.setNavigationIcon(R.drawable.vector_menu_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainTestActivity) activity).toggleDrawer();
            }
        });
        toolbar.inflateMenu(R.menu.menu_fragment_main_test);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (R.id.main_search == item.getItemId()) {
                    // Search and theme screens only open while a network is available; otherwise
                    // the tap does nothing.
                    if (NetworkUtil.isNetworkAvailable()) {
                        ActivitySearch.start(activity);
                    }
                } else if (R.id.main_more == item.getItemId()) {
                    // The track menu needs a real track: a null track, or one whose id is not
                    // positive, shows the empty-list toast instead.
                    if (music != null && music.getId() > 0) {
                        MusicMenuDialog.newInstance(music).show(getActivityFragmentManager(), null);
                    } else {
                        ToastUtils.show(activity, R.string.list_is_empty);
                    }
                } else if (R.id.main_theme == item.getItemId()) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        AndroidUtil.start(activity, ActivityTheme.class);
                    }
                }
                // Returning true marks every item as handled, including ids that none of the
                // branches match.
                return true;
            }
        });
        ToolbarUtils.enableTitleAutoSize(toolbar);

        titleText = view.findViewById(R.id.play_title);

        favouriteButton = view.findViewById(R.id.control_favourite);
        favouriteButton.setOnClickListener(this);

        progressBar = view.findViewById(R.id.music_play_progress);
        progressBar.setOnSeekBarChangeListener(this);

        currentTimeText = view.findViewById(R.id.music_play_curr_time);
        totalTimeText = view.findViewById(R.id.music_play_total_time);

        TextView volumeText = view.findViewById(R.id.main_volume_text);
        volumeText.setText(getString(R.string.effect_group_volume).toUpperCase());

        soundEffectButton = view.findViewById(R.id.play_sound_effect);
        soundEffectButton.setOnClickListener(this);

        tempoButton = view.findViewById(R.id.music_play_tempo);
        tempoButton.setOnClickListener(this);

        pager = view.findViewById(R.id.play_pager);
        pager.addOnPageChangeListener(this);
        pager.setOnClickListener(this);
        pages.clear();
        pages.add(visualizerPage = new VisualizerPage(activity, pager));
        pages.add(albumPage = new AlbumPage(activity, pager, savedPagerIndex));
        pages.add(lyricPage = new LyricPage(activity, pager));
        pager.setAdapter(new PageAdapter(pages));
        // The lyric helper wraps the lyric page's view, so the pages have to exist before this
        // line.
        lyricHelper = new LyricHelper(activity, lyricPage.lyricView);

        ViewPagerIndicator indicator = view.findViewById(R.id.music_play_indicator);
        indicator.setViewPager(pager);

        ((CustomImageMenu) view.findViewById(R.id.control_menu_library)).setOnMenuClickListener(this);
        ((CustomImageMenu) view.findViewById(R.id.control_menu_eq)).setOnMenuClickListener(this);
        listMenu = view.findViewById(R.id.control_menu_list);
        listMenu.setOnMenuClickListener(this);
        modeMenu = view.findViewById(R.id.control_menu_mode);
        modeMenu.setOnMenuClickListener(this);

        volumeView = view.findViewById(R.id.volume_rotate_view);
        volumeView.setOnRotateChangedListener(this);
        // Posted so the first volume read is applied once the knob is attached, not while the
        // layout is still being built.
        volumeView.post(this::updateVolumeProgress);

        playPauseMenu = view.findViewById(R.id.control_play_pause);
        nextMenu = view.findViewById(R.id.control_next);
        previousMenu = view.findViewById(R.id.control_previous);
        playPauseMenu.setOnMenuClickListener(this);
        nextMenu.setOnMenuClickListener(this);
        previousMenu.setOnMenuClickListener(this);

        forwardMenu = view.findViewById(R.id.control_forward);
        backwardMenu = view.findViewById(R.id.control_backward);

        // forwardMenu and backwardMenu must be assigned before this call, because
        // updateBackForward clones their parent's constraints.
        updateBackForward();

        updateTitleForCurrentPage(savedInstanceState);

        // Sets the play/pause icon and the lyric helper's playing flag from the controller's
        // current state.
        onEnabledChanged(AudioController.getInstance().isPlaying());

        onRefresh();

        // Applies the lyric text size, colour, mode, alignment and typeface from preferences. The
        // event flags what changed, so only those parts are re-read.
        applyLyricSettings(new PlayerUpdateEvent(true, true, false, true, true));
        AudioHelper.getInstance().addVolumeListener(this);
        TempoEffects.addListener(this);
        // The event carries only FLAG_ENABLED, so only the sound-effect button's selected state is
        // refreshed.
        updateSoundEffectState(new EffectGroupChangedEvent(EffectGroupChangedEvent.FLAG_ENABLED));

        EventBus.getInstance().register(this);

        // A restored instance reuses the saved pager index; a new one uses the last page the
        // activity remembered, which onPageSelected keeps up to date.
        int pageIndex = savedInstanceState != null ? savedInstanceState.getInt("pager_index") : MainTestActivity.lastPlayPageIndex;
        pager.setCurrentItem(pageIndex);
        // Selecting item 0 may not report a selection when the pager already shows it, so the
        // keep-screen-on, title and lyric visibility setup is run directly.
        if (pageIndex == 0) {
            onPageSelected(pageIndex, false);
        }

        albumPage.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press opens the album-save screen only when the art view holds an
                // image; otherwise it returns false, so the press is not consumed.
                if (ImageLoader.hasImage(albumPage.albumArt)) {
                    ActivityAlbumSave.launch(activity, albumPage.albumArt, music);
                    return true;
                }
                return false;
            }
        });

        lyricPage.setClickListeners(this);

        lyricPage.lyricView.setOnClickListener(new SingleTapListener() {
            @Override
            protected void onClickConfirmed(View v) {
                // A confirmed single tap opens the full lyric screen only when lyrics are loaded.
                if (lyricPage.lyricView.hasLyric()) {
                    ((MainTestActivity) activity).showLyricFragment();
                }
            }
        });

        adjustLayoutForSmallScreen(view);
    }

    private void adjustLayoutForSmallScreen(View view) {
        // Applies only when the screen is exactly 360 dp wide and smaller than 6 inches. On such a
        // screen the bottom margin shrinks to 8 dp, the buttons become 48 dp and play/pause
        // becomes 56 dp.
        if (ScreenUtils.getScreenWidthDp(activity) == 360 && (ScreenUtils.getScreenInches(activity) < 6)) {
            View bottomLayout = view.findViewById(R.id.play_bottom_layout);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
            p.bottomMargin = DensityUtil.dp2px(activity, 8.0f);
            bottomLayout.setLayoutParams(p);


            int normalSize = DensityUtil.dp2px(activity, 48.0f);
            setSquareSize(view.findViewById(R.id.control_menu_library), normalSize);
            setSquareSize(view.findViewById(R.id.control_menu_eq), normalSize);
            setSquareSize(view.findViewById(R.id.control_menu_mode), normalSize);
            setSquareSize(view.findViewById(R.id.control_menu_list), normalSize);
            setSquareSize(view.findViewById(R.id.control_play_pause), DensityUtil.dp2px(activity, 56.0f));
            setSquareSize(view.findViewById(R.id.control_backward), normalSize);
            setSquareSize(view.findViewById(R.id.control_previous), normalSize);
            setSquareSize(view.findViewById(R.id.control_next), normalSize);
            setSquareSize(view.findViewById(R.id.control_forward), normalSize);
        }
    }

    private void setSquareSize(View view, int size) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        p.width = p.height = size;
        view.setLayoutParams(p);
    }

    @Override
    public void onObjectChanged(Object object) {
        if (object instanceof PlayerUpdateEvent) {
            applyLyricSettings((PlayerUpdateEvent) object);
        } else if (object instanceof LyricOffsetEvent) {
            Music music = ((LyricOffsetEvent) object).getMusic();
            if (StringUtils.isEqual(this.music, music)) {
                if (lyricPage != null)
                    lyricPage.lyricView.setTimeOffset(music.getLyricOffset());
            }
        } else if (object instanceof ForwardBackwardChangedEvent) {
            if (forwardMenu != null) {
                updateBackForward();
            }
        }
    }


    @Override
    public void onRotateChanged(RotateView rotateView, int percent) {
        // Maps the knob's percent onto the device volume range, truncating toward zero. With a
        // maximum of 15, percent 50 gives 7.5, which becomes 7, while percent 5 gives 0.75, which
        // becomes 0.
        int volume = (int) (percent * 1.0f / 100 * AudioHelper.getInstance().getMaxVolume());
        // Any non-zero knob position sets at least volume 1, so only percent 0 mutes. In the
        // example above, percent 5 sets 1 instead of 0.
        if (volume == 0 && percent > 0) {
            AudioHelper.getInstance().setVolume(1);
        } else {
            AudioHelper.getInstance().setVolume(volume);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Refreshes the play-mode icon from the controller each time the base class refreshes.
        modeMenu.setThumbSrcDrawable(PlayModes.modeIcon(AudioController.getInstance().getPlayMode()));
    }

    @Override
    public void onPositionChanged(int currentPosition) {
        if (music == null) {
            return;
        }

        // While the user holds the bar, playback updates do not move it, so the drag position is
        // not overwritten.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(currentPosition);
        }
        currentTimeText.setText(MusicUtils.formatDuration(currentPosition));
        // An empty queue, the condition isPlaylistEmpty reports too: the time is shown as zero
        // and seeking is disabled until a queue exists.
        if (AudioController.getInstance().getQueueSize() == 0) {
            currentTimeText.setText(MusicUtils.formatDuration(0));
            progressBar.setProgress(0);
            progressBar.setEnabled(false);
        } else {
            progressBar.setEnabled(true);
        }

        if (lyricPage != null) {
            // The lyric view follows the raw position even when the queue is empty and the bar
            // shows zero.
            lyricPage.lyricView.setCurrentTime(currentPosition);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Posted so the bar snaps to the controller's position after the seeks made while dragging
        // have been applied.
        seekBar.post(this::updateSeekProgress);
    }

    private void updateSeekProgress() {
        progressBar.setProgress(AudioController.getInstance().getCurrentPosition());
    }


    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("menuVisualizer".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createTintList(Color.WHITE, theme.getThemeColor()));
        } else if ("menuTempo".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createTintList(Color.WHITE, theme.getThemeColor()));
        } else if ("indicator".equals(tag)) {
            ViewPagerIndicator indicator = (ViewPagerIndicator) view;
            indicator.setSelected_color(theme.getThemeColor());
            indicator.setDefault_color(((ThemeBase) theme).getAccentColor());
        } else if ("seekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                // The bar's track uses a fixed translucent white, and the progress and thumb use
                // the theme colour.
                seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(0x33FFFFFF, theme.getThemeColor(), 4));
                seekBar.setThumbColor(theme.getThemeColor());
            }
        } else if ("mainDriver".equals(tag)) {
            // The divider is a faint black on light themes and a faint white on dark ones.
            view.setBackgroundColor(theme.isLightTheme() ? 0x1A000000 : 0x1AFFFFFF);
        } else if ("controlBgColor".equals(tag)) {
            view.setBackground(((ThemeBase) theme).createTabBackground());
        } else if ("volumeTextColor".equals(tag)) {
            ThemeBase themeBase = (ThemeBase) theme;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeBase.getVolumeTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(themeBase.getVolumeTextColor()));
            }
        } else {
            return super.applyTheme(theme, tag, view);
        }
        return true;
    }

    @Override
    public void onMusicChanged(Music music) {
        if (music == null) {
            return;
        }

        // Decides whether the track changed by comparing with StringUtils.isEqual before the field
        // is overwritten. Only a change resets the progress display to zero.
        boolean titleChanged = !StringUtils.isEqual(music, this.music);
        this.music = music;

        updateTitle(pager.getCurrentItem());

        favouriteButton.setSelected(music.isFavorite());

        // The max is set before onPositionChanged below, so the new position is applied against the
        // new duration.
        progressBar.setMax(music.getDuration());
        if (titleChanged) {
            progressBar.setProgress(0);
            currentTimeText.setText(MusicUtils.formatDuration(0));
        }
        totalTimeText.setText(MusicUtils.formatDuration(music.getDuration()));

        // Re-runs the position logic so the bar, the time text and the enabled state match the new
        // track right away.
        onPositionChanged(AudioController.getInstance().getCurrentPosition());

        if (albumPage != null) {
            CoverLoader.loadCover(albumPage.albumArt, music, R.drawable.main_album);
        }
        // The lyric offset is set before the lyrics load, and the current time after, so the first
        // highlighted line accounts for the offset.
        if (lyricPage != null) {
            lyricPage.lyricView.setTimeOffset(music.getLyricOffset());
            LyricPlayer.loadLyric(lyricPage.lyricView, music);
            lyricPage.lyricView.setCurrentTime(AudioController.getInstance().getCurrentPosition());
        }

    }

    @Override
    public void onPlayerReady() {
        // Refreshes the title once the player is ready, so the text reflects the music field at
        // that time.
        updateTitleForCurrentPage(new Bundle());
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seeks only for user drags while the bar is pressed. The setProgress calls made in
        // onPositionChanged report fromUser as false, so they never seek.
        if (progressBar.isPressed() && fromUser) {
            AudioController.getInstance().seek(progress, false);
        }
    }

    @Override
    public void onPageSelected(int position, boolean byUser) {
        // Stores the page in a static field of the activity, which initViews reads when no saved
        // state exists.
        MainTestActivity.lastPlayPageIndex = position;
        // Only the lyric page (position 2) keeps the screen on and marks lyrics visible. Every
        // other page turns both off.
        HighlightUtils.setKeepScreenOn(activity, position == 2);
        updateTitle(position);
        lyricHelper.setLyricPageVisible(position == 2);
    }

    private void updateTitleForCurrentPage(Bundle savedInstanceState) {
        updateTitle(pager.getCurrentItem());
    }

    private void updateTitle(int position) {
        // Builds the title as title-artist from the music field and sets the text only when it
        // differs from what is shown. It needs music to be non-null.
        String title = music.getTitle() + "-" + music.getArtist();
        if (!title.equals(titleText.getText())) {
            titleText.setText(title);
        }
    }

    /**
     * Checks whether the queue is empty and, as a side effect, shows the empty-list toast in that
     * case. Callers use it as a guard before opening tempo or effect screens.
     */
    private boolean isPlaylistEmpty() {
        if (AudioController.getInstance().getQueueSize() == 0) {
            ToastUtils.show(activity, R.string.list_is_empty);
            return true;
        }
        return false;
    }

    private void updateVolumeProgress() {
        // Converts volume to a percent and truncates it. For volume 7 of 15 this gives 46.67,
        // shown as 46.
        volumeView.setProgress((int) (AudioHelper.getInstance().getVolume() * 1.0f / AudioHelper.getInstance().getMaxVolume() * 100));
    }

    @Override
    public void onVolumeChanged() {
        if (!volumeView.isPressed()) {
            // Skipped while the knob is pressed, so the user's turn is not overwritten. Unlike
            // updateVolumeProgress this rounds, so 7 of 15 shows 47.
            volumeView.setProgress(Math.round(AudioHelper.getInstance().getVolume() * 1.0f / AudioHelper.getInstance().getMaxVolume() * 100));
        }
    }

    /**
     * Holder for the track list loaded off the main thread and handed to onBackgroundResult.
     */
    private class MusicQueue {
        List<Music> musics;
    }

    @Override
    protected MusicQueue doInBackground(Object object) {
        MusicQueue data = new MusicQueue();
        data.musics = MusicDatabase.getInstance().queryMusics(MusicSetUtil.createTracksSet(activity));
        return data;
    }

    @Override
    protected void onBackgroundResult(Object object, Object result) {
        MusicQueue data = (MusicQueue) result;
        // Hands the loaded list to the controller starting at index 0. The result is cast to
        // MusicQueue, so it must come from doInBackground.
        AudioController.getInstance().setMusicListWithFlag(data.musics, 0, 8);
    }

    @Override
    public void onTempoChanged(boolean enabled, float rate, float pitch) {
        if (tempoButton != null) {
            // The tempo button shows as selected when tempo is enabled and either the rate or the
            // pitch differs from 0.5. For example, enabled with rate 0.5 and pitch 0.5 leaves it
            // unselected.
            tempoButton.setSelected(enabled && (rate != 0.5f || pitch != 0.5f));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the lyric-search and tempo branches set a dialog and break. Every other branch
        // returns first, so the show call below is reached only with a dialog assigned.
        BaseDialogFragment dialog = null;
        switch (v.getId()) {
            case R.id.lyric_search_image:
                // A track id of -1 means nothing is queued, so a toast is shown instead of the
                // lyric dialog.
                if (music.getId() == -1) {
                    ToastUtils.show(activity, R.string.no_music_enqueue);
                    return;
                }
                dialog = LyricMoreDialog.newInstance(music);
                break;
            case R.id.lyric_setting_image:
                LyricSettingDialog.show(activity, lyricHelper.isPlainText());
                return;
            case R.id.control_favourite:
                // The pulse animation runs only when toggleFavorite returns true.
                if (AudioController.getInstance().toggleFavorite(music)) {
                    PulseAnimator.getInstance().pulse(v);
                }
                return;
            case R.id.music_play_tempo:
                // The tempo dialog needs both a network and a non-empty queue. The queue check
                // runs only when the network is available, so its toast appears only then.
                if (NetworkUtil.isNetworkAvailable() && !isPlaylistEmpty()) {
                    dialog = new TempoDialog();
                } else {
                    return;
                }
                break;
            case R.id.play_sound_effect:
                if (NetworkUtil.isNetworkAvailable() && !isPlaylistEmpty()) {
                    AndroidUtil.start(activity, ActivityEffectGroup.class);
                }
                return;
            default:
                return;
        }
        dialog.show(getActivityFragmentManager(), null);
    }

    @Override
    public void onDestroyView() {
        // Removes the three registrations made in initViews before the base class tears the view
        // down.
        TempoEffects.removeListener(this);
        AudioHelper.getInstance().removeVolumeListener(this);
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the lyric helper whether the fragment is in the foreground. Pause and resume keep
        // this flag paired.
        lyricHelper.setResumed(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        lyricHelper.setResumed(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pager != null) {
            // Saved under the same key that initViews reads back when restoring. It is skipped if
            // the views were never created.
            outState.putInt("pager_index", pager.getCurrentItem());
        }
    }

    protected void updateSoundEffectState(EffectGroupChangedEvent event) {
        // Only events that flag an enabled change touch the button, which then reads the effect
        // group's current state.
        if (event.isEnabledChanged()) {
            soundEffectButton.setSelected(EqualizerDataHelper.getInstance().isEffectGroupEnabled());
        }
    }

    @Override
    public void onMenuClick(View v) {
        switch (v.getId()) {
            case R.id.control_menu_library:
                AndroidUtil.start(activity, MainActivity.class);
                break;
            case R.id.control_menu_eq:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
            case R.id.control_menu_list:
                QueueListDialog.newInstance().show(getActivityFragmentManager(), null);
                break;
            case R.id.control_menu_mode:
                // Advances to the next combined play mode. The icon is updated in onRefresh, not
                // here.
                AudioController.getInstance().setAudioMode(PlayModes.nextCombinedMode());
                break;
            case R.id.control_play_pause:
                AudioController.getInstance().playOrPause();
                break;
            case R.id.control_next:
                AudioController.getInstance().next();
                break;
            case R.id.control_previous:
                AudioController.getInstance().previous();
                break;
            case R.id.control_forward:
                // Forward and backward both go through seekBy, each with its own amount taken from
                // MusicUtils.
                AudioController.getInstance().seekBy(MusicUtils.getSkipMillis(), false);
                break;
            case R.id.control_backward:
                AudioController.getInstance().seekBy(MusicUtils.getRewindMillis(), false);
                break;
        }
    }

    @Override
    public void onEnabledChanged(boolean isPlaying) {
        // Switches the button to a pause icon while playing and a play icon while paused. It also
        // tells the lyric helper the playing state.
        playPauseMenu.setThumbSrcDrawable(isPlaying ? R.drawable.vector_main_pause : R.drawable.vector_main_play);
        lyricHelper.setPlaying(isPlaying);
    }

    public void applyLyricSettings(PlayerUpdateEvent event) {
        // Each flag on the event re-reads one preference and applies it to the lyric view, so
        // unflagged settings keep their current values.
        if (lyricPage.lyricView == null) {
            return;
        }
        if (event.isTextSizeChanged()) {
            lyricPage.lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
        }
        if (event.isTextColorChanged()) {
            lyricPage.lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
        }
        if (event.isLyricModeChanged()) {
            lyricHelper.applySettings(event);
        }
        if (event.isAlignChanged()) {
            // Alignment defaults to 1 and typeface to 0 when the preference is unset.
            int align = MusicPreferences.getInstance().getInt("lyric_align", 1);
            lyricPage.lyricView.setTextAlign(align);
        }
        if (event.isTypefaceChanged()) {
            int typeface = MusicPreferences.getInstance().getInt("lyric_style", 0);
            lyricPage.lyricView.setTextTypeface(typeface);
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        // Runs the base theme pass first, then styles the volume knob and the mode button for this
        // theme.
        super.applyTheme(theme);
        ThemeBase themeBase = (ThemeBase) theme;
        volumeView.setStyleType(themeBase);
        modeMenu.setThumbBgDrawableByIndex(themeBase, 2);
        // The decorative top and bottom backgrounds are shown only for the theme named theme_six.
        contentView.findViewById(R.id.theme_bg_top).setVisibility("theme_six".equals(themeBase.getThemeName()) ? View.VISIBLE : View.GONE);
        contentView.findViewById(R.id.theme_bg_bottom).setVisibility("theme_six".equals(themeBase.getThemeName()) ? View.VISIBLE : View.GONE);
        // Re-syncs the knob's progress with the current volume after it has been restyled.
        onVolumeChanged();
    }

}
