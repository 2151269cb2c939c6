/*
 * Lists the hidden folders and hidden songs in one list and shows an empty placeholder when the
 * adapter reports no items. Both lists are read from the database together, off the main thread,
 * by loadData and delivered as one pair to onDataLoaded. A load runs when the views are built and
 * again when the player reports ready. The toolbar's add item opens ActivityHiddenFoldersAdd.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.MusicDatabase;

import app.common.Pair;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.recycle.MusicRecyclerView;

import util.StatusBarUtil;

import app.ui2.RecyclerEmptyModel;

import adapter.HiddenFoldersAdapter;
import adapter.HiddenFoldersThumbAdapter;

public class ActivityHiddenFolders extends BaseActivity {

    private HiddenFoldersAdapter adapter;
    private RecyclerEmptyModel emptyLayout;
    private MusicRecyclerView recyclerView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFolders.class));
    }

    @Override
    protected Object loadData(Object tag) {
        // The pair carries the sets as first and the songs as second; the adapter's setData
        // receives both together.
        Pair pair = new Pair<>();
        pair.setFirst(MusicDatabase.getInstance().getSetsByType(-14));
        pair.setSecond(MusicDatabase.getInstance().getMusicsBySet(-18));
        return pair;
    }

    @Override
    protected void onDataLoaded(Object tag, Object data) {
        Pair pair = (Pair) data;
        adapter.setData(pair);
        // The placeholder and the list are swapped after every load, so adding or unhiding items
        // updates the view.
        if (adapter.getItemCount() == 0) {
            emptyLayout.showEmptyView();
        } else {
            emptyLayout.showRecyclerView();
        }
    }

    @Override
    public void reloadData() {
        // Loads asynchronously and delivers the result to onDataLoaded.
        loadDataAsync();
    }

    @Override
    public void onPlayerReady() {
        reloadData();
    }

    /**
     * The adapter and empty layout are created before reloadData, so both exist when onDataLoaded
     * runs.
     */
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarPadding(findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every menu item is reported as handled, including items other than add.
                if (item.getItemId() == R.id.menu_add) {
                    ActivityHiddenFoldersAdd.start(ActivityHiddenFolders.this);
                }
                return true;
            }
        });

        recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new HiddenFoldersThumbAdapter(this);
        recyclerView.setAdapter(adapter);
        emptyLayout = new RecyclerEmptyModel(recyclerView, (ViewStub) findViewById(R.id.layout_list_empty));
        emptyLayout.setShowButton(false);
        emptyLayout.setImageResource2(R.drawable.folder_empty_image);
        emptyLayout.setText2(getString(R.string.no_hidden_folders));
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders;
    }
}
