/*
 * Equalizer screen that mirrors and edits the audio-effect state held by the EqualizerEngine
 * singleton. initViews binds every control, registers this activity as its listener, then reads
 * the current engine values into the widgets. User edits come back through the seek, rotate and
 * select callbacks, which turn widget progress into a 0..1 fraction before writing it to the
 * engine. EffectPresenter and ReverbPresenter call back into updateEffectLabel, updateBandLevels
 * and updateReverbLabel to redraw labels and bars. Touch callbacks on seek bars and dials stop the
 * scroll view from taking over a drag.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.player.AudioController;
import app.playback.AudioHelper;

import app.model.CountHolder;
import app.ui.util.AdHelper;

import com.prisario.mediaplayer.equalizer.Effect;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.music.view.EqualizerToggleButton;
import com.prisario.music.view.SelectBox;

import app.ui.util.ColorUtils;
import util.DensityUtil;
import util.StatusBarUtil;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import theme.Theme;

import sound.BandLabels;
import sound.EqualizerEngine;
import sound.ReverbPresenter;

import preset.EffectPresenter;

import bus.Subscribe;

public class VideoActivityEqualizer extends VideoBaseActivity implements EffectPresenter.Listener, ReverbPresenter.Listener,
        View.OnClickListener, SelectBox.OnSelectChangedListener, SeekBar.OnSeekBarChangeListener, RotateStepBar.OnRotateChangedListener {

    /**
     * Master switch; as a SelectBox it falls into the last branch of onSelectionChanged, which
     * shows or hides the preset row and band bars.
     */
    private EqualizerToggleButton toggleButton;
    private View typeLayout;
    private ImageView typeImage;
    private TextView typeText;
    /**
     * Preset picker; showPopup anchors its popup at typeLayout, and onEffectApplied feeds the
     * chosen effect back here.
     */
    private EffectPresenter presenter;
    /**
     * The five band bars in order, so a list index equals the band index stored in each bar's tag.
     */
    private List<SeekBar> seekBars;

    private NestedScrollView scrollView;
    private TextView reverbText;
    private ReverbPresenter reverbPresenter;

    private RotateStepBar bassRotate;
    private RotateStepBar virtualRotate;
    private SeekBar volumeSeek;
    private SeekBar volumeBoostSeek;
    private EqualizerToggleButton volumeBoostBox;
    private View leftText;
    private View rightText;
    private RotateStepBar leftRotate;
    private RotateStepBar rightRotate;
    private EqualizerToggleButton balanceBox;
    /**
     * One flag per band: each bar animates on its first update from updateBandLevels and jumps on
     * later ones. Filled with true in initViews before the first update.
     */
    private final boolean[] pendingAnimate = new boolean[5];

    private void requestDisallowIntercept(boolean disallow) {
        scrollView.requestDisallowInterceptTouchEvent(disallow);
    }

    /**
     * Both flags travel as extras; initViews reads player_state with a default of true and
     * video_player with a default of false.
     */
    public static void start(Activity activity, boolean videoPlayer, boolean playerState) {
        Intent intent = new Intent(activity, VideoActivityEqualizer.class);
        intent.putExtra("player_state", playerState);
        intent.putExtra("video_player", videoPlayer);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_equalizer;
    }

    /**
     * Shows or hides the preset row and the band bar group together.
     */
    private void setEffectVisible(boolean visible) {
        ViewUtils.setVisible(typeLayout, visible);
        ViewUtils.setVisible(getRootContentView().findViewById(R.id.equalizer_seek_parent), visible);
    }

    /**
     * Enables or disables the two balance dials and their labels together, following the balance
     * box.
     */
    private void setRotateEnabled(boolean enabled) {
        leftRotate.setEnabled(enabled);
        rightRotate.setEnabled(enabled);
        leftText.setEnabled(enabled);
        rightText.setEnabled(enabled);
    }

    private void setVolumeBoostEnabled(boolean enabled) {
        volumeBoostSeek.setEnabled(enabled);
    }

    @Override
    public void onRotateChanged(RotateStepBar rotateStepBar, int progress) {
        // The float cast avoids integer division: progress 30 on a dial with max 100 gives 0.3,
        // while a plain int divide would give 0.
        float value = (float) progress / rotateStepBar.getMax();
        if (rotateStepBar == bassRotate) {
            EqualizerEngine.getInstance().setBassBoost(value, true);
        } else if (rotateStepBar == virtualRotate) {
            EqualizerEngine.getInstance().setVirtualizer(value, true);
        } else if (rotateStepBar == leftRotate) {
            EqualizerEngine.getInstance().setLeftBalance(value);
        } else if (rotateStepBar == rightRotate) {
            EqualizerEngine.getInstance().setRightBalance(value);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("equalizerToggleButton".equals(tag)) {
            ((EqualizerToggleButton) view).setSelectColor(theme.getColor());
        } else if ("equalizerSeekBar".equals(tag)) {
            // 4dp converted to pixels for the rounded corners of the track layers.
            int cornerSize = DensityUtil.dp2px(this, 4f);
            SeekBar seekBar = (SeekBar) view;
            int bg = 0x61686868;
            seekBar.setThumbOverlayColor(ColorUtils.blend(theme.getColor(), 0xff4d4d4d));
            seekBar.setProgressDrawable(createProgressDrawable(bg, theme.getColor(), cornerSize));
        } else if ("equalizerSeekBar1".equals(tag)) {
            int cornerSize = DensityUtil.dp2px(this, 4f);
            SeekBar seekBar = (SeekBar) view;
            int bg = 0x61686868;
            // Blending the theme color with itself, where the plain seek bar tag blends it with
            // dark gray.
            seekBar.setThumbOverlayColor(ColorUtils.blend(theme.getColor(), theme.getColor()));
            seekBar.setProgressDrawable(createProgressDrawable(bg, theme.getColor(), cornerSize));
        } else if ("equalizerSaveImage".equals(tag)) {
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                ImageViewCompat.setImageTintList(imageView, ColorUtils.createStateList(0xffffffff, theme.getColor(), 0xff808080));
            } else if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(ColorUtils.createStateList(0xffffffff, theme.getColor(), 0xff808080));
            }
        }
        // A separate if rather than part of the chain above, so this is the only branch that
        // returns without calling the superclass.
        if ("equalizerRotateStepBar".equals(tag)) {
            RotateStepBar rotateStepBar = (RotateStepBar) view;
            rotateStepBar.setMainGraduationTintList(ColorUtils.createStateList(0x61686868, theme.getColor(), 0xff808080));
            rotateStepBar.setIndicatorOverlayTintList(ColorUtils.blend(theme.getColor(), 0xff808080));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        StatusBarUtil.setLightStatusBar(this, false);
    }

    /**
     * Builds a two-layer track: a rounded background, with a state list on top that shows the
     * progress color when enabled and gray when disabled.
     */
    public Drawable createProgressDrawable(int backgroundColor, int progressColor, int cornerSize) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(cornerSize);
        GradientDrawable progress = new GradientDrawable();
        progress.setCornerRadius(cornerSize);
        progress.setColor(progressColor);
        GradientDrawable disabled = new GradientDrawable();
        disabled.setCornerRadius(cornerSize);
        disabled.setColor(0xff808080);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so the disabled entry goes before
        // the enabled one.
        stateListDrawable.addState(ColorUtils.STATE_DISABLED, disabled);
        stateListDrawable.addState(ColorUtils.STATE_ENABLED, progress);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{background, stateListDrawable});
        // Tags layer 0 and layer 1 with the platform's background and progress ids, so the bar can
        // find each layer by id.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        return layerDrawable;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Keeps the scroll view from taking the drag while a bar is being moved; released again in
        // onStopTrackingTouch.
        requestDisallowIntercept(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        requestDisallowIntercept(false);
    }

    /**
     * Does nothing until initViews has created reverbPresenter.
     */
    public void refreshReverb() {
        if (reverbPresenter != null) {
            updateReverbLabel(EqualizerEngine.getInstance().getReverbType());
        }
    }

    @Override
    public void onEffectSelected(EffectPresenter presenter, Effect effect, boolean isUser) {
        reverbPresenter.applyEffect(effect, isUser);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags write to the engine, so setProgress calls from updateBandLevels and
        // initViews never echo back.
        if (fromUser) {
            float value = (float) progress / seekBar.getMax();
            if (seekBar == volumeSeek) {
                // volumeSeek's max is the device maximum volume, so this fraction is current
                // volume over maximum.
                AudioHelper.getInstance().setVolumeRatio(value);
            } else if (seekBar == volumeBoostSeek) {
                EqualizerEngine.getInstance().setVolumeBoost(value, true);
            } else {
                // Band bars carry their 0..4 index in this tag, set in initViews.
                int index = (Integer) seekBar.getTag(R.id.selected_view);
                EqualizerEngine.getInstance().setBandLevel(index, value);
                // Index -1 picks the save icon and selects the image, so a hand-edited curve can
                // then be saved by tapping the icon.
                updateEffectLabel(EqualizerEngine.getInstance().getEffect().getPresetName(), -1);
            }
        }
    }

    /**
     * Each box always updates its own views; the engine is written only when isUser is true. Any
     * box that is neither volume boost nor balance is treated as the master toggle.
     */
    @Override
    public void onSelectionChanged(SelectBox selectBox, boolean isUser, boolean isSelect) {
        if (volumeBoostBox == selectBox) {
            setVolumeBoostEnabled(isSelect);
            if (isUser) {
                EqualizerEngine.getInstance().setVolumeBoostEnabled(isSelect, true);
            }
        } else if (balanceBox == selectBox) {
            setRotateEnabled(isSelect);
            if (isUser) {
                EqualizerEngine.getInstance().setBalanceEnabled(isSelect, true);
            }
        } else {
            setEffectVisible(isSelect);
            if (isUser) {
                EqualizerEngine.getInstance().setEffectEnabled(isSelect, true);
            }
        }
    }

    @Override
    public void updateEffectLabel(String name, int index) {
        typeText.setText(name);
        int resId;
        // Indexes below 2, including -1, show the save icon and leave the image selected, which
        // onClick reads to choose saving over the popup.
        if (index < 2) {
            typeImage.setSelected(true);
            resId = R.drawable.vector_equalizer_save;
        } else {
            typeImage.setSelected(false);
            int[] resArray = EffectPresenter.PRESET_ICONS;
            // Indexes 2 up to PRESET_ICONS.length + 1 map to PRESET_ICONS[index - 2], so 2 gives
            // the first icon; anything higher gets the generic icon.
            resId = index > resArray.length + 1 ? R.drawable.video_vector_effect_defined
                : resArray[index - 2];
        }
        typeImage.setImageResource(resId);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.equalizer_back) {
            onBackPressed();
        } else if (viewId == R.id.equalizer_type_layout) {
            presenter.showPopup(typeLayout);
        } else if (viewId == R.id.equalizer_type_image) {
            // Selected means the save icon is showing, so the tap saves the current effect instead
            // of opening the preset list.
            if (typeImage.isSelected()) {
                reverbPresenter.saveEffect();
            } else {
                presenter.showPopup(typeLayout);
            }
        } else if (viewId == R.id.equalizer_reverb_layout) {
            reverbPresenter.nextReverb();
        }
    }

    /**
     * Event-bus handler whose count is the current volume step, matching volumeSeek's max;
     * initViews also calls it directly to seed the bar.
     */
    @Subscribe
    public void onVolumeProgressChanged(CountHolder holder) {
        volumeSeek.setProgress(holder.getCount());
    }

    @Override
    public void onEffectApplied(EffectPresenter presenter, Effect effect) {
        updateEffectLabel(effect.getPresetName(), effect.getPresetIndex());
        updateBandLevels(effect);
    }

    @Override
    public void updateBandLevels(Effect effect) {
        // Example with a bar max of 100: a band level of 750 gives (0.5 + 750 * 0.5 / 1500) * 100
        // = 75, and -1500 gives 0.
        for (int i = 0; i < seekBars.size(); i++) {
            SeekBar seekBar = seekBars.get(i);
            // Map the band level (-1500..1500) onto the seek bar range
            int progress = (int) ((0.5f + effect.getBandLevel(i) * 0.5f / 1500) * seekBar.getMax());
            if (pendingAnimate[i]) {
                seekBar.setProgress(progress, true);
                pendingAnimate[i] = false;
            } else {
                seekBar.setProgress(progress);
            }
        }
    }

    @Override
    public void updateReverbLabel(int type) {
        String[] reverbs = getResources().getStringArray(R.array.video_equize_reverb);
        // type must be a valid index into the reverb name array.
        reverbText.setText(reverbs[type]);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fillStatusBarSpace(findViewById(R.id.status_bar_space));
        Arrays.fill(pendingAnimate, true);
        boolean playerState = getIntent().getBooleanExtra("player_state", true);
        boolean videoPlayer = getIntent().getBooleanExtra("video_player", false);
        // Only when opened from the video player with player_state true does playback toggle on
        // entry.
        if (playerState && videoPlayer) {
            AudioController.getInstance().togglePlayPause();
        }
        findViewById(R.id.equalizer_back).setOnClickListener(this);
        toggleButton = rootView.findViewById(R.id.equalizer_toggle);
        toggleButton.setOnSelectChangedListener(this);
        typeLayout = rootView.findViewById(R.id.equalizer_type_layout);
        typeImage = rootView.findViewById(R.id.equalizer_type_image);
        typeText = rootView.findViewById(R.id.equalizer_type_text);
        typeLayout.setOnClickListener(this);
        typeImage.setOnClickListener(this);

        ViewGroup seekParent = rootView.findViewById(R.id.equalizer_seek_parent);
        seekBars = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Band rows sit at the odd children of the parent, so band 0 is child 1 and band 4 is
            // child 9.
            View seekItemView = seekParent.getChildAt(i * 2 + 1);
            SeekBar seekBar = seekItemView.findViewById(R.id.equalizer_item_seek);
            seekBar.setDescriptionRange(-15, 15);
            seekBar.setOnSeekBarChangeListener(this);
            seekBar.setTag(R.id.selected_view, i);
            seekBars.add(seekBar);
            TextView ssw = seekItemView.findViewById(R.id.equalizer_item_text);
            ssw.setText(BandLabels.get(i));
        }
        // The label and bars are seeded before the presenters exist; this first updateBandLevels
        // call uses up every pendingAnimate flag.
        Effect effect = EqualizerEngine.getInstance().getEffect();
        updateEffectLabel(effect.getPresetName(), effect.getPresetIndex());
        updateBandLevels(effect);
        toggleButton.setSelected(EqualizerEngine.getInstance().isEnabled());

        presenter = new EffectPresenter(this);
        presenter.setListener(this);
        // Must be created before refreshReverb, which skips the label while reverbPresenter is
        // null.
        reverbPresenter = new ReverbPresenter(this);
        reverbPresenter.setListener(this);
        scrollView = rootView.findViewById(R.id.equalizer_scroll_view);
        reverbText = rootView.findViewById(R.id.equalizer_reverb);
        rootView.findViewById(R.id.equalizer_reverb_layout).setOnClickListener(this);
        refreshReverb();
        bassRotate = rootView.findViewById(R.id.equalizer_bass_rotate);
        virtualRotate = rootView.findViewById(R.id.equalizer_virtual_rotate);
        bassRotate.setOnRotateChangedListener(this);
        virtualRotate.setOnRotateChangedListener(this);
        volumeSeek = rootView.findViewById(R.id.equalizer_volume_progress);
        volumeSeek.setMax(AudioHelper.getInstance().getMaxVolume());
        volumeBoostSeek = rootView.findViewById(R.id.equalizer_volume_boost_progress);
        volumeBoostBox = rootView.findViewById(R.id.equalizer_volume_boost_box);
        volumeSeek.setOnSeekBarChangeListener(this);
        volumeBoostSeek.setOnSeekBarChangeListener(this);
        volumeBoostBox.setOnSelectChangedListener(this);
        leftText = rootView.findViewById(R.id.equalizer_left_text);
        rightText = rootView.findViewById(R.id.equalizer_right_text);
        leftRotate = rootView.findViewById(R.id.equalizer_left_rotate);
        rightRotate = rootView.findViewById(R.id.equalizer_right_rotate);
        balanceBox = rootView.findViewById(R.id.equalizer_balance_box);
        leftRotate.setOnRotateChangedListener(this);
        rightRotate.setOnRotateChangedListener(this);
        balanceBox.setOnSelectChangedListener(this);

        // Engine values are fractions in 0..1, scaled back to each widget's max, the reverse of
        // the callbacks above.
        bassRotate.setProgress((int) (EqualizerEngine.getInstance().getBassBoost() * bassRotate.getMax()));
        virtualRotate.setProgress((int) (EqualizerEngine.getInstance().getVirtualizer() * virtualRotate.getMax()));
        onVolumeProgressChanged(CountHolder.of(AudioHelper.getInstance().getVolume()));
        volumeBoostSeek.setProgress((int) (EqualizerEngine.getInstance().getVolumeBoost() * volumeBoostSeek.getMax()));
        leftRotate.setProgress((int) (EqualizerEngine.getInstance().getLeftBalance() * leftRotate.getMax()));
        rightRotate.setProgress((int) (EqualizerEngine.getInstance().getRightBalance() * rightRotate.getMax()));
        volumeBoostBox.setSelected(EqualizerEngine.getInstance().isVolumeBoostEnabled());
        balanceBox.setSelected(EqualizerEngine.getInstance().isBalanceEnabled());
        // The feature ad appears on a fresh launch but not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            AdHelper.showFeatureAd(this, false);
        }
    }

    @Override
    public void onRotateTouch(RotateStepBar rotateStepBar, boolean touching) {
        // Same scroll lock as for seek bars, held for as long as a dial is being touched.
        scrollView.requestDisallowInterceptTouchEvent(touching);
    }
}
