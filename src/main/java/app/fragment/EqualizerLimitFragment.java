/*
 * Shows a sound-changer switch and five single-choice effect groups, and passes user choices to
 * the EqualizerDataHelper singleton. initViews attaches the listeners, runs onEffectGroupChanged
 * with FLAG_GROUP to load the stored selections, then registers on the event bus; onDestroyView
 * unregisters. The switch enables or disables all five groups together, and only a toggle made by
 * the user is saved.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.view.EqualizerSingleGroup;
import com.prisario.music.view.SelectBox;

import dialog.MusicPopupDialog;

import events.EffectGroupChangedEvent;

import app.equalizer.EqualizerDataHelper;

import bus.Subscribe;

import theme.Theme;

import bus.EventBus;

public class EqualizerLimitFragment extends MusicPopupDialog implements EqualizerSingleGroup.OnSingleSelectListener, SelectBox.OnSelectChangedListener {
    private SelectBox soundChangerBox;
    private EqualizerSingleGroup compressGroup, autoWahGroup, distortionGroup, phaserGroup, chorusGroup;

    public static EqualizerLimitFragment newInstance() {
        return new EqualizerLimitFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_limit;
    }

    @Override
    public boolean applyTheme(Theme theme, Object element, View view) {
        return super.applyTheme(theme, element, view);
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        soundChangerBox = rootView.findViewById(R.id.equalizer_sound_changer_box);
        soundChangerBox.setOnSelectChangedListener(this);
        compressGroup = rootView.findViewById(R.id.equalizer_compress_group);
        compressGroup.setOnSingleSelectListener(this);
        autoWahGroup = rootView.findViewById(R.id.equalizer_auto_wah_group);
        autoWahGroup.setOnSingleSelectListener(this);
        distortionGroup = rootView.findViewById(R.id.equalizer_distortion_group);
        distortionGroup.setOnSingleSelectListener(this);
        phaserGroup = rootView.findViewById(R.id.equalizer_phaser_group);
        phaserGroup.setOnSingleSelectListener(this);
        chorusGroup = rootView.findViewById(R.id.equalizer_chorus_group);
        chorusGroup.setOnSingleSelectListener(this);
        // Loads stored state before registering, so the first bus event finds every group already
        // set.
        onEffectGroupChanged(new EffectGroupChangedEvent(EffectGroupChangedEvent.FLAG_GROUP));
        EventBus.getDefault().register(this);
    }


    /**
     * The position goes unchanged to the matching setting. Events this fragment receives only
     * handle FLAG_GROUP.
     */
    @Override
    public void onSingleSelect(ViewGroup group, View v, int position) {
        // Groups are matched by identity against the fields set in initViews; a group not listed
        // here is ignored.
        if (group == compressGroup) {
            EqualizerDataHelper.getInstance().setCompressorIndex(position);
        } else if (group == autoWahGroup) {
            EqualizerDataHelper.getInstance().setPreset(position);
        } else if (group == distortionGroup) {
            EqualizerDataHelper.getInstance().setDistortionIndex(position);
        } else if (group == phaserGroup) {
            EqualizerDataHelper.getInstance().setLoudnessLevel(position);
        } else if (group == chorusGroup) {
            EqualizerDataHelper.getInstance().setChorusIndex(position);
        }
    }


    @Override
    public void onSelectionChanged(SelectBox box, boolean user, boolean isSelect) {
        // Matched by view id rather than field identity. The groups' enabled state follows the box
        // for every change, but only user toggles reach setEnhancerEnabled.
        if (box.getId() == R.id.equalizer_sound_changer_box) {
            compressGroup.setEnabled(isSelect);
            autoWahGroup.setEnabled(isSelect);
            distortionGroup.setEnabled(isSelect);
            phaserGroup.setEnabled(isSelect);
            chorusGroup.setEnabled(isSelect);
            if (user) {
                EqualizerDataHelper.getInstance().setEnhancerEnabled(isSelect);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters after the base teardown, pairing with the register call in initViews.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEffectGroupChanged(EffectGroupChangedEvent event) {
        if (event.isGroupChanged()) {
            // Selections are read back as follows: compress from the surround level, auto-wah from
            // the preset index, distortion from the virtualizer level, phaser from the reverb
            // level and chorus from the bass level.
            compressGroup.setSelectIndex(EqualizerDataHelper.getInstance().getSurroundLevel());
            autoWahGroup.setSelectIndex(EqualizerDataHelper.getInstance().getPresetIndex());
            distortionGroup.setSelectIndex(EqualizerDataHelper.getInstance().getVirtualizerLevel());
            phaserGroup.setSelectIndex(EqualizerDataHelper.getInstance().getReverbLevel());
            chorusGroup.setSelectIndex(EqualizerDataHelper.getInstance().getBassLevel());
            // The box is checked only when the effect group is enabled and the equalizer is on.
            soundChangerBox.setSelected(EqualizerDataHelper.getInstance().isEffectGroupEnabled() && EqualizerDataHelper.getInstance().isEqualizerOn());
        }
    }

    @Override
    public void applyTheme(Theme theme) {

    }
}
