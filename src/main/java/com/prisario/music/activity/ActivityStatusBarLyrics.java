/*
 * A settings screen for the floating lyric overlay: an on/off switch, a touchable switch, gravity
 * and content pickers, five seek bars and a color strip. Everything shown is read from the
 * OverlaySettings object that initViews fetches, and every change is written through
 * OverlayManager setters. initViews must run first, since it assigns every field the other methods
 * use. Turning the overlay on needs the float-window permission: a missing permission opens a
 * dialog, onRestart rechecks it on return, and onResume switches the overlay off if the permission
 * has since gone away.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.SeekBar;

import app.ui.util.ConfigFactory;

import decoration.SpacingItemDecoration;

import util.ArrayUtils;
import util.DensityUtil;
import util.DrawableUtil;
import util.StatusBarUtil;
import util.ViewUtils;

import dialog.DialogBuilder;
import dialog.DialogManager;
import dialog.ListDialogBuilder;

import overlay.OverlayManager;
import overlay.OverlaySettings;

import app.permission.FloatWindowPermission;

import adapter.ColorListAdapter;

import theme.Theme;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class ActivityStatusBarLyrics extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Ten ARGB swatches offered in the color strip. The array is static and is changed in place:
     * initViews overwrites index 0 with the current theme color, so that entry is shared by every
     * instance. syncSettings looks up the stored color here to decide where to scroll.
     */
    public static final int[] COLORS = new int[]{
            0xff0000ff, 0xff00c535, 0xff026fc4, 0xff3e6bff, 0xff9153ff,
            0xffe9a900, 0xfff33a00, 0xffff1181, 0xffe30000, 0xff000000};

    /**
     * Starts the screen with a plain explicit intent that carries no extras.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, ActivityStatusBarLyrics.class));
    }

    /**
     * Settings object read for every displayed value; it is assigned in initViews before any
     * listener can use it.
     */
    private OverlaySettings lyricConfig;

    private Toolbar toolbar;
    private ScrollView settingScrollView;
    /**
     * The three groups that are hidden while the overlay is off; the first also holds enableItem,
     * which always stays visible.
     */
    private ViewGroup lyricContainer1;
    private ViewGroup lyricContainer2;
    private ViewGroup lyricContainer3;
    private PreferenceItemView enableItem;
    private PreferenceItemView clickableItem;
    private PreferenceItemView gravityItem;
    private PreferenceItemView contentItem;
    private SeekBar xSeek;
    private SeekBar ySeek;
    private SeekBar widthSeek;
    private SeekBar fontSizeSeek;
    private SeekBar alphaSeek;

    private RecyclerView colorList;
    private LinearLayoutManager colorLayoutManager;
    private ColorListAdapter colorAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_status_bar_lyrics;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBar(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // The listener returns false for every item, reset included, after it opens the dialog.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_reset) {
                showResetDialog();
            }
            return false;
        });
        settingScrollView = findViewById(R.id.setting_scroll_view);
        // Must be fetched before the setSelected and tip calls below, which read from it.
        lyricConfig = OverlayManager.getInstance().getSettings();
        lyricContainer1 = findViewById(R.id.preference_sbar_lyric_container_1);
        lyricContainer2 = findViewById(R.id.preference_sbar_lyric_container_2);
        lyricContainer3 = findViewById(R.id.preference_sbar_lyric_container_3);
        enableItem = findViewById(R.id.preference_sbar_lyric_enable);
        clickableItem = findViewById(R.id.preference_sbar_lyric_clickable);
        gravityItem = findViewById(R.id.preference_sbar_lyric_gravity);
        contentItem = findViewById(R.id.preference_sbar_lyric_content);

        clickableItem.setSelected(lyricConfig.isTouchable());
        clickableItem.setOnClickListener(v -> {
            // After the setter runs, the handler reads lyricConfig again so the item shows the
            // stored value rather than a locally flipped one.
            OverlayManager.getInstance().setLyricClickable(!lyricConfig.isTouchable());
            clickableItem.setSelected(lyricConfig.isTouchable());
        });

        enableItem.setOnClickListener(v -> {
            // Only turning the overlay on needs the permission; turning it off always goes
            // through.
            boolean selected = !lyricConfig.isOverlayEnabled();
            if (selected && !FloatWindowPermission.hasFloatWindowPermission(this)) {
                // The views and setting stay unchanged here. Request code 12305 is checked again
                // in onRestart, and onPermissionResult finishes the enable if the permission was
                // granted.
                FloatWindowPermission.showPermissionDialog(this, getResources().getString(R.string.float_window_permission_tip), 12305);
            } else {
                updateViewsState(selected);
                OverlayManager.getInstance().setOverlayEnabled(selected);
            }
        });
        // A reported value is written straight through, without re-reading lyricConfig for the
        // item's selection.
        clickableItem.setOnPreferenceChangedListener((item, newValue) -> OverlayManager.getInstance().setLyricClickable(newValue));

        updateGravityTips(lyricConfig.getGravity());
        gravityItem.setOnClickListener(v -> showGravityDialog());

        updateContentTips(lyricConfig.getMode());
        contentItem.setOnClickListener(v -> showContentDialog());

        // All five bars share this activity as their listener; onProgressChanged tells them apart
        // by identity.
        this.xSeek = findViewById(R.id.sbar_lyric_x_seek);
        xSeek.setOnSeekBarChangeListener(this);
        this.ySeek = findViewById(R.id.sbar_lyric_y_seek);
        ySeek.setOnSeekBarChangeListener(this);
        this.widthSeek = findViewById(R.id.sbar_lyric_width_seek);
        widthSeek.setOnSeekBarChangeListener(this);
        this.fontSizeSeek = findViewById(R.id.sbar_lyric_font_size_seek);
        fontSizeSeek.setOnSeekBarChangeListener(this);
        this.alphaSeek = findViewById(R.id.sbar_lyric_alpha_seek);
        alphaSeek.setOnSeekBarChangeListener(this);

        colorList = findViewById(R.id.sbar_lyric_color_list);
        colorLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(colorLayoutManager);
        // the first color always follows the current theme
        COLORS[0] = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        colorAdapter = new ColorListAdapter(this, COLORS);
        colorList.setAdapter(colorAdapter);
        colorList.setHasFixedSize(true);
        // Adds 8dp of spacing between swatches.
        colorList.addItemDecoration(new SpacingItemDecoration(DensityUtil.dp2px(this, 8), 0));
        colorAdapter.setOnColorClickListener((color, itemView, position) -> {
            OverlayManager.getInstance().setColor(color);
            colorAdapter.setSelectedColor(color);
        });
        // Runs after every view and the adapter exist, because syncSettings sets progress on all
        // five bars and selects a color in the adapter.
        updateViewsState(lyricConfig.isOverlayEnabled());
        syncSettings();
    }

    /**
     * Shows or hides every setting except the enable item, and also hides the toolbar menu, which
     * holds reset, while the overlay is off.
     */
    private void updateViewsState(boolean enabled) {
        enableItem.setSelected(enabled);
        for (int i = 0; i < lyricContainer1.getChildCount(); i++) {
            View view = lyricContainer1.getChildAt(i);
            if (view != enableItem) {
                ViewUtils.setGone(view, !enabled);
            }
        }
        ViewUtils.setGone(lyricContainer2, !enabled);
        ViewUtils.setGone(lyricContainer3, !enabled);

        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            toolbar.getMenu().getItem(i).setVisible(enabled);
        }
    }

    private void updateContentTips(int content) {
        // Mode 0 shows the lyric label; any other value shows the title label.
        contentItem.setTips(content == 0 ? R.string.sbar_lyric_content_lyric : R.string.sbar_lyric_content_title);
    }

    private void updateGravityTips(int gravity) {
        // Only Gravity.CENTER shows the center label; any other value, including START |
        // CENTER_VERTICAL, shows left.
        gravityItem.setTips(gravity == Gravity.CENTER ? R.string.sbar_lyric_gravity_center : R.string.sbar_lyric_gravity_left);
    }

    /**
     * Converts each stored fraction back to a bar position by truncation; for example, max 100 and
     * offset 0.375 give progress 37.
     */
    private void syncSettings() {
        xSeek.setProgress((int) (xSeek.getMax() * lyricConfig.getOffsetX()));
        ySeek.setProgress((int) (ySeek.getMax() * lyricConfig.getOffsetY()));
        widthSeek.setProgress((int) (widthSeek.getMax() * lyricConfig.getWidthRatio()));
        fontSizeSeek.setProgress((int) (fontSizeSeek.getMax() * lyricConfig.getTextScale()));
        alphaSeek.setProgress((int) (alphaSeek.getMax() * lyricConfig.getAlpha()));
        colorAdapter.setSelectedColor(lyricConfig.getColor());
        // A stored color that is not in COLORS gives a negative index, so the strip does not
        // scroll.
        final int index = ArrayUtils.indexOf(COLORS, lyricConfig.getColor());
        if (index >= 0) {
            // Posted so the scroll happens after the list has been laid out.
            colorList.post(new Runnable() {
                @Override
                public void run() {
                    colorLayoutManager.scrollToPositionWithOffset(index, 0);
                }
            });
        }
    }

    private void showContentDialog() {
        List<String> items = new ArrayList<>();
        items.add(this.getString(R.string.sbar_lyric_content_title));
        items.add(this.getString(R.string.sbar_lyric_content_lyric));

        ListDialogBuilder.ListConfig config = ConfigFactory.createPlayerOptions(this);
        config.title = this.getString(R.string.sbar_lyric_content);
        config.items = items;
        // The list puts title first and lyric second, so mode 0 (lyric) selects index 1.
        config.selectedIndex = lyricConfig.getMode() == 0 ? 1 : 0;
        config.onItemClickListener = (dialog, view, position, id) -> onContentSelected(dialog, view, position, id);
        ListDialogBuilder.show(this, config);
    }

    private void showGravityDialog() {
        List<String> items = new ArrayList<>();
        items.add(this.getString(R.string.sbar_lyric_gravity_left));
        items.add(this.getString(R.string.sbar_lyric_gravity_center));

        ListDialogBuilder.ListConfig config = ConfigFactory.createPlayerOptions(this);
        config.title = this.getString(R.string.sbar_lyric_gravity);
        config.items = items;
        // Index 1 is center; any other stored gravity marks left as selected.
        config.selectedIndex = lyricConfig.getGravity() == Gravity.CENTER ? 1 : 0;
        config.onItemClickListener = (dialog, view, position, id) -> onGravitySelected(dialog, view, position, id);
        ListDialogBuilder.show(this, config);
    }

    private void showResetDialog() {
        DialogBuilder.CardConfig config = ConfigFactory.createCardOptions(this);
        config.title = this.getString(R.string.sbar_lyric_reset);
        config.message = this.getString(R.string.sbar_lyric_reset_msg);
        config.positiveText = this.getString(R.string.confirm);
        config.negativeText = this.getString(R.string.cancel);
        // Only the confirm button has a listener; cancel just closes the dialog.
        config.positiveListener = (dialog, which) -> onResetConfirmed(dialog, which);
        DialogBuilder.show(this, config);
    }

    private void onContentSelected(AdapterView<?> dialog, View view, int position, long id) {
        DialogManager.dismissAll();
        // list shows title first, lyric second; stored value 0 means lyric
        final int contentType = position == 1 ? 0 : 1;
        OverlayManager.getInstance().setContentType(contentType);
        updateContentTips(contentType);
    }

    private void onGravitySelected(AdapterView<?> dialog, View view, int position, long id) {
        DialogManager.dismissAll();
        // Position 0 stores START | CENTER_VERTICAL, and updateGravityTips shows that as left.
        final int gravity = position == 0 ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER;
        OverlayManager.getInstance().setGravity(gravity);
        updateGravityTips(gravity);
    }

    private void onResetConfirmed(DialogInterface dialog, int which) {
        DialogManager.dismissAll();
        // After the reset, syncSettings re-reads the seek-bar fractions and the color from
        // lyricConfig.
        OverlayManager.getInstance().refreshAll();
        syncSettings();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Uses the same request code as the enable click, so a grant made on the permission screen
        // reaches onPermissionResult when the user comes back.
        FloatWindowPermission.recheckPermission(this, 12305, this::onPermissionResult);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the overlay is stored as on but the permission has been revoked, both the views and
        // the setting are switched off.
        if (lyricConfig.isOverlayEnabled() && !FloatWindowPermission.hasFloatWindowPermission(this)) {
            updateViewsState(false);
            OverlayManager.getInstance().setOverlayEnabled(false);
        }
    }

    private void onPermissionResult(boolean hasPermission) {
        // A refusal changes nothing; the overlay stays off.
        if (hasPermission) {
            updateViewsState(true);
            OverlayManager.getInstance().setOverlayEnabled(true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are written back, so the setProgress calls in syncSettings and
        // onConfigurationChanged do not echo into the settings.
        if (fromUser) {
            // The same fraction of max is used for all five bars; for example, progress 50 of max
            // 200 stores 0.25.
            float percent = progress / (float) seekBar.getMax();
            if (seekBar == xSeek) {
                OverlayManager.getInstance().setOffsetX(percent);
            } else if (seekBar == ySeek) {
                OverlayManager.getInstance().setOffsetY(percent);
            } else if (seekBar == widthSeek) {
                OverlayManager.getInstance().setWidthRatio(percent);
            } else if (seekBar == fontSizeSeek) {
                OverlayManager.getInstance().setTextScale(percent);
            } else if (seekBar == alphaSeek) {
                OverlayManager.getInstance().setAlpha(percent);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // This stops the enclosing ScrollView from taking over a drag on the bar. onStopTrackingTouch
        // releases it.
        settingScrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        settingScrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Handled tags return true. Setting cards get a 6dp rounded background that is white in
        // light themes and faint white in dark ones.
        if ("settingGroup".equals(tag)) {
            int cardColor = theme.isLight() ? 0xffffffff : 0x0fffffff;
            ViewUtils.setBackground(view, DrawableUtil.createRoundRectDrawable(DensityUtil.dp2px(view.getContext(), 6), cardColor));
            return true;
        } else if ("settingContent".equals(tag)) {
            view.setBackgroundColor(theme.isLight() ? 0xfff5f5f5 : 0x00000000);
            return true;
        } else if ("seekBar".equals(tag)) {
            int radius = DensityUtil.dp2px(view.getContext(), 3);
            int thumbColor = theme.getThemeColor();
            // The track is faint black in light themes and faint white in dark ones; the thumb and
            // the filled part use the theme color.
            int bgColor = theme.isLight() ? 0x1a000000 : 0x26FFFFFF;
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(thumbColor);
            seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(bgColor, thumbColor, radius));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The null check skips the update if the configuration changes before initViews has
        // assigned the bar. Only the Y offset is re-applied here.
        if (ySeek != null) {
            ySeek.setProgress((int) (ySeek.getMax() * lyricConfig.getOffsetY()));
        }
    }
}
