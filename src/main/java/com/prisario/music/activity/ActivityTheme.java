/*
 * Shows every theme as a preview in a grid and applies the one the user taps. initViews builds the
 * toolbar, the grid and the adapter, then starts loading; loadData returns the theme list, and
 * onDataLoaded hands it to the adapter and scrolls to the current theme. A tap sets the theme and
 * rebinds every cell so the check mark moves. The grid has 3 columns in landscape and 2 in
 * portrait, and it is rebuilt when the configuration changes.
 */
package com.prisario.music.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.GridSpacingItemDecoration;

import app.theme.ThemeBase;

import recycler.SectionAdapter;

import util.DensityUtil;
import util.ScreenUtils;
import util.StatusBarUtil;

import theme.Theme;
import app.theme.ThemeManager;

import java.util.List;

public class ActivityTheme extends BaseActivity {

    /**
     * Keeps the theme it was last bound to, so a click applies that theme.
     */
    private class ThemeViewHolder extends SectionAdapter.SectionViewHolder implements View.OnClickListener {
        ImageView themeImage;
        ImageView themeCheck;
        ThemeBase theme;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            themeImage = itemView.findViewById(R.id.theme_image);
            themeCheck = itemView.findViewById(R.id.theme_check);
            itemView.setOnClickListener(this);
        }

        void bind(ThemeBase theme) {
            this.theme = theme;
            com.bumptech.glide.Glide.with(ActivityTheme.this).asDrawable().load(theme.createBackgroundDrawable()).into(themeImage);
            // Themes are matched by name rather than by identity, and the current theme is cast to
            // ThemeBase to read its name.
            if (((ThemeBase) ThemeManager.getInstance().getCurrentTheme()).getThemeName().equals(theme.getThemeName())) {
                themeCheck.setVisibility(View.VISIBLE);
            } else {
                themeCheck.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            ThemeManager.getInstance().setTheme(theme);
            // Rebinding every cell moves the check mark to the new theme.
            adapter.notifyDataSetChanged();
        }
    }

    private class ThemeAdapter extends SectionAdapter {

        private List<ThemeBase> themes;

        private final LayoutInflater inflater;

        public ThemeAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // themes is null until setThemes runs, so the grid shows no items before loading
            // finishes.
            return themes == null ? 0 : themes.size();
        }

        @Override
        public void onBindItem(SectionViewHolder holder, int position) {
            ((ThemeViewHolder) holder).bind(themes.get(position));
        }

        @Override
        public ThemeViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            return new ThemeViewHolder(inflater.inflate(R.layout.activity_theme_item, parent, false));
        }

        @Override
        public int getItemViewType(int sectionOrPosition) {
            // Every cell uses the same view type.
            return 2;
        }

        public void setThemes(List<ThemeBase> themes) {
            this.themes = themes;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    private ThemeAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView.ItemDecoration gridDecoration;
    private List<ThemeBase> themes;
    private RecyclerView themeList;

    /**
     * Matches by name. It needs themes to be loaded, so it is only called from onDataLoaded; if no
     * name matches, the list does not scroll.
     */
    private void scrollToCurrentTheme() {
        for (int i = 0; i < themes.size(); i++) {
            if (((ThemeBase) ThemeManager.getInstance().getCurrentTheme()).getThemeName()
                    .equals(themes.get(i).getThemeName())) {
                gridLayoutManager.scrollToPosition(i);
                break;
            }
        }
    }

    private void configureLayout(boolean land) {
        int padding = DensityUtil.dp2px(this, 8);
        themeList.setPadding(padding, padding, padding, padding);
        // The old decoration is removed first, so repeated calls on orientation changes do not add
        // up the spacing.
        if (gridDecoration != null) {
            themeList.removeItemDecoration(gridDecoration);
        }
        // The same 8dp is used for the list padding and the spacing between cells.
        gridDecoration = new GridSpacingItemDecoration(padding);
        themeList.addItemDecoration((GridSpacingItemDecoration) gridDecoration);
        gridLayoutManager = new GridLayoutManager(this, land ? 3 : 2);
        themeList.setLayoutManager(gridLayoutManager);
    }

    @Override
    protected Object loadData(Object params) {
        return ThemeManager.getInstance().loadThemes();
    }

    @Override
    protected void onDataLoaded(Object params, Object data) {
        super.onDataLoaded(params, data);
        // Unchecked cast of the list returned by loadData.
        themes = (List<ThemeBase>) data;
        adapter.setThemes(themes);
        scrollToCurrentTheme();
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("recyclerView".equals(tag)) {
            // The background is set, but the tag still passes to super, unlike the handled tags in
            // the other screens.
            view.setBackgroundColor(theme.isLight() ? 0x1a000000 : 0x33000000);
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configureLayout(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBar(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.themes);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_theme);
        themeList = view.findViewById(R.id.recyclerview);
        configureLayout(ScreenUtils.isLandscape(this));
        adapter = new ThemeAdapter(getLayoutInflater());
        themeList.setAdapter(adapter);
        // Called after the adapter is attached, because onDataLoaded passes the list straight to
        // it.
        loadDataAsync();
    }
}
