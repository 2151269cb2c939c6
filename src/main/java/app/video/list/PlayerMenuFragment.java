/*
 * Builds the player's side menu: initViews and every orientation change call setupMenu, which
 * inflates a portrait or landscape layout into contentView and wires the brightness and volume
 * bars, a sleep-timer option group, an aspect-ratio group and a grid of ten action items. The
 * volume bar spans twice the device maximum, and the part above the maximum is turned into a
 * VolumeBoostController boost. Sleep choices first clear the AppSettings and AudioController sleep
 * state and then hand the new choice to SleepTimer. Grid taps are dispatched by position to
 * AudioController or to the host activity, which must be a VideoPlayActivity because the fragment
 * casts to it.
 */
package app.video.list;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.player.AudioController;
import app.player.SleepTimer;
import app.playback.AudioHelper;
import app.audio.VolumeBoostController;
import app.video.overlay.BrightnessHelper;
import app.hide.VideoMediaUtils;
import app.video.dialog.CommonDeleteDialog;
import app.model.CountHolder;
import app.ui.util.ConfigFactory;
import settings.AppSettings;
import videoutil.VideoDisplayUtil;
import app.timer.SleepTimeHelper;
import source.MediaSetRegistry;
import country.CountryRepository;
import playback.PlayerState;
import playback.SurfaceSink;
import app.ui.util.ColorUtils;
import util.DensityUtil;
import util.DrawableUtil;
import util.ToastUtils;
import videobase.VideoBaseFragment;
import theme.Theme;
import app.theme.ThemeManager;
import dialog.DialogBuilder;
import dialog.DialogManager;
import dialog.ListDialogBuilder;

import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.VideoActivityEqualizer;
import com.prisario.video.activity.VideoPlayActivity;
import com.prisario.music.view.EqualizerSingleGroup;

import java.util.ArrayList;
import java.util.List;

public class PlayerMenuFragment extends VideoBaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, EqualizerSingleGroup.OnSingleSelectListener {
    private ScrollView scrollView;
    private RecyclerView moreRecycler;
    private SeekBar brightnessSeekBar, voiceSeekBar;
    private EqualizerSingleGroup sleepGroup, ratioGroup;
    /**
     * Static, so it is read from AudioHelper once, when the class loads, and every instance shares
     * it.
     */
    private static final int maxVolume = AudioHelper.getInstance().getMaxVolume();
    /**
     * Orientation of the layout currently inflated; -1 means nothing has been built yet, so the
     * first setupMenu call always inflates.
     */
    private int menuMode = -1;
    private MoreItemAdapter moreAdapter;
    /**
     * Amount one adjustVolume call moves the bar, a fifteenth of the maximum; integer division
     * makes it 0 for a maximum below 15, and setupMenu raises it to 1.
     */
    private int volumeStep = maxVolume / 15;

    /**
     * Matches the ten entries of itemTitles and itemIcons; the adapter reports this count and
     * bindData indexes both arrays with the position.
     */
    private final int menuItemCount = 10;
    /**
     * Order matters: the index of each entry is the case number used in MoreItemViewHolder.onClick
     * and the special cases in bindData.
     */
    private final int[] itemTitles = new int[]{
            R.string.video_player_audio_text,
            R.string.video_subtitle,
            R.string.video_slidingmenu_theme_night,
            R.string.equalizer,
            R.string.video_player_loop_text,
            R.string.video_player_ab_repeat,
            R.string.video_player_select_audio_text,
            R.string.video_cl_mirror,
            R.string.video_delete, R.string.share};
    private final int[] itemIcons = new int[]{
            R.drawable.video_ic_player_audio,
            R.drawable.video_vector_subtitle,
            R.drawable.video_ic_player_night_mode,
            R.drawable.video_vector_left_eq,
            R.drawable.video_ic_player_loop,
            R.drawable.video_ic_player_ab_repeat,
            R.drawable.video_ic_player_select_audio,
            R.drawable.video_ic_player_mirror,
            R.drawable.video_ic_player_delete,
            R.drawable.vector_editor_share};

    @Override
    protected int getLayoutId() {
        return R.layout.video_layout_player_menu;
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        setupMenu(activity.getResources().getConfiguration().orientation);
    }

    @Override
    public boolean applyTheme(Theme theme, Object attrValue, View view) {
        // Selectable items get a tint that ColorUtils.mixColor builds from the theme primary color
        // and two fixed colors, applied to image tint or text color depending on the view type.
        if ("themeSelectItem".equals(attrValue)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.mixColor(-1, theme.getPrimaryColor(), -8355712));
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtils.mixColor(-1, theme.getPrimaryColor(), -8355712));
            }
            return true;
        } else if ("seekBar".equals(attrValue) && (view instanceof SeekBar)) {
            // Corner radius for the progress drawables, 8dp converted to pixels for this screen.
            int radius = DensityUtil.dpToPx(view.getContext(), 8.0f);
            // The volume bar gets a two-tone progress drawable and thumb colors with an extra
            // fixed color next to the primary color; every other seek bar uses the primary color
            // alone.
            if (view == voiceSeekBar) {
                ((SeekBar) view).setProgressDrawable(DrawableUtil.createTintedProgress(-2130706433, -42184, theme.getPrimaryColor(), radius));
                ((SeekBar) view).setThumbOverlayColor(ColorUtils.createColorStateList(theme.getPrimaryColor(), -42184));
                return true;
            }
            ((SeekBar) view).setProgressDrawable(DrawableUtil.createProgressDrawable(-2130706433, theme.getPrimaryColor(), radius));
            ((SeekBar) view).setThumbOverlayColor(ColorStateList.valueOf(theme.getPrimaryColor()));
            return true;
        } else {
            // Other attribute values are not handled here.
            return false;
        }
    }

    /**
     * Rebuilds the whole menu for an orientation and reloads every control from current player
     * state. It does nothing when contentView is null or when the layout for this orientation is
     * already built.
     */
    private void setupMenu(int orientation) {
        ViewGroup container = (ViewGroup) contentView;
        if (container == null) {
            return;
        }
        // Skipping an unchanged orientation stops a configuration change without rotation from
        // tearing down and rebuilding the views.
        if (menuMode == orientation) {
            return;
        } else {
            if (volumeStep < 1)
                volumeStep = 1;
        }
        menuMode = orientation;
        // Old views are removed first because inflate with a non-null root attaches the new layout
        // to container, which would otherwise hold both layouts.
        container.removeAllViews();
        boolean isLandscape = menuMode == Configuration.ORIENTATION_LANDSCAPE;
        View root = activity.getLayoutInflater().inflate(isLandscape ? R.layout.video_layout_player_menu_landscape : R.layout.video_layout_player_menu_protrait, container);
        scrollView = root.findViewById(R.id.id_scroll_view);
        root.findViewById(R.id.more_root_view).setOnClickListener(this);
        root.findViewById(R.id.more_view).setOnClickListener(this);
        moreRecycler = root.findViewById(R.id.recycler_player_more);
        moreAdapter = new MoreItemAdapter();
        // Ten columns put all items in one row in landscape; five columns give two rows of five in
        // portrait.
        moreRecycler.setLayoutManager(new GridLayoutManager(activity, isLandscape ? 10 : 5, RecyclerView.VERTICAL, false));
        moreRecycler.setAdapter(moreAdapter);
        brightnessSeekBar = root.findViewById(R.id.brightness_seekbar);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        voiceSeekBar = root.findViewById(R.id.voice_seekbar);
        voiceSeekBar.setOnSeekBarChangeListener(this);
        sleepGroup = root.findViewById(R.id.player_sleep_group);
        sleepGroup.setOnSingleSelectListener(this);
        ratioGroup = root.findViewById(R.id.player_ratio_group);
        ratioGroup.setOnSingleSelectListener(this);

        // The upper half of the volume bar controls the volume boost
        voiceSeekBar.setMax(AudioHelper.getInstance().getMaxVolume() * 2);
        // Goes through updateVolume so that a volume already at maximum also shows the current
        // boost on the upper half of the bar.
        updateVolume(CountHolder.of(AudioHelper.getInstance().getVolume()));
        // getBrightness is used as a fraction of the bar: for example, with a bar max of 100 and a
        // brightness of 0.35 the progress is 35.
        brightnessSeekBar.setProgress((int) (brightnessSeekBar.getMax() * BrightnessHelper.getBrightness(activity)));
        sleepGroup.setSelectIndex(getSleepSelectIndex());
        // Aspect-ratio option indexes are the same values getAspectRatio returns and
        // applyAspectRatio takes.
        ratioGroup.setSelectIndex(getPlayerActivity().getAspectRatio());
    }

    private VideoPlayActivity getPlayerActivity() {
        return ((VideoPlayActivity) activity);
    }

    /**
     * Turns the sleep state back into an option index: 4 when AudioController reports sleep
     * enabled, 1, 2 or 3 for exactly 10, 30 or 60 remaining minutes, 0 when no time remains, and 5
     * for any other value, so 29 or 45 remaining minutes both select 5.
     */
    private int getSleepSelectIndex() {
        if (AudioController.getInstance().isSleepEnabled()) {
            return 4;
        }
        int remainingMinutes = SleepTimer.getInstance().getRemainingMinutes();
        if (remainingMinutes == 10) {
            return 1;
        } else if (remainingMinutes == 30) {
            return 2;
        } else if (remainingMinutes == 60) {
            return 3;
        } else if (remainingMinutes <= 0) {
            return 0;
        }
        return 5;
    }

    /**
     * Shows a dark rounded card holding the SleepTimeHelper time picker; only the positive button
     * changes the sleep state.
     */
    private void showSleepTimeDialog() {
        DialogBuilder.CardConfig config = ConfigFactory.createCardOptions(activity);
        SleepTimeHelper timeHelper = new SleepTimeHelper(activity);
        config.background = DrawableUtil.createRoundRect(DensityUtil.dpToPx(activity, 4.0f), -14277082);
        config.titleColor = -1;
        config.contentView = timeHelper.getView();
        config.title = (activity.getString(R.string.video_player_sleep_select_time_title));
        config.positiveText = (activity.getString(R.string.ok));
        config.negativeText = (activity.getString(R.string.cancel));
        config.positiveListener = (new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Minutes until the picked end time, truncated by integer division: an end time
                // 90.5 minutes away gives 90.
                int sleepMinutes = (int) ((timeHelper.getEndTime() - System.currentTimeMillis()) / 1000 / 60);
                // Marks option 5 by hand because opening this dialog goes through
                // onOptionPreSelect rather than onSingleSelect.
                sleepGroup.setSelectIndex(5);
                // Clears the AppSettings and AudioController sleep state first, the same order as
                // onSingleSelect, so only the new SleepTimer countdown stays active.
                AppSettings.getInstance().setSleepSetting(0);
                AppSettings.getInstance().setSleepEnabled(false);
                AudioController.getInstance().cancelSleepTimer();
                SleepTimer.getInstance().startSleep(activity, sleepMinutes);
                dialogInterface.dismiss();
            }
        });
        DialogBuilder.show(activity, config);
    }

    /**
     * Maps a system volume level onto the double-length bar, the inverse of onProgressChanged.
     * Below the maximum the progress equals the volume; at the maximum the boost is added on top,
     * for example a maximum of 15 and a boost of 0.4 give 15 + 6 = 21.
     */
    public void updateVolume(CountHolder volumeUpdateEvent) {
        int currentVolumeLevel = volumeUpdateEvent.getCount();
        if (currentVolumeLevel == maxVolume) {
            int newBoostLevel = maxVolume + (int) (VolumeBoostController.getInstance().getBoost() * maxVolume);
            voiceSeekBar.setProgress(newBoostLevel);
        } else {
            voiceSeekBar.setProgress(volumeUpdateEvent.getCount());
        }
    }

    /**
     * Moves the volume bar by volumeStep and applies the result as if the user had dragged it, so
     * volume and boost follow the same rules as touch input.
     */
    public void adjustVolume(boolean isVolumeUp) {
        int newProgress = isVolumeUp ? voiceSeekBar.getProgress() + volumeStep : voiceSeekBar.getProgress() - volumeStep;
        voiceSeekBar.setProgress(newProgress);
        // fromUser is passed as true because onProgressChanged acts only on user changes.
        onProgressChanged(voiceSeekBar, newProgress, true);
    }

    @Override
    public void onSingleSelect(ViewGroup viewGroup, View view, int index) {
        // Every sleep choice first clears the saved setting, the enabled flag and the
        // AudioController timer, then indexes 0 to 3 start SleepTimer with 0, 10, 30 or 60 minutes
        // and index 4 turns on sleep after the track. Other indexes only clear the state. The
        // aspect-ratio group passes any index except 8 to the activity.
        switch (viewGroup.getId()) {
            case R.id.player_sleep_group:
                AppSettings.getInstance().setSleepSetting(0);
                AppSettings.getInstance().setSleepEnabled(false);
                AudioController.getInstance().cancelSleepTimer();
                if (index == 0) {
                    SleepTimer.getInstance().startSleep(activity, 0);
                    return;
                } else if (index == 1) {
                    SleepTimer.getInstance().startSleep(activity, 10);
                    return;
                } else if (index == 2) {
                    SleepTimer.getInstance().startSleep(activity, 30);
                    return;
                } else if (index == 3) {
                    SleepTimer.getInstance().startSleep(activity, 60);
                    return;
                } else if (index == 4) {
                    // When paused, the activity refreshes its overlay progress before the
                    // after-track sleep mode is enabled.
                    if (!AudioController.getInstance().isPlaying()) {
                        getPlayerActivity().updateOverlayProgress();
                    }
                    SleepTimer.getInstance().enableSleepAfterTrack();
                    ToastUtils.showToast(activity, R.string.video_player_sleep_the_end_toast_text);
                    return;
                } else {
                    return;
                }
            case R.id.player_ratio_group:
                if (index != 8) {
                    getPlayerActivity().applyAspectRatio(index, true, false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * The custom-time option (index 5 of the sleep group) opens the time picker dialog and returns
     * true; every other option returns false.
     */
    @Override
    public boolean onOptionPreSelect(ViewGroup viewGroup, View optionView, int optionIndex) {
        if (sleepGroup == viewGroup && optionIndex == 5) {
            showSleepTimeDialog();
            return true;
        }
        return false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the scroll view from intercepting touches while a bar is dragged, so the drag
        // moves the bar instead of scrolling the menu; onStopTrackingTouch lifts this again.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes are applied, so progress set from code in setupMenu and updateVolume
        // does not write back to audio or brightness.
        if (fromUser) {
            switch (seekBar.getId()) {
                case R.id.voice_seekbar:
                    // Progress past the maximum volume is applied as volume boost
                    if (progress > maxVolume) {
                        // Above the maximum, volume is held at the maximum and the excess becomes
                        // a boost fraction: with a maximum of 15 and progress 24 the boost is 9 /
                        // 15 = 0.6.
                        AudioHelper.getInstance().setVolume(maxVolume);
                        VolumeBoostController.getInstance().setBoost((float) (progress - maxVolume) / (float) maxVolume, true);
                        VolumeBoostController.getInstance().setBoostEnabled(true, true);
                        return;
                    } else {
                        // At or below the maximum the boost is reset to 0 and disabled, so
                        // dragging back down removes an earlier boost.
                        AudioHelper.getInstance().setVolume(progress);
                        VolumeBoostController.getInstance().setBoost(0.0f, true);
                        VolumeBoostController.getInstance().setBoostEnabled(false, true);
                        return;
                    }
                case R.id.brightness_seekbar:
                    // Brightness is passed on as a fraction of the bar: progress 50 on a bar of
                    // 200 gives 0.25.
                    BrightnessHelper.setBrightness(activity, ((float) progress) / ((float) seekBar.getMax()));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the menu background close the menu through the activity's back handling.
        switch (v.getId()) {
            case R.id.more_root_view:
            case R.id.more_view:
                activity.onBackPressed();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupMenu(newConfig.orientation);
        // The theme is applied again because setupMenu may have inflated new views that have no
        // theme colors yet.
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    /**
     * Fixed list of menuItemCount cells; each position indexes itemTitles and itemIcons directly.
     */
    public class MoreItemAdapter extends RecyclerView.Adapter<MoreItemViewHolder> {

        @Override
        public MoreItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MoreItemViewHolder(
                    activity.getLayoutInflater().inflate(R.layout.video_layout_item_player_more, parent, false));
        }

        @Override
        public void onBindViewHolder(MoreItemViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return menuItemCount;
        }
    }

    public class MoreItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView iconView;
        TextView titleView;
        /**
         * Adapter position from the last bindData call; onClick chooses its action from it.
         */
        int boundIndex;

        public MoreItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.image_player_more_item);
            titleView = itemView.findViewById(R.id.text_player_more_item);
            itemView.setOnClickListener(this);
        }

        /**
         * Sets the icon and title for the position, then changes positions 2, 5 and 7 to the theme
         * primary color while their state is on and to a fixed color otherwise. Position 4 swaps
         * its title and icon for the current play source.
         */
        void bindData(int index) {
            boundIndex = index;
            iconView.setImageResource(itemIcons[boundIndex]);
            titleView.setText(itemTitles[boundIndex]);
            if (index == 2) {
                titleView.setTextColor(getPlayerActivity().isNightCoverShown() ? ThemeManager.getInstance().getTheme().getPrimaryColor() : (-1));
                // LightingColorFilter multiplies the icon by the chosen color and adds 1, tinting
                // it to match the title.
                iconView.setColorFilter(new LightingColorFilter(getPlayerActivity().isNightCoverShown() ? ThemeManager.getInstance().getTheme().getPrimaryColor() : (-1), 1));
            }
            if (index == 4) {
                titleView.setText(MediaSetRegistry.getSourceName(AudioController.getInstance().getPlaySource()));
                iconView.setImageResource(MediaSetRegistry.getSourceIcon(AudioController.getInstance().getPlaySource()));
            }
            if (index == 5) {
                titleView.setTextColor(AudioController.getInstance().isShuffleEnabled() ? ThemeManager.getInstance().getTheme().getPrimaryColor() : (-1));
                iconView.setColorFilter(new LightingColorFilter(AudioController.getInstance().isShuffleEnabled() ? ThemeManager.getInstance().getTheme().getPrimaryColor() : (-1), 1));
            }
            if (index == 7) {
                titleView.setTextColor(getPlayerActivity().isNightMode() ? ThemeManager.getInstance().getTheme().getPrimaryColor() : (-1));
                iconView.setColorFilter(new LightingColorFilter(getPlayerActivity().isNightMode() ? ThemeManager.getInstance().getTheme().getPrimaryColor() : (-1), 1));
            }
        }

        @Override
        public void onClick(View v) {
            // boundIndex is the adapter position, so each case matches the same entry in
            // itemTitles and itemIcons.
            switch (boundIndex) {
                case 0:
                    // Playback with an error is rejected with a toast; otherwise the video goes to
                    // a null display and playback resumes if paused, so only the audio continues.
                    if (AudioController.getInstance().hasPlayError()) {
                        ToastUtils.showToast(activity, R.string.video_unsupport_media_file);
                        return;
                    } else {
                        AudioController.getInstance().setVideoSink(SurfaceSink.createNullDisplay());
                        if (!AudioController.getInstance().isPlaying()) {
                            AudioController.getInstance().togglePlayPause();
                        }
                        return;
                    }
                case 1:
                    // Subtitles are offered only when the current item exists and is a video; the
                    // menu closes before the subtitle overlay opens.
                    if (AudioController.getInstance().getCurrentItem() != null && AudioController.getInstance().getCurrentItem().isVideo()) {
                        activity.onBackPressed();
                        getPlayerActivity().openSubtitleOverlay();
                        return;
                    } else {
                        ToastUtils.showToast(activity, R.string.video_unsupport_media_file);
                        return;
                    }
                case 2:
                    getPlayerActivity().toggleNightCover();
                    // The cell is rebound after each toggle so its colors match the new state.
                    moreAdapter.notifyItemChanged(boundIndex);
                    return;
                case 3:
                    VideoActivityEqualizer.start(activity, true, AudioController.getInstance().isPlaying());
                    return;
                case 4:
                    // Switches to MediaSetRegistry's default source and shows its name in a toast.
                    AudioController.getInstance().changeSource(MediaSetRegistry.getDefaultSource());
                    ToastUtils.showToast(activity, MediaSetRegistry.getSourceName(AudioController.getInstance().getPlaySource()));
                    moreAdapter.notifyItemChanged(boundIndex);
                    return;
                case 5:
                    // When shuffle is on, it is turned off and the activity's AB control is
                    // hidden; when it is off, the AB control is only shown. Either way the cell is
                    // refreshed and the menu closes.
                    if (AudioController.getInstance().isShuffleEnabled()) {
                        AudioController.getInstance().setShuffleEnabled(false);
                        getPlayerActivity().setAbVisible(false);
                    } else {
                        getPlayerActivity().setAbVisible(true);
                    }
                    moreAdapter.notifyItemChanged(boundIndex);
                    activity.onBackPressed();
                    return;
                case 6:
                    // Lists the player state's audio tracks as a numbered label followed by the
                    // country name for the track language, or "und" when it has none; an empty
                    // track list shows a toast instead.
                    ListDialogBuilder.ListConfig config = ConfigFactory.createPlayerOptions(activity);
                    config.title = (activity.getString(R.string.video_player_select_audio_text));
                    List<String> list = new ArrayList<>();
                    final PlayerState audioTrackState = AudioController.getInstance().getPlayerState();
                    int trackCount = audioTrackState.getAudioTrackCount();
                    if (trackCount <= 0) {
                        ToastUtils.showTextToast(activity, getString(R.string.video_select_audio_none));
                        return;
                    } else {
                        for (int i = 0; i < trackCount; i++) {
                            list.add(activity.getString(R.string.video_select_audio_audio, (i + 1) + "")
                                    + CountryRepository.getInstance(activity).getCountryName(audioTrackState.getAudioTrack(i).getLanguage(), "und"));
                        }
                        config.items = list;
                        config.onItemClickListener = new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                DialogManager.dismissAll();
                                // The list position goes through getAudioIndex to get the track
                                // index that selectAudioTrack expects.
                                AudioController.getInstance().selectAudioTrack(audioTrackState.getAudioIndex(position));
                            }
                        };
                        // The current track is preselected.
                        config.selectedIndex = audioTrackState.getCurrentAudioIndex();
                        ListDialogBuilder.show(activity, config);
                        return;
                    }
                case 7:
                    // Toggles the activity's night mode and applies it to the texture view, then
                    // refreshes the cell colors.
                    boolean targetNightMode = !getPlayerActivity().isNightMode();
                    getPlayerActivity().setNightMode(targetNightMode);
                    VideoDisplayUtil.applyNightMode(getPlayerActivity().getTextureView(), targetNightMode);
                    moreAdapter.notifyItemChanged(boundIndex);
                    return;
                case 8:
                    // The locked flag records whether playback was running before it is paused for
                    // the delete dialog.
                    getPlayerActivity().setLocked(AudioController.getInstance().isPlaying());
                    AudioController.getInstance().pauseIfPlaying();
                    CommonDeleteDialog.newInstanceForMusic(AudioController.getInstance().getCurrentItem(), false).show(activity.getSupportFragmentManager(), null);
                    return;
                case 9:
                    // Shares the item AudioController is currently playing.
                    VideoMediaUtils.shareMediaItem(activity, AudioController.getInstance().getCurrentItem());
                    return;
                default:
                    return;
            }
        }
    }
}
