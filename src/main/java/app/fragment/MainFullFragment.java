/*
 * Uses PlayFragment's behavior with the fragment_main_full layout and forwards effect-group bus
 * events to PlayFragment's updateSoundEffectState.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import events.EffectGroupChangedEvent;

import bus.Subscribe;

public class MainFullFragment extends PlayFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_full;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Adds nothing to PlayFragment's view setup beyond the layout chosen above.
        super.initViews(rootView, inflater, savedInstanceState);
    }

    /**
     * Every effect-group event, whatever its flags, is passed straight to updateSoundEffectState.
     */
    @Subscribe
    public void onEffectGroupChanged(EffectGroupChangedEvent event) {
        updateSoundEffectState(event);
    }
}
