/*
 * Shows the audio effect groups in a grid, with the groups built in code first and the groups
 * saved in the database after them, under a header view that controls the current group. initViews
 * builds the grid, fills it with the built-in groups at once, then sends itself a synthetic change
 * event with every flag set, which starts the asynchronous loadData/onDataLoaded pass and scrolls
 * to the current group. Later group changes arrive through the event bus, and volume changes
 * through AudioHelper; both registrations are released in onDestroy. Scrolling fades in a dark
 * toolbar background, and rotation switches the grid between 3 and 5 columns.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.MusicDatabase;

import app.playback.AudioHelper;

import app.equalizer.EffectGroupFactory;
import app.equalizer.EqualizerDataHelper;

import app.ui2.EffectGroupHeader;

import adapter.EffectGroupAdapter;

import events.EffectGroupChangedEvent;

import bus.Subscribe;

import bus.EventBus;

import theme.Theme;
import app.theme.ThemeManager;

import app.ui.util.ColorUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.EffectGroup;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.OffsetGridLayoutManager;

import decoration.GridDividerDecoration;

import util.DensityUtil;
import util.DrawableUtil;
import util.ScreenUtils;
import util.StatusBarUtil;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityEffectGroup extends BaseActivity implements AudioHelper.VolumeListener {
    private RecyclerView recyclerView;
    private EffectGroupAdapter adapter;
    private EffectGroupHeader groupController;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private View toolbarParent;
    private Toolbar toolbar;

    /**
     * Opacity grows from 0 to 1 over the first third of the toolbar area's height. For example,
     * with a height of 300 px the threshold is 100: an offset of 50 gives alpha 0.5, an offset
     * above 100 gives 1. While the view has no height yet, the background stays fully transparent.
     */
    private void updateToolbarBackground() {
        float alpha = 0;
        int height = toolbarParent.getHeight() / 3;
        if (height > 0) {
            int offset = layoutManager.computeVerticalScrollOffset(null);
            if (offset > 0) {
                alpha = offset > height ? 1 : (offset / (float) height);
            }
        }
        // The cast truncates, so alpha 0.5 becomes 127, not 128.
        toolbarParent.setBackgroundColor(ColorUtils.withAlpha(0xFF1F1F1F, (int) (alpha * 255)));
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityEffectGroup.class));
    }

    /**
     * The built-in groups go first and the saved ones after them, so the list order is built-in,
     * then saved.
     */
    @Override
    protected Object loadData(Object param) {
        List<EffectGroup> groups = new ArrayList<>();
        // The flag passed here is forwarded as is.
        List<EffectGroup> savedGroups = MusicDatabase.getInstance().getEffectGroups(false);
        groups.addAll(EffectGroupFactory.createPresetGroups(this));
        groups.addAll(savedGroups);
        return groups;
    }

    /**
     * Runs with the list built by loadData and scrolls so that the current group shows.
     */
    @Override
    protected void onDataLoaded(Object tag, Object data) {
        List<EffectGroup> list = (List<EffectGroup>) data;
        adapter.setEffectGroups(list);
        // indexOf relies on EffectGroup equality against the helper's current group.
        int index = list.indexOf(EqualizerDataHelper.getInstance().getCurrentGroup());
        // The grid from setupRecyclerView is a GridLayoutManager, which extends
        // LinearLayoutManager, so it takes the offset branch and puts the current group's row at
        // the top edge.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(index, 0);
        } else {
            layoutManager.scrollToPosition(index);
        }
    }

    /**
     * Handles five view tags used by this screen and returns true for them; any other tag falls
     * through to the base handling. Every matched tag uses the resource text color when unselected
     * and the theme accent when selected or checked.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        int normalColor = getResources().getColor(R.color.equalizer_group_text_color);
        if ("groupBoost".equals(tag)) {
            // A 50 dp corner radius with a 1.5 dp outline, filled with white at low alpha (0x1A).
            int roundSize = DensityUtil.dp2px(this, 50.0f);
            int stroke = DensityUtil.dp2px(this, 1.5f);
            ViewUtils.setBackground(view, ColorUtils.createStateDrawable(
                    DrawableUtil.createRoundRect(roundSize, stroke, normalColor, 0x1AFFFFFF),
                    DrawableUtil.createRoundRect(roundSize, stroke, theme.getAccentColor(), 0x1AFFFFFF),
                    null));
            ((TextView) view).setTextColor(ColorUtils.createColorStateList(normalColor, theme.getAccentColor()));
        } else if ("groupEffectText".equals(tag)) {
            ((TextView) view).setTextColor(ColorUtils.createColorStateList(normalColor, theme.getAccentColor()));
        } else if ("groupSeek".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(theme.getAccentColor());
            seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(0x80FFFFFF, theme.getAccentColor(), 10));
        } else if ("groupSelectBox".equals(tag)) {
            ImageViewCompat.setImageTintList((SelectBox) view, ColorUtils.createColorStateList(normalColor, theme.getAccentColor()));
        } else if ("effectStroke".equals(tag)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(DensityUtil.dp2px(this, 1.5f), theme.getAccentColor());
            drawable.setCornerRadius(DensityUtil.dp2px(this, 10));
            ViewUtils.setBackground(view, drawable);
        } else {
            return super.applyTheme(theme, tag, view);
        }
        return true;
    }

    /**
     * Can be called again. It removes the previous decoration first, so dividers are never
     * stacked. It also replaces the shared layoutManager field, which updateToolbarBackground and
     * onDataLoaded read.
     */
    public void setupRecyclerView() {
        if (recyclerView != null) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            // 5 columns in landscape and 3 in portrait. onConfigurationChanged keeps the same rule
            // later.
            final int spanCount = ScreenUtils.isLandscape(this) ? 5 : 3;
            final GridLayoutManager manager = new OffsetGridLayoutManager(this, spanCount);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Position 0 fills the whole row, so in portrait it takes 3 spans and every
                    // later item takes 1. That gives three groups per row below the full-width
                    // first item.
                    return position == 0 ? manager.getSpanCount() : 1;
                }
            });
            // The decoration gets the manager so that it can place gaps by span; it is given a 10
            // dp value and two 16 dp values.
            itemDecoration = new GridDividerDecoration(manager, DensityUtil.dp2px(this, 10), DensityUtil.dp2px(this, 16), DensityUtil.dp2px(this, 16));
            recyclerView.addItemDecoration((GridDividerDecoration) itemDecoration);
            recyclerView.setLayoutManager(layoutManager = manager);
        }
    }

    @Override
    public void onVolumeChanged() {
        // Called by AudioHelper once this activity is registered in initViews.
        groupController.updateVolume();
    }

    /**
     * The grid is adjusted in place instead of being rebuilt, so the adapter and scroll state stay
     * as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                if (itemDecoration != null) {
                    // Removing and re-adding the same decoration makes RecyclerView recompute item
                    // offsets for the new span count.
                    recyclerView.removeItemDecoration(itemDecoration);
                    recyclerView.addItemDecoration(itemDecoration);
                }
                // Reads the orientation from the new configuration, because the resources may not
                // reflect it yet during this callback.
                int spanCount = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
                ((GridLayoutManager) manager).setSpanCount(spanCount);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both registrations are made in initViews and are released here before the base
        // teardown.
        AudioHelper.getInstance().removeVolumeListener(this);
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEffectGroupChanged(EffectGroupChangedEvent event) {
        // The header is updated for every event. The grid is refreshed only for the flags tested
        // below.
        groupController.onEffectChanged(event);
        if (event.isEnabledChanged() || event.isGroupChanged()) {
            adapter.refreshState();
        }
        if (event.isGroupListChanged()) {
            // A change to the group list reloads the built-in and saved groups from scratch and
            // scrolls to the current group again.
            loadDataAsync();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the boost state each time the screen comes back to the foreground.
        groupController.updateBoostState();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Runs before anything below reads the equalizer state, including the header and the
        // current-group lookup.
        EqualizerDataHelper.getInstance().initOnce(this);
        StatusBarUtil.setStatusBarPadding(view.findViewById(R.id.status_bar_space));
        toolbarParent = view.findViewById(R.id.toolbar_parent);
        this.toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.effect_group_recycle_view);
        // The layout manager must exist before the scroll listener calls updateToolbarBackground.
        setupRecyclerView();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateToolbarBackground();
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The header is built with the RecyclerView and its view becomes the adapter's fixed first
        // item, which is why position 0 spans the full row.
        adapter = new EffectGroupAdapter(this, (groupController = new EffectGroupHeader(this, recyclerView)).getView());
        // Shows the built-in groups at once, so the grid is not empty while the full list loads.
        adapter.setEffectGroups(EffectGroupFactory.createPresetGroups(this));
        recyclerView.setAdapter(adapter);
        // A synthetic event with all three flags syncs the header, refreshes the adapter state and
        // starts the first asynchronous load.
        onEffectGroupChanged(new EffectGroupChangedEvent(EffectGroupChangedEvent.FLAG_GROUP | EffectGroupChangedEvent.FLAG_ENABLED | EffectGroupChangedEvent.FLAG_GROUP_LIST));

        AudioHelper.getInstance().addVolumeListener(this);
        EventBus.getInstance().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effect_group;
    }

    @Override
    public void applyTheme(Theme theme) {
        // Passes the root view to ThemeManager, which can route tagged views to the tag-based
        // applyTheme above.
        ThemeManager.getInstance().applyTheme(rootView, this);
        StatusBarUtil.setLightStatusBar(this, false);
    }

}
