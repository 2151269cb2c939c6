/*
 * Shows ten equalizer band sliders, an effect panel, and three toggle boxes with two rotary knobs,
 * and writes user changes to the EqualizerDataHelper singleton. initViews loads stored gains into
 * the sliders, then runs onEffectGroupChanged with FLAG_GROUP so every control shows stored state
 * before the fragment registers on the event bus. The slider and box handlers store only user
 * changes, so updates driven by events are not written back. Touch handlers keep the scroll view,
 * and for knobs also the activity's view pager, from taking drags; the host is cast to
 * ActivityEqualizer, so it must be one.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.EqualizerEffect;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import dialog.MusicPopupDialog;

import events.EffectGroupChangedEvent;

import app.equalizer.EqualizerDataHelper;
import app.equalizer.EqualizerDialogs;
import app.equalizer.EqualizerPanel;
import app.ui2.TouchPopupHandler;

import bus.Subscribe;

import theme.Theme;

import util.ReceiverUtils;
import util.ScreenUtils;
import util.ViewUtils;

import bus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EqualizerFragment extends MusicPopupDialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SelectBox.OnSelectChangedListener, RotateStepBar.OnRotateChangedListener {
    private View textParent;
    private NestedScrollView scrollView;
    private ViewGroup seekGroup;
    /**
     * One slider per band, in band order; a slider's list index is the band index passed to
     * setBandGain.
     */
    private final List<SeekBar> seekBars = new ArrayList<>(10);
    private EqualizerPanel textPresenter;
    private SelectBox effectBox;
    private TextView reverbText;
    private RotateStepBar rotateBar, reverseRotateBar;
    private SelectBox rotateBox, reverseBox;
    private TouchPopupHandler touchHelper;

    private void setDisallowInterceptTouch(boolean disallow) {
        // Used only for knob drags, so that neither the scroll view nor the view pager takes over
        // the gesture.
        scrollView.requestDisallowInterceptTouchEvent(disallow);
        ((ActivityEqualizer) activity).getViewPager().requestDisallowInterceptTouchEvent(disallow);
    }

    public static EqualizerFragment newInstance() {
        return new EqualizerFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_equalizer;
    }

    @Override
    public boolean applyTheme(Theme theme, Object element, View view) {
        return super.applyTheme(theme, element, view);
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        scrollView = (NestedScrollView) rootView;
        textParent = rootView.findViewById(R.id.equalizer_text_parent);
        textPresenter = new EqualizerPanel(activity, textParent);
        seekGroup = rootView.findViewById(R.id.equalizer_seek_group);
        // Cleared so that a repeated initViews does not append a second set of sliders and shift
        // the band indexes.
        seekBars.clear();
        EqualizerEffect data = EqualizerDataHelper.getInstance().getEqualizerEffect();
        for (int i = 0; i < 10; i++) {
            // Band items sit at even child indexes 0, 2, …, 18 and odd children are not read, so
            // the group needs at least 19 children.
            View itemView = seekGroup.getChildAt(i * 2);
            SeekBar seekBar = itemView.findViewById(R.id.equalizer_item_seek);
            seekBar.setDescriptionRange(-15, 15);
            // Gain in -15..15 maps linearly onto 0..max. With a max of 100, gain 0 gives 50, and
            // gain 5 gives 20/30·100, truncated to 66.
            int progress = (int) ((data.getGain(i) + 15f) / 30f * seekBar.getMax());
            seekBar.setOnSeekBarChangeListener(this);
            // Set after the listener is attached, but onProgressChanged ignores changes not made
            // by the user, so this value is not stored back.
            seekBar.setProgress(progress);
            seekBars.add(seekBar);
            TextView textView = itemView.findViewById(R.id.equalizer_item_text);
            textView.setText(EqualizerDataHelper.getInstance().getPresetName(i));
        }
        effectBox = rootView.findViewById(R.id.equalizer_box);
        effectBox.setOnSelectChangedListener(this);
        reverbText = rootView.findViewById(R.id.equalizer_reverb);
        reverbText.setOnClickListener(this);

        rotateBox = rootView.findViewById(R.id.equalizer_rotate_box);
        rotateBox.setOnSelectChangedListener(this);
        rotateBar = rootView.findViewById(R.id.equalizer_rotate_rotate);
        rotateBar.setOnRotateChangedListener(this);

        reverseBox = rootView.findViewById(R.id.equalizer_reverse_box);
        reverseBox.setOnSelectChangedListener(this);
        reverseRotateBar = rootView.findViewById(R.id.equalizer_reverse_rotate);
        reverseRotateBar.setOnRotateChangedListener(this);

        touchHelper = new TouchPopupHandler(activity);
        touchHelper.setSelectBox(effectBox);
        touchHelper.addTouchViews(textParent);
        for (SeekBar seekBar : seekBars) {
            touchHelper.addTouchViews(seekBar);
        }
        // Applies the current orientation's height to the slider group before any state is loaded.
        onLandscapeChanged(landscape);
        // A FLAG_GROUP event syncs the knobs, boxes, reverb text, panel and sliders from stored
        // state. Registration comes after it, so bus events only arrive once every view is set.
        onEffectGroupChanged(new EffectGroupChangedEvent(EffectGroupChangedEvent.FLAG_GROUP));
        EventBus.getDefault().register(this);
    }


    @Override
    public void onLandscapeChanged(boolean landscape) {
        ViewGroup.LayoutParams params = seekGroup.getLayoutParams();
        if (params != null) {
            int height;
            // In landscape the group fills the screen height minus the status bar; in portrait it
            // uses the equalizer_seek_height dimension. Null params leave the size unchanged.
            if (landscape) {
                height = ScreenUtils.getScreenHeight(activity) - ScreenUtils.getStatusBarHeight(activity);
            } else {
                height = ReceiverUtils.getDimensionPixelSize(activity, R.dimen.equalizer_seek_height);
            }
            params.height = height;
            seekGroup.setLayoutParams(params);
        }
    }

    public TouchPopupHandler getTouchHelper() {
        return touchHelper;
    }

    public void updateReverbText(int pos) {
        String[] text = getResources().getStringArray(R.array.equalizer_free_verb);
        // Out-of-range positions show entry 0. onEffectGroupChanged passes the preset plus 1, so
        // preset -1 and the disabled state both show entry 0, and preset 2 shows entry 3.
        if (pos < 0 || pos >= text.length) {
            pos = 0;
        }
        reverbText.setText(text[pos]);
    }

    @Override
    public void onRotateTouch(RotateStepBar rotateBar, boolean tracking) {
        setDisallowInterceptTouch(tracking);
    }


    @Override
    public void onRotateChanged(RotateStepBar rotateBar, int step) {
        // The step becomes a fraction of the knob's max: step 3 with a max of 10 gives 0.3.
        float progress = (float) step / rotateBar.getMax();
        // The first knob drives virtualizer strength and the second drives bass gain; any other
        // bar is ignored.
        if (rotateBar == this.rotateBar) {
            EqualizerDataHelper.getInstance().setVirtualizerStrength(progress);
        } else if (rotateBar == reverseRotateBar) {
            EqualizerDataHelper.getInstance().setBassGain(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the scroll view from scrolling while a slider is dragged; onStopTrackingTouch
        // releases it.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Returns early for changes that are not from the user, such as setProgress calls in
        // initViews and onEffectGroupChanged.
        if (!fromUser) return;
        int index = seekBars.indexOf(seekBar);
        if (index >= 0) {
            // Inverse of the load mapping: with a max of 100, progress 66 gives 66·30/100 − 15 =
            // 4.8.
            EqualizerDataHelper.getInstance().setBandGain(activity, index, progress * 30f / seekBar.getMax() - 15f);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onSelectionChanged(SelectBox box, boolean user, boolean isSelect) {
        if (box == effectBox) {
            // The equalizer box enables or disables the panel and sliders. User toggles are also
            // saved and broadcast as FLAG_EQUALIZER, which this registered fragment receives as
            // well.
            ViewUtils.setViewEnabled(textParent, isSelect);
            ViewUtils.setViewEnabled(seekGroup, isSelect);
            if (user) {
                EqualizerDataHelper.getInstance().setEqualizerOn(isSelect);
                EventBus.getDefault().post(new EffectGroupChangedEvent(EffectGroupChangedEvent.FLAG_EQUALIZER));
            }
        } else if (box == rotateBox) {
            // Each knob's enabled state follows its box, even for changes not made by the user;
            // only user toggles are saved.
            rotateBar.setEnabled(isSelect);
            if (user) {
                EqualizerDataHelper.getInstance().setBassBoostOn(isSelect);
            }
        } else if (box == reverseBox) {
            reverseRotateBar.setEnabled(isSelect);
            if (user) {
                EqualizerDataHelper.getInstance().setSurroundOn(isSelect);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == reverbText) {
            // Both pickers take the host cast to ActivityEqualizer.
            EqualizerDialogs.showReverbPicker((ActivityEqualizer) activity);
        } else if (v == textParent) {
            EqualizerDialogs.showEffectPicker((ActivityEqualizer) activity);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initViews, so bus events stop reaching the views being
        // torn down.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEffectGroupChanged(EffectGroupChangedEvent event) {
        if (event.isGroupChanged()) {
            // On a group change, the first knob is set from the bass gain and the second from the
            // tempo ratio, each scaled by its own max.
            rotateBar.setProgress((int) (EqualizerDataHelper.getInstance().getBassGain() * rotateBar.getMax()));
            reverseRotateBar.setProgress((int) (EqualizerDataHelper.getInstance().getTempoRatio() * reverseRotateBar.getMax()));
            // While the effect group is disabled, all three boxes are cleared and the reverb text
            // shows entry 0, whatever is stored.
            if (EqualizerDataHelper.getInstance().isEffectGroupEnabled()) {
                effectBox.setSelected(EqualizerDataHelper.getInstance().isEnhancerOn());
                rotateBox.setSelected(EqualizerDataHelper.getInstance().isBassBoostOn());
                reverseBox.setSelected(EqualizerDataHelper.getInstance().isSurroundOn());
                updateReverbText(EqualizerDataHelper.getInstance().getReverbPreset() + 1);
            } else {
                effectBox.setSelected(false);
                rotateBox.setSelected(false);
                reverseBox.setSelected(false);
                updateReverbText(0);
            }
        }
        if (event.isGroupChanged() || event.isEqualizerChanged()) {
            EqualizerEffect data = EqualizerDataHelper.getInstance().getEqualizerEffect();
            textPresenter.updateDisplay(data);
            // An event with only FLAG_EQUALIZER, while preset id 1 is active, updates the text panel
            // but leaves the band bars where they are.
            if (!event.isGroupChanged() && event.isEqualizerChanged() && data.getPresetId() == 1) {
                return;
            }
            // Uses the same gain mapping as initViews, with each slider's own max.
            for (int i = 0; i < seekBars.size(); i++) {
                int progress = (int) ((data.getGain(i) + 15f) / 30f * seekBars.get(i).getMax());
                seekBars.get(i).setProgress(progress, true);
            }
        }
    }

    @Override
    public void applyTheme(Theme theme) {
    }
}
