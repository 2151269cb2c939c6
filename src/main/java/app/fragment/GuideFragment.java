/*
 * Shows a guide overlay with two sample items whose counts read "0" followed by the songs string.
 * While the fragment is started, the two items loop in opposite vertical directions. The button
 * closes the guide through handleBackPressed, and the overlay swallows all touches.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import dialog.MusicPopupDialog;

public class GuideFragment extends MusicPopupDialog implements View.OnClickListener {

    private View guideItem1, guideItem2;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gide;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so views beneath the overlay get none.
                return true;
            }
        });

        guideItem1 = rootView.findViewById(R.id.gide_item_1);
        guideItem2 = rootView.findViewById(R.id.gide_item_2);

        TextView tv = rootView.findViewById(R.id.music_item_artist);
        tv.setText("0 " + getString(R.string.songs));
        tv = rootView.findViewById(R.id.music_item_artist_2);
        tv.setText("0 " + getString(R.string.songs));
        rootView.findViewById(R.id.gide_button).setOnClickListener(this);
    }

    protected void startAnimations() {
        // With RELATIVE_TO_SELF, the item moves by its own height: from 0 to -1 times its height,
        // upward.
        Animation translateUpAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, -1F);
        translateUpAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        // Repeats forever; the first run starts after a 2000 ms offset, and each run lasts 1500
        // ms.
        translateUpAnim.setRepeatCount(Animation.INFINITE);
        translateUpAnim.setDuration(1500);
        translateUpAnim.setStartOffset(2000);

        Animation translateDownAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 1F);
        translateDownAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        translateDownAnim.setDuration(1500);
        translateDownAnim.setRepeatCount(Animation.INFINITE);
        translateDownAnim.setStartOffset(2000);
        // The first item moves down by its own height while the second moves up.
        guideItem1.startAnimation(translateDownAnim);
        guideItem2.startAnimation(translateUpAnim);
    }

    @Override
    public void onClick(View v) {
        handleBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared first so that each onStart begins both loops from their starting position.
        guideItem1.clearAnimation();
        guideItem2.clearAnimation();
        startAnimations();
    }

    @Override
    public void onStop() {
        // Stops both loops while the fragment is not started; onStart begins them again.
        guideItem1.clearAnimation();
        guideItem2.clearAnimation();
        super.onStop();
    }
}
