/*
 * Static glue between generic screens and this app's concrete classes. It supplies activity
 * classes, a dimension, bottom padding, the home-screen widget catalogue, the two main fragments
 * and the dialogs and popups for songs and song sets. Each method builds or starts one screen
 * element and keeps no state.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.activity.WelcomeActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.widget.Widget4x1;
import com.prisario.music.widget.Widget4x1Large;
import com.prisario.music.widget.Widget4x2;
import com.prisario.music.widget.Widget4x2Large;
import com.prisario.music.widget.Widget4x4;
import com.prisario.music.widget.WidgetList;

import app.fragment.ControlBarFragment;
import app.fragment.MainControlFragment;
import theme.Theme;
import app.ui.util.MusicSetUtil;

import dialog2.MusicDetailDialog2;
import dialog2.MusicSetMenuDialog;
import dialog2.SongSortDialog;

import lyrics.WidgetInfo;

import menu.SortMenu;

import util.ReceiverUtils;

import java.util.ArrayList;
import java.util.List;

public class MainUiHelper {

    public static int getItemRecyclerHeight(Context context) {
        // Reads the item_recycler_height dimension as a pixel size through ReceiverUtils.
        return ReceiverUtils.getDimensionPixelSize(context, R.dimen.item_recycler_height);
    }

    public static Class<?> getTestActivityClass() {
        return MainTestActivity.class;
    }

    public static int getBottomPadding(Activity activity, Theme theme) {
        // The three edit screens get no bottom padding; every other activity uses the theme's
        // bottom inset.
        if (activity instanceof ActivityEdit
                || activity instanceof ActivityMusicSetEdit
                || activity instanceof ActivityPlaylistEdit) {
            return 0;
        }

        return theme.getBottomInset();
    }

    public static Class<?> getWelcomeActivityClass() {
        return WelcomeActivity.class;
    }

    /**
     * Returns a new list of six entries in this order. The Large variants reuse the label string
     * of their base size and differ only in class and preview drawable.
     */
    public static List<WidgetInfo> createWidgetList() {
        List<WidgetInfo> widgets = new ArrayList<>();
        widgets.add(new WidgetInfo(Widget4x1.class, R.string.widget_4x1, R.drawable.widget4x1));
        widgets.add(new WidgetInfo(Widget4x1Large.class, R.string.widget_4x1, R.drawable.widget4x1_large));
        widgets.add(new WidgetInfo(Widget4x2.class, R.string.widget_4x2, R.drawable.widget4x2));
        widgets.add(new WidgetInfo(Widget4x2Large.class, R.string.widget_4x2, R.drawable.widget4x2_large));
        widgets.add(new WidgetInfo(Widget4x4.class, R.string.widget_4x4, R.drawable.widget4x4));
        widgets.add(new WidgetInfo(WidgetList.class, R.string.widget_list, R.drawable.widget_list));
        return widgets;
    }

    public static void showMainFragments(BaseActivity activity, int mainFrameId, int controlBarFrameId) {
        // Both containers are replaced in one transaction, each fragment tagged with its simple
        // class name so it can later be looked up by tag.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(mainFrameId, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                .replace(controlBarFrameId, ControlBarFragment.newInstance(), ControlBarFragment.class.getSimpleName())
                .commit();
    }

    public static void showEditMusicDialog(BaseActivity activity, MusicSet set, Music music) {
        MusicDetailDialog2.newInstance(music, set).show(activity.getSupportFragmentManager(), null);
    }

    public static void openMusicSelect(Activity activity, MusicSet set) {
        ActivityMusicSelect.launch(activity, set);
    }

    public static void showEditSetDialog(BaseActivity activity, MusicSet set) {
        MusicSetMenuDialog.newInstance(set, false).show(activity.getSupportFragmentManager(), null);
    }

    public static void setDefaultBlurImage(ImageView image) {
        image.setImageResource(R.drawable.music_default_blur);
    }

    public static void showMusicMenuDialog(BaseActivity activity, List<Music> musicList, Music music, View itemView) {
        // The dialog is shown against a directory set that MusicSetUtil builds for this activity,
        // not against a set passed in.
        MusicDetailDialog2.newInstance(music, MusicSetUtil.createMusicDirectorySet(activity)).show(activity.getSupportFragmentManager(), null);
    }

    public static void showSelectPopup(ActivityMusicSelect activity, MusicSet set, View anchor) {
        new SortMenu(activity, set, false, true).show(anchor);
    }

    public static void onSelectClick(ActivityMusicSelect activity, View anchor) {
        SongSortDialog.newInstance().show(activity.getSupportFragmentManager(), null);
    }
}
