/*
 * Edits one effect group across three tabbed pages: equalizer, tone and limit. The group comes
 * from the "effectGroup" intent extra, and when that extra is absent a new group is edited
 * instead. The selected tab is saved to MusicPreferences and restored when the screen opens. Touch
 * events go first to the equalizer page's touch helper while that page is showing. The save button
 * opens the modify dialog for a passed group or the new-group dialog otherwise. It starts visible
 * only for a new group and appears once an EffectGroupChangedEvent reports an enabled change.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import audio.mediaplayer.ipod.musicplayer.R;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.EffectGroup;

import app.equalizer.DialogStyles;
import app.equalizer.EffectDialogs;
import app.equalizer.EqualizerDataHelper;

import app.fragment.EqualizerFragment;
import app.fragment.EqualizerLimitFragment;
import app.fragment.ToneFragment;

import app.ui.util.AdHelper;
import app.ui.util.MusicPreferences;

import app.ui2.TouchPopupHandler;

import adapter.TabFragmentStateAdapter;

import events.EffectGroupChangedEvent;

import bus.Subscribe;

import bus.EventBus;

import theme.Theme;

import util.StatusBarUtil;

public class ActivityEqualizer extends BaseActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private ImageView saveButton;
    private EffectGroup effectGroup;
    private EqualizerPagerAdapter pagerAdapter;

    /**
     * The group may be null, which opens the screen for a new group. The extra key must match the
     * one read in initViews.
     */
    public static void start(Context context, EffectGroup group) {
        Intent intent = new Intent(context, ActivityEqualizer.class);
        intent.putExtra("effectGroup", group);
        context.startActivity(intent);
    }

    /**
     * Fragments hosted by ViewPager2 are found by the tag the adapter builds from the pager id and
     * position. The result is null when that page has not been created yet.
     */
    public Fragment getFragmentAt(int position) {
        return getSupportFragmentManager().findFragmentByTag(pagerAdapter.createFragmentTag(viewPager.getId(), position));
    }

    public ViewPager2 getViewPager() {
        return viewPager;
    }

    // Lets the equalizer page's touch helper handle the event first
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only page 0 is checked, and only when its fragment is an EqualizerFragment with a live
        // touch helper.
        boolean intercept = false;
        if (viewPager.getCurrentItem() == 0) {
            Fragment fragment = getFragmentAt(0);
            if (fragment instanceof EqualizerFragment) {
                TouchPopupHandler helper = ((EqualizerFragment) fragment).getTouchHelper();
                if (helper != null) {
                    intercept = helper.onTouch(ev);
                }
            }
        }
        // When the helper consumes the event, the base dispatch is skipped, so no view on the
        // screen receives that event.
        return intercept || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        if (R.id.equalizer_back == v.getId()) {
            onBackPressed();
        } else if (R.id.equalizer_save == v.getId()) {
            // A passed group is modified in place; without one, the dialog creates a new group.
            if (effectGroup != null) {
                EffectDialogs.showModifyEffectDialog(this, effectGroup);
            } else {
                EffectDialogs.showNewEffectDialog(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onEffectGroupChanged(EffectGroupChangedEvent event) {
        // Only the enabled flag reveals the button. Nothing here hides it again.
        if (event.isEnabledChanged()) {
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The stored tab is read back in initViews to reopen the same page.
        MusicPreferences.getInstance().setEqLastTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves effectGroup null, which the save logic treats as a new group.
            effectGroup = intent.getParcelableExtra("effectGroup");
        }
        StatusBarUtil.setStatusBarPadding(view.findViewById(R.id.status_bar_space));
        view.findViewById(R.id.equalizer_back).setOnClickListener(this);
        tabLayout = view.findViewById(R.id.equalizer_tab_layout);
        viewPager = view.findViewById(R.id.equalizer_view_pager);

        pagerAdapter = new EqualizerPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Restores the saved tab before the tabs are attached, so the pager opens on that page.
        viewPager.setCurrentItem(MusicPreferences.getInstance().getEqLastTab());
        pagerAdapter.attachTo(tabLayout, viewPager);
        // The listener is added after the restore, so the restored selection is not passed through
        // onTabSelected.
        tabLayout.addOnTabSelectedListener(this);

        (saveButton = view.findViewById(R.id.equalizer_save)).setOnClickListener(this);
        // Starts visible only when there is no passed group; with a passed group it waits for
        // onEffectGroupChanged.
        saveButton.setVisibility(effectGroup == null ? View.VISIBLE : View.GONE);
        EventBus.getInstance().register(this);

        // The ad is requested only on a fresh start, not when the activity is recreated with saved
        // state.
        if (savedInstanceState == null) {
            AdHelper.showFeatureAd(this, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        // Initializes the equalizer data before deferring to the base class's decision on
        // creation.
        EqualizerDataHelper.getInstance().initOnce(this);
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    public void applyTheme(Theme theme) {
        // Colors come from DialogStyles, not from the theme argument.
        tabLayout.setSelectedTabIndicatorColor(DialogStyles.accentColor());
        ImageViewCompat.setImageTintList(saveButton, ColorStateList.valueOf(DialogStyles.accentColor()));
    }

    /**
     * Positions map to the equalizer, tone and limit pages, and getTitle returns titles in the
     * same order. Any position other than 0 and 1 falls to the limit page, which with a count of 3
     * means position 2.
     */
    private class EqualizerPagerAdapter extends TabFragmentStateAdapter {

        public EqualizerPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                return EqualizerFragment.newInstance();
            } else if (position == 1) {
                return ToneFragment.newInstance();
            } else {
                return EqualizerLimitFragment.newInstance();
            }
        }

        @Override
        public String getTitle(int position) {
            if (position == 0) {
                return getString(R.string.equalizer);
            } else if (position == 1) {
                return getString(R.string.effect_tone);
            } else {
                return getString(R.string.effect_limit);
            }
        }

        @Override
        public int getItemCount() {
            return 3;
        }
    }
}
