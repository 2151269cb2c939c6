/*
 * Popup for a music set and its loaded songs, offering delete or remove-from-list plus share. The
 * first item depends on the set id: delete for ids at or below 0 other than -11 and -2, and
 * remove_from_list otherwise. For example, id 5 or -2 gives remove_from_list, and id -3 gives
 * delete. Each of these opens CommonDialog with mode 2 or 1 and the songs.
 */
package menu;

import android.view.Gravity;
import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import popup.BasePopupMenu;
import popup.PopupItem;
import util.DensityUtil;
import util.LayoutDirectionUtil;
import app.ui.util.HighlightUtils;
import dialog2.CommonDialog;
import app.menu.DialogData;

import java.util.ArrayList;
import java.util.List;

public class MusicSetMoreMenu extends BasePopupMenu<BaseActivity> {

    private MusicSet musicSet;
    private ArrayList<Music> musics;

    public MusicSetMoreMenu(BaseActivity activity, MusicSet musicSet, ArrayList<Music> musics) {
        super(activity, false);
        this.musicSet = musicSet;
        this.musics = musics;
        init();
    }

    @Override
    protected List<PopupItem> createItems() {
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.of(musicSet.getId() != -11 && musicSet.getId() != -2
                && musicSet.getId() <= 0 ? R.string.delete : R.string.remove_from_list));
        items.add(PopupItem.of(R.string.share));
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        int id = item.getId();
        if (id == R.string.remove_from_list) {
            // Mode 2 also gets the set, so the dialog knows which list to remove from; mode 1 gets
            // only the songs.
            CommonDialog.newInstanceWithData(2, new DialogData().setMusics(musics).setMusicSet(musicSet)).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.delete) {
            CommonDialog.newInstanceWithData(1, new DialogData().setMusics(musics)).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.share) {
            // Expects musics to hold at least one song; a list of exactly one uses the single-song
            // share.
            boolean multiple = musics.size() > 1;
            if (multiple) {
                HighlightUtils.shareMusics(activity, musics);
            } else {
                HighlightUtils.shareMusic(activity, musics.get(0));
            }
        }
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getGravity() {
        // Anchored to the trailing edge, which is right in LTR and left in RTL.
        return (LayoutDirectionUtil.isRtl(activity) ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
    }

    @Override
    protected int[] getOffset(View view) {
        // Moves the popup up by two 48dp rows plus 10px. At density 3 that is 10 + 144 * 2 = 298,
        // so an anchor at screen y 1000 gives y 702.
        int y = 10 + DensityUtil.dpToPx(activity, 48) * 2;
        int[] point = new int[2];
        view.getLocationOnScreen(point);
        point[0] = 0;
        point[1] = point[1] - y;
        return point;
    }
}
