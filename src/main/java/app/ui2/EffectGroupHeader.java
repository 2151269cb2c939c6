/*
 * Builds and drives the header view of the effect-group screen. It shows the current effect group
 * name, an enable switch, a volume slider and a volume-boost toggle. User input on these controls
 * is written to EqualizerDataHelper and AudioHelper. Outside changes come back through
 * onEffectChanged, updateVolume and updateBoostState, which refresh the views. The header also
 * keeps the RecyclerView from taking over touches while the slider is dragged.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioHelper;

import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.EffectGroup;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.lb.library.AndroidUtil;

import app.equalizer.EqualizerDataHelper;

import events.EffectGroupChangedEvent;

import app.theme.ThemeManager;

import util.StatusBarUtil;

public class EffectGroupHeader implements SelectBox.OnSelectChangedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private ActivityEffectGroup activity;
    private TextView groupName;
    private View headerView;
    private SeekBar volumeSeek;
    private SelectBox selectBox;
    private TextView boostButton;
    private RecyclerView recycler;

    /**
     * Inflates the header against the RecyclerView without attaching it, so the caller decides
     * where it goes. The constructor then wires all the listeners and loads the current volume and
     * boost state.
     */
    public EffectGroupHeader(ActivityEffectGroup activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recycler = recyclerView;
        headerView = activity.getLayoutInflater().inflate(R.layout.activity_effect_group_header, recyclerView, false);
        StatusBarUtil.adjustForStatusBar(headerView.findViewById(R.id.status_bar_space));
        groupName = headerView.findViewById(R.id.effect_group_name);
        selectBox = headerView.findViewById(R.id.effect_group_select);
        selectBox.setOnSelectChangedListener(this);
        volumeSeek = headerView.findViewById(R.id.effect_group_volume_seek);
        volumeSeek.setMax(AudioHelper.getInstance().getMaxVolume());
        // The slider holds a whole number of volume steps. Example: a ratio of 0.5 with a maximum
        // of 15 gives a progress of 7, because the int cast truncates 7.5.
        volumeSeek.setProgress((int) (AudioHelper.getInstance().getVolumeRatio() * volumeSeek.getMax()));
        volumeSeek.setOnSeekBarChangeListener(this);
        boostButton = headerView.findViewById(R.id.effect_group_boost);
        boostButton.setOnClickListener(this);
        updateBoostState();
        ((TextView) (headerView.findViewById(R.id.effect_group_tip_1))).append(" : ");
        ((TextView) (headerView.findViewById(R.id.effect_group_tip_2))).append(" : ");
        headerView.findViewById(R.id.add_custom).setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(headerView, activity);
    }

    public View getView() {
        return headerView;
    }


    /**
     * A non-zero category is passed to setText as a resource id. Otherwise the group's own name is
     * shown.
     */
    public void onEffectChanged(EffectGroupChangedEvent event) {
        if (event.isGroupChanged()) {
            EffectGroup group = EqualizerDataHelper.getInstance().getCurrentGroup();
            if (group.getCategory() != 0) {
                groupName.setText(group.getCategory());
            } else {
                groupName.setText(group.getName());
            }
        }
        if (event.isEnabledChanged()) {
            // These calls are programmatic, so onSelectionChanged sees byUser false and does not
            // switch the group again.
            selectBox.setSelected(EqualizerDataHelper.getInstance().isEffectGroupEnabled());
            groupName.setSelected(EqualizerDataHelper.getInstance().isEffectGroupEnabled());
        }
    }

    /**
     * Skipped while the user is pressing the slider, so an outside volume update does not make the
     * thumb jump during a drag.
     */
    public void updateVolume() {
        if (volumeSeek.isPressed()) {
            return;
        }
        volumeSeek.setProgress((int) (AudioHelper.getInstance().getVolumeRatio() * volumeSeek.getMax()));
    }

    public void updateBoostState() {
        boostButton.setSelected(EqualizerDataHelper.getInstance().isVolumeEnabled());
    }


    @Override
    public void onSelectionChanged(SelectBox selectBox, boolean byUser, boolean selected) {
        // Only a user change on this header's own select box switches the effect group.
        // Programmatic changes are ignored.
        if (selectBox == this.selectBox) {
            if (byUser) {
                EqualizerDataHelper.getInstance().switchGroup(selected, true);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            float ratio = progress / (float) (seekBar.getMax());
            AudioHelper.getInstance().setVolumeRatio(ratio);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the RecyclerView from taking the gesture as a scroll while the slider is being
        // dragged. onStopTrackingTouch allows it again.
        recycler.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        recycler.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.effect_group_boost:
                // The button's selected state is flipped first and then saved, so the view and
                // EqualizerDataHelper end up with the same boost value.
                boostButton.setSelected(!boostButton.isSelected());
                EqualizerDataHelper.getInstance().setVolumeEnabled(boostButton.isSelected());
                break;
            case R.id.add_custom: {
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
            }
        }
    }
}
