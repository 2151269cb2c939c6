/*
 * Cross-fades two banner views as a sliding panel moves. While sliding, both are visible with
 * complementary alpha; an offset of 0.25 gives the main banner 0.75 and the second banner 0.25.
 * When the panel settles collapsed only the main banner shows, and when expanded only the second.
 * Other states keep whatever the last slide set.
 */
package com.prisario.music.view.panel;

import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

public class BannerPanelListener implements SlidingUpPanelLayout.PanelSlideListener {

    private final View mainBanner;
    private final View secondaryBanner;

    public BannerPanelListener(View rootView) {
        this.mainBanner = rootView.findViewById(R.id.main_fragment_banner);
        this.secondaryBanner = rootView.findViewById(R.id.main_fragment_banner_2);
        // The starting visibility matches the collapsed state.
        mainBanner.setVisibility(View.VISIBLE);
        secondaryBanner.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        mainBanner.setVisibility(View.VISIBLE);
        secondaryBanner.setVisibility(View.VISIBLE);
        mainBanner.setAlpha(1 - slideOffset);
        secondaryBanner.setAlpha(slideOffset);
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                    SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mainBanner.setVisibility(View.VISIBLE);
            secondaryBanner.setVisibility(View.INVISIBLE);
        } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mainBanner.setVisibility(View.INVISIBLE);
            secondaryBanner.setVisibility(View.VISIBLE);
        }
    }
}
