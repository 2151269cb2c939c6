/*
 * Shows the database's track list for one fixed music set as a selectable list and acts on what
 * the user selects. interceptCreate builds the set before the base setup runs. initViews wires the
 * toolbar, the select-all icon, the adapter and the empty view, then starts the first load;
 * loadData queries the database and onDataLoaded fills the adapter and switches between the list
 * and the empty view. The restore button gives the selected tracks delete state 1 and saves them
 * on a background task, while the delete button asks for confirmation and then passes them to
 * operateMusics. Both paths use the same waiting dialog and can notify the audio controller's
 * queue.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.BackgroundTask;
import app.database.MusicDatabase;

import app.playback.AudioController;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.filebrowser.LyricLoader;
import app.filebrowser.MusicSource;

import util.Logger;
import util.DensityUtil;
import util.ToastUtils;
import util.StatusBarUtil;
import app.ui.util.ColorUtils;
import util.DrawableUtil;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import app.ui2.RecyclerEmptyModel;

import adapter.MusicEditAdapter;
import adapter.SelectionListener;

import theme.Theme;
import app.theme.ThemeManager;

import app.theme.TagThemeApplier;

import app.progress.ProgressDialog2;

import app.ui.util.ConfigFactory;

import dialog.DialogManager;
import dialog.DialogBuilder;

import file.operation.FileOperation;
import file.operation.FileOperationRunner;

import listener.DefaultItemListener;

import task.OperationData;

/**
 * Lists the tracks of the set created in interceptCreate and lets the user restore the selected ones
 * or delete their source files. The list reloads whenever the music list changes.
 */
public class ActivityDeletedMusic extends BaseActivity implements SelectionListener, View.OnClickListener {
  private MusicSet musicSet;
  private Toolbar toolbar;
  /**
   * Holds the loaded tracks and the current selection; onClick copies the selection out of it
   * before acting.
   */
  private MusicEditAdapter adapter;
  /**
   * Its selected state means that every item is selected; onSelectionCountChanged, resetSelection
   * and the select-all click keep it in step with the adapter.
   */
  private ImageView selectAllView;
  private MusicRecyclerView recyclerView;
  /**
   * Switches between the recycler view and the inflated empty layout after each load.
   */
  private RecyclerEmptyModel emptyViewHelper;

  /**
   * Runs the file operation on every given track behind a waiting dialog. A track's database row
   * changes only when its operation reports isAllFinished and its state is still 2 (removed).
   */
  private void operateMusics(final List<Music> musics) {
    // The dialog opened here is closed in onFinished.
    showWaitingDialog();
    // The item listener casts each operation's data to MusicSource, so it relies on every
    // operation started here carrying one.
    LyricLoader.loadMusicLyrics(musics, new DefaultItemListener() {
      @Override
      public void onItemFinished(Context context, FileOperation<? extends OperationData> operation,
          boolean isAllFinished) {
        // Keeps the default per-item handling before the database update below.
        super.onItemFinished(context, operation, isAllFinished);
        if (isAllFinished) {
          Music music =
              ((MusicSource) operation.getData()).getMusic();
          if (Logger.DEBUG) {
            Log.e("ActivityDeletedMusic", "doOperationOnEnd:" + music.getPath());
          }
          // A track whose state is not 2 keeps its database row as it was, even though the
          // operation finished. State 3 (source file deleted) is listed nowhere.
          if (music.getState() == 2) {
            music.setDeleteState(3);
            // The delete time is wall-clock milliseconds taken when the item reports finished.
            music.setDeleteTime(System.currentTimeMillis());
            MusicDatabase.getInstance().updateMusic(music, false);
          }
        }
      }
    }, new FileOperationRunner.OperationListener() {
      @Override
      public void onFinished(List<FileOperation<? extends OperationData>> operations,
          int successFileCount) {
        // Closed whatever the count, so a run in which no file succeeds still removes the waiting
        // dialog.
        hideWaitingDialog();
        if (successFileCount > 0) {
          if (Logger.DEBUG) {
            Log.e("ActivityDeletedMusic", "onResult:" + successFileCount);
          }
          // With zero successful files the queue is not notified.
          AudioController.getInstance().notifyQueueChanged();
        }
      }
    });
  }

  /**
   * Dismisses every dialog DialogManager tracks, not only the waiting one.
   */
  private void hideWaitingDialog() {
    DialogManager.dismissAll();
  }

  /**
   * Passes no extras because interceptCreate builds the music set itself.
   */
  public static void start(Context context) {
    context.startActivity(new Intent(context, ActivityDeletedMusic.class));
  }

  /**
   * Sets delete state 1 on the given objects on the calling thread, then writes them all in one
   * updateMusics call on a background task.
   */
  private void restoreMusics(final List<Music> musics) {
    showWaitingDialog();
    for (Music music : musics) {
      music.setDeleteState(1);
    }
    BackgroundTask.execute(new Runnable() {
      @Override
      public void run() {
        MusicDatabase.getInstance().updateMusics(musics);
        // The dialog, toast and selection views are touched only on the main thread, so the work
        // after the write is posted back to it.
        ActivityDeletedMusic.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            hideWaitingDialog();
            ToastUtils.show(ActivityDeletedMusic.this, R.string.succeed);
            AudioController.getInstance().notifyQueueChanged();
            // Clears both the adapter selection and the select-all icon once the write has
            // returned.
            resetSelection();
          }
        });
      }
    });
  }

  /**
   * Only the positive button does work.
   */
  private void showDeleteDialog(final ArrayList<Music> musics) {
    DialogBuilder.CardConfig config = ConfigFactory.createCardOptions(this);
    config.title = getString(R.string.delete);
    config.message = getString(R.string.delete_musics);
    config.positiveText = getString(R.string.delete);
    config.negativeText = getString(R.string.cancel);
    config.positiveListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Closes the confirmation before operateMusics opens the waiting dialog, so this
        // dismissAll cannot close the new dialog.
        DialogManager.dismissAll();
        operateMusics(musics);
      }
    };
    DialogBuilder.show(this, config);
  }

  private void showWaitingDialog() {
    ProgressDialog2.showWithMessage(this, getString(R.string.common_waiting));
  }

  @Override
  protected Object loadData(Object object) {
    // The returned list reaches onDataLoaded as its result argument.
    return MusicDatabase.getInstance().getMusicList(musicSet);
  }

  @Override
  protected void onDataLoaded(Object object, Object result) {
    // Unchecked cast that relies on loadData returning a List of Music.
    List<Music> musicList = (List<Music>) result;
    adapter.setMusics(musicList);
    // The count is read after setMusics, so an empty result shows the empty view.
    if (adapter.getItemCount() == 0) {
      emptyViewHelper.showEmptyView();
    } else {
      emptyViewHelper.showRecyclerView();
    }
  }

  @Override
  public boolean applyTheme(Theme theme, Object viewTag, View view) {
    // Handles two view tags here and passes every other tag to the base class.
    if ("selectAll".equals(viewTag)) {
      // A toolbar drawn in the theme color needs other colors for the check icon
      int startColor, endColor;
      // Example: if the toolbar color equals the theme color, the icon's two states use the
      // toolbar secondary and primary colors; otherwise they use the toolbar primary color and the
      // theme color.
      if (theme.getToolbarColor() == theme.getThemeColor()) {
        startColor = theme.getToolbarSecondaryColor();
        endColor = theme.getToolbarPrimaryColor();
      } else {
        startColor = theme.getToolbarPrimaryColor();
        endColor = theme.getThemeColor();
      }
      ColorStateList colorStateList = ColorUtils.createSelectedStateList(startColor, endColor);
      ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
      return true;
    } else if ("bottomButton".equals(viewTag)) {
      // A view with this tag that is not a TextView gets no styling, yet true is still returned,
      // so the base class does not style it either.
      if (view instanceof TextView) {
        // Stroke background with a 4 dp corner radius and a 1.5 dp stroke in the theme color, plus
        // the ripple color.
        ViewUtils.setBackground(view,
            DrawableUtil.createStrokeDrawable(DensityUtil.dp2px(view.getContext(), 4.0F),
                DensityUtil.dp2px(view.getContext(), 1.5F), theme.getThemeColor(),
                theme.getRippleColor()));
        ((TextView) view).setTextColor(theme.getPrimaryTextColor());
      }
      return true;
    }
    return super.applyTheme(theme, viewTag, view);
  }

  @Override
  public void onPlayerReady() {
    // Each call reloads the whole list from the database.
    loadDataAsync();
  }

  public void resetSelection() {
    selectAllView.setSelected(false);
    adapter.clearSelection();
  }

  @Override
  public void onSelectionCountChanged(int count) {
    // Example: with 3 items, a count of 3 selects the icon and 2 clears it; with 0 items and a
    // count of 0, the count > 0 test keeps it cleared.
    selectAllView.setSelected(count > 0 && count == adapter.getItemCount());
    // Only a count of exactly 1 uses the singular string; 0 and every larger count use the plural
    // one.
    toolbar.setTitle(count == 1 ? getString(R.string.select_music, count)
        : getString(R.string.select_musics, count));
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.restore_deleted_music:
        // A copy, so later changes to the adapter's selection, such as resetSelection after a
        // restore, do not change the list being processed.
        ArrayList<Music> restoreList = new ArrayList<>(adapter.getSelected());
        if (restoreList.isEmpty()) {
          ToastUtils.show(this, R.string.select_musics_empty);
        } else {
          restoreMusics(restoreList);
        }
        break;
      case R.id.delete_source_file:
        ArrayList<Music> deletedList = new ArrayList<>(adapter.getSelected());
        if (deletedList.isEmpty()) {
          ToastUtils.show(this, R.string.select_musics_empty);
        } else {
          showDeleteDialog(deletedList);
        }
        break;
      case R.id.main_info_selectall:
        // With an empty list the icon does not toggle.
        if (adapter.getItemCount() == 0) {
          return;
        }
        // Flips the icon first, then passes its new state to selectAll.
        v.setSelected(!v.isSelected());
        adapter.selectAll(v.isSelected());
        break;
    }
  }

  @Override
  protected void onDestroy() {
    // Closes any open dialog before the activity goes away.
    hideWaitingDialog();
    super.onDestroy();
  }

  @Override
  protected void initViews(View view, Bundle savedInstanceState) {
    StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));

    toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.vector_menu_back);
    toolbar.setTitle(R.string.batch_edit);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    // Inflated without a parent; the toolbar layout params are supplied when it is added below.
    View selectAllLayout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
    // The control is as wide as its content and fills the toolbar's height.
    Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
    // Puts the control at the toolbar's end, centered vertically.
    layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
    toolbar.addView(selectAllLayout, layoutParams);
    selectAllView = (ImageView) selectAllLayout.findViewById(R.id.main_info_selectall);
    selectAllView.setOnClickListener(this);

    recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    adapter = new MusicEditAdapter(recyclerView, getLayoutInflater(), musicSet, false);
    adapter.setSelectionListener(this);
    recyclerView.setAdapter(adapter);
    // The empty layout comes from a ViewStub and is shown only when onDataLoaded finds no items.
    emptyViewHelper = new RecyclerEmptyModel(recyclerView,
        (ViewStub) view.findViewById(R.id.layout_list_empty));
    emptyViewHelper.setText2(getString(R.string.music_empty));

    // Both bottom buttons route to onClick, which works on a copy of the selection.
    findViewById(R.id.restore_deleted_music).setOnClickListener(this);
    findViewById(R.id.delete_source_file).setOnClickListener(this);

    // The first load runs last because onDataLoaded uses both the adapter and the empty view
    // created above.
    onPlayerReady();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_deleted_music;
  }

  @Override
  protected boolean interceptCreate(Bundle savedInstanceState) {
    // Set before the base interceptCreate runs. The adapter in initViews and the load in
    // loadData both read musicSet.
    musicSet = new MusicSet(-15);
    return super.interceptCreate(savedInstanceState);
  }

  @Override
  public void applyTheme(Theme theme) {
    super.applyTheme(theme);
    // After the base theme pass, applies the divider tag to the recycler view.
    ThemeManager.getInstance().applyTheme(recyclerView, TagThemeApplier.instance, "TAG_RECYCLER_DIVIDER");
  }
}
