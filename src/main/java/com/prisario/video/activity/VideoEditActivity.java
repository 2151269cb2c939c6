/*
 * Multi-select screen over one MediaSet. start passes the set and a preselected index as extras,
 * and interceptCreate reads them back, falling back to an all-videos set. initViews builds the
 * toolbar and hosts a VideoListFragment created with the set, the flag true and that index.
 * Toolbar actions work on the selected items of that fragment's adapter: hide or unhide, delete,
 * or a popup menu. A result with request code 111 on Android 11 and later repeats the hide once
 * all-files access is granted.
 */
package com.prisario.video.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.video.activity.base.VideoBaseActivity;

import app.hide.VideoThemeIcons;
import app.ui.popup.MediaItemPopupMenu;
import app.ui.util.ToolbarUtils;
import app.video.dialog.CommonDeleteDialog;
import app.video.dialog.VideoDialogs;
import app.video.list.VideoListFragment;

import media.MediaDbUtils;

import theme.Theme;

import util.StatusBarUtil;
import util.ToastUtils;

import java.util.ArrayList;

public class VideoEditActivity extends VideoBaseActivity implements Toolbar.OnMenuItemClickListener {

    private Toolbar toolbar;

    private MediaSet mediaSet;
    /**
     * -1 when the intent carries no index.
     */
    private int selectIndex = -1;

    /**
     * Looked up by tag after recreation, otherwise created in initViews.
     */
    private VideoListFragment editFragment;

    public static void start(Context context, MediaSet mediaSet, int selectIndex) {
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra("KEY_EDIT_SET", mediaSet);
        intent.putExtra("KEY_EDIT_SELECT_INDEX", selectIndex);
        context.startActivity(intent);
    }


    /**
     * A count of 0 or 1 uses the singular string and anything else the plural one, so 3 gives the
     * plural form.
     */
    public void updateTitle(int selectedCount) {
        toolbar.setTitle((selectedCount == 1 || selectedCount == 0) ? getString(R.string.video_select_media, selectedCount) : getString(R.string.video_select_medias, selectedCount));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Environment.isExternalStorageManager exists only from API 30 (Android R), so the version
        // check guards the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (requestCode == 111) {
                if (Environment.isExternalStorageManager()) {
                    VideoDialogs.confirmHideMedia(this, (ArrayList) editFragment.adapter.getSelectedItems(), 1);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // With no adapter or an empty selection, every action shows a toast and the click is
        // consumed.
        if (editFragment.adapter == null || editFragment.adapter.getSelectedItems().size() == 0) {
            ToastUtils.showToast(VideoEditActivity.this, R.string.video_select_videos_is_blank);
            return true;
        }
        switch (item.getItemId()) {
            case R.id.menu_safe: {
                // The set with id -14 offers unhide, and every other set offers hide.
                if (mediaSet.getId() == -14) {
                    VideoDialogs.confirmUnhideMedia(this, (ArrayList) editFragment.adapter.getSelectedItems(), 1);
                } else {
                    VideoDialogs.confirmHideMedia(this, (ArrayList) editFragment.adapter.getSelectedItems(), 1);
                }
                break;
            }
            case R.id.menu_delete:
                // The dialog receives a copy of the selection rather than the adapter's own list.
                CommonDeleteDialog.newInstanceForMusics(new ArrayList<>(editFragment.adapter.getSelectedItems()), 1).show(getSupportFragmentManager(), null);
                break;
            case R.id.menu_more:
                // The popup is anchored to the toolbar view for this menu item and is skipped if
                // that view isn't found.
                View anchorView = toolbar.findViewById(item.getItemId());
                if (anchorView != null) {
                    new MediaItemPopupMenu(this, editFragment.adapter.getSelectedItems()).show(anchorView);
                }
                break;
        }
        return true;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.setupStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.video_select_media, 0));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.video_menu_activity_video_editor);
        toolbar.setOnMenuItemClickListener(this);
        MenuItem safeItem = toolbar.getMenu().findItem(R.id.menu_safe);
        // The safe item shows only when the safe box is enabled, and its icon follows the same -14
        // test as the click handler.
        safeItem.setVisible(MediaDbUtils.isSafeBoxEnabled());
        if (safeItem.isVisible()) {
            safeItem.setIcon(mediaSet.getId() == -14 ? R.drawable.video_vector_menu_safe2 : R.drawable.video_vector_menu_safe1);
        }
        if (savedInstanceState != null) {
            editFragment = (VideoListFragment) getSupportFragmentManager().findFragmentByTag(VideoListFragment.class.getName());
        }
        // Added only when none was restored. After recreation, the fragment manager restores the
        // one it already holds.
        if (editFragment == null) {
            editFragment = VideoListFragment.newInstance(mediaSet, true, selectIndex);
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, editFragment, VideoListFragment.class.getName()).commitAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_video_edit;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            mediaSet = getIntent().getParcelableExtra("KEY_EDIT_SET");
            selectIndex = getIntent().getIntExtra("KEY_EDIT_SELECT_INDEX", -1);
        }
        if (mediaSet == null) {
            // Without a set in the intent, the screen works on all videos.
            mediaSet = VideoThemeIcons.createAllVideosSet(this, 1);
        }
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        ToolbarUtils.applyTheme(toolbar, theme);
    }

}
