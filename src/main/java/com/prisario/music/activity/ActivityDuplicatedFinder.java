/*
 * Runs a scan for duplicate tracks and then lets the user pick copies to delete. A
 * DuplicateViewModel taken from ViewModelProvider holds the scan state and the selection, and the
 * activity only redraws from its two LiveData streams. While the state is loading, the ViewFlipper
 * shows the progress page with a percentage and the current title. When loading ends, it shows the
 * result page with the grouped tracks. Selection updates drive the count label, the select-all
 * toggle and whether delete is enabled. Back presses during a scan ask for confirmation first.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.ui2.DuplicateViewModel;
import app.ui2.RecyclerEmptyModel;
import app.menu.DialogData;
import app.progress.Interpolation;
import app.ui.util.ConfigFactory;
import adapter.DuplicatedFinderAdapter;
import dialog2.CommonDialog;
import dialog.DialogBuilder;
import dialog.DialogManager;
import skin.BindingUtils;
import theme.Theme;
import app.ui.util.ColorUtils;
import util.DensityUtil;
import util.DrawableUtil;
import util.ScreenUtils;
import util.StatusBarUtil;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.scan.MusicScanProgressView;
import com.prisario.music.view.square.SquareFrameLayout;

import java.util.ArrayList;
import java.util.Set;

/**
 * Activity for finding duplicated music
 */
public class ActivityDuplicatedFinder extends BaseActivity {

    private RecyclerView recyclerView;
    private DuplicatedFinderAdapter adapter;
    private RecyclerEmptyModel emptyView;
    private View selectLayout;
    private View selectAllView;
    private TextView selectText;
    private View deleteView;
    /**
     * Child 0 is the scanning page and child 1 the result page; updateScanState is the only place
     * that switches them.
     */
    private ViewFlipper flipper;
    private TextView scanningMusicText;
    private TextView percentText;
    private MusicScanProgressView scanProgressView;
    /**
     * It comes from ViewModelProvider, so it survives configuration changes, and scan progress and
     * selection are kept there rather than in the activity.
     */
    private DuplicateViewModel viewModel;

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityDuplicatedFinder.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_duplicated_finder;
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    private void onSelectAllClick(View view) {
        viewModel.toggleSelectAll();
    }

    /**
     * Update scan state based on ViewModel's scan state
     */
    private void updateScanState(DuplicateViewModel.DuplicateScanState scanState) {
        // Every progress update passes through here, so the flipper is switched only when it shows
        // the wrong page.
        if (scanState.loading) {
            // Scanning
            if (flipper.getDisplayedChild() != 0) {
                flipper.setDisplayedChild(0);
            }
            scanProgressView.startScanAnimation();
            // position is zero-based, hence the +1, and the int cast truncates: position 0 of 3
            // gives 1/3*100 = 33.3, shown as 33%, and position 199 of 200 gives 100%. For a
            // non-negative position the guard is false when total is 0, so no division by zero
            // happens.
            if (scanState.position < scanState.total) {
                percentText.setText(((int) ((scanState.position + 1) / ((float) scanState.total) * 100)) + "%");
            }
            if (scanState.currentMusic != null) {
                scanningMusicText.setText(scanState.currentMusic.getTitle());
            }
        } else {
            // Scan complete - update adapter with items
            if (flipper.getDisplayedChild() != 1) {
                flipper.setDisplayedChild(1);
            }
            scanProgressView.stopScanAnimation();
            // The emptiness check reads the adapter after setItems, so an empty result hides both
            // the select bar and the delete button.
            adapter.setItems(scanState.groups);
            if (adapter.getItemCount() == 0) {
                emptyView.showEmptyView();
                selectLayout.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
            } else {
                emptyView.showRecyclerView();
                selectLayout.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called when selection changes
     */
    private void onSelectionChanged(Set<Music> selection) {
        // The label is formatted with the selected count, and delete is enabled only when at least
        // one track is selected.
        int count = selection.size();
        selectText.setText(getString(R.string.duplicated_finder_select_all, count));
        selectAllView.setSelected(viewModel.isAllSelected());
        // Rows redraw their checked state from the view model's selection here, because the
        // adapter is not told which rows changed.
        adapter.refreshState();
        deleteView.setEnabled(count > 0);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // This must come before the adapter is built, because the adapter is constructed with the
        // view model.
        viewModel = new ViewModelProvider(this).get(DuplicateViewModel.class);

        StatusBarUtil.fitStatusBar(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new DuplicatedFinderAdapter(getLayoutInflater(), viewModel);
        recyclerView.setAdapter(adapter);

        emptyView = new RecyclerEmptyModel(recyclerView, view.findViewById(R.id.layout_list_empty));
        emptyView.setText2(getString(R.string.music_empty));

        selectLayout = view.findViewById(R.id.duplicated_finder_select_layout);
        selectAllView = view.findViewById(R.id.duplicated_finder_select_all);
        selectAllView.setOnClickListener(v -> onSelectAllClick(v));
        selectText = view.findViewById(R.id.duplicated_finder_select_text);
        deleteView = view.findViewById(R.id.duplicated_finder_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current selection once; a null or empty set does nothing. The set is
                // copied into a new ArrayList for the dialog data.
                Set<Music> selection = viewModel.getSelection().getValue();
                if (selection == null || selection.isEmpty()) {
                    return;
                }
                CommonDialog.newInstanceWithData(1,
                        new DialogData().setMusics(new ArrayList<>(selection))).show(getSupportFragmentManager(), null);
            }
        });

        flipper = view.findViewById(R.id.duplicated_finder_flipper);
        scanningMusicText = view.findViewById(R.id.duplicated_finder_text);
        percentText = view.findViewById(R.id.duplicated_finder_percent);
        scanProgressView = view.findViewById(R.id.duplicated_finder_progress);
        // Shrinks the square progress area on wider screens. Widths up to 320 keep factor 1.0, and
        // widths over 600 use 0.6. In between, t is eased with 1-(1-t)^2 before blending from 1
        // toward 0.6: if t is 0.5 it becomes 0.75, so the factor moves three quarters of the way
        // toward 0.6.
        if (scanProgressView.getParent() instanceof SquareFrameLayout) {
            SquareFrameLayout squareFrameLayout = (SquareFrameLayout) scanProgressView.getParent();
            float factor = 1.0f;
            int width = ScreenUtils.getScreenWidth(this);
            if (width > 320) {
                if (width > 600) {
                    factor = 0.6f;
                } else {
                    float t = Interpolation.inverseLerp(320, 600, width);
                    t = 1 - (1 - t) * (1 - t);
                    factor = Interpolation.lerp(1, 0.6f, t);
                }
            }
            squareFrameLayout.setSquare(new com.prisario.music.view.square.ScaleSquare(factor));
        }

        // Observe ViewModel LiveData
        viewModel.getScanState().observe(this, state -> {
            updateScanState(state);
        });

        viewModel.getSelection().observe(this, selection -> {
            onSelectionChanged(selection);
        });

        // Start scanning if not already done
        if (!viewModel.isScanning() && viewModel.getScanState().getValue().loading) {
            viewModel.startScan();
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Each branch returns true to mark the tag as handled; unknown tags fall through to the
        // base class.
        if ("MusicScanProgressView".equals(tag)) {
            ((MusicScanProgressView) view).setColor(theme.getThemeColor());
            return true;
        } else if ("duplicatedButton".equals(tag)) {
            ((TextView) view).setTextColor(ColorUtils.createEnabledColors(0xFFFFFFFF, 0x80FFFFFF));
            int radius = DensityUtil.dp2px(this, 6);
            Drawable selectDrawable = DrawableUtil.createRoundSelector(theme.getThemeColor(), 0x33FFFFFF, radius);
            Drawable pressDrawable = DrawableUtil.createRoundRect(radius, theme.isLightTheme() ? 0x26000000 : 0x33FFFFFF);
            StateListDrawable drawable = new StateListDrawable();
            // StateListDrawable uses the first entry whose state matches, so the disabled entry
            // must be added before the default one or it would never be chosen.
            drawable.addState(ColorUtils.DISABLED_STATE, pressDrawable);
            drawable.addState(ColorUtils.DEFAULT_STATE, selectDrawable);
            drawable.setState(ColorUtils.DEFAULT_STATE);
            view.setBackground(drawable);
            return true;
        } else if ("selectAll".equals(tag)) {
            ColorStateList color = ColorUtils.createSelectedColors(
                    BindingUtils.getUnselectedColor(theme.isLightTheme()),
                    theme.getThemeColor());
            ImageViewCompat.setImageTintList((ImageView) view, color);
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onPlayerReady() {
        // When the player is ready, the view model rebuilds the duplicate groups instead of
        // starting a new scan.
        viewModel.regroupDuplicates();
    }

    /**
     * Restart the scan
     */
    public void restartScan() {
        viewModel.startScan();
    }

    @Override
    public void onBackPressed() {
        DuplicateViewModel.DuplicateScanState scanState = viewModel.getScanState().getValue();
        // A null state counts as not loading, so back simply closes the screen.
        if (scanState != null && scanState.loading) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before the base teardown runs.
        DialogManager.dismissDialogs(this);
        super.onDestroy();
    }

    private void showExitDialog() {
        DialogBuilder.CardConfig config = ConfigFactory.createCardOptions(this);
        config.title = getString(R.string.exit);
        config.message = getString(R.string.scan_interrupt);
        config.negativeText = getString(R.string.cancel);
        config.positiveText = getString(R.string.exit);
        // Only the positive button gets a listener; it dismisses the dialog and finishes the
        // activity.
        config.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        };
        DialogBuilder.show(this, config);
    }
}
