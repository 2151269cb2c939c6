/*
 * Popup for one or more selected music sets. Rename is offered only when exactly one set is
 * selected, and share is always offered. Share collects the songs of every set on
 * BackgroundExecutor through MusicUtils.getMusicsFromSets. An empty result shows a toast;
 * otherwise the share is started on the main thread, with the single-song call for one song and
 * the list call for more. The popup's vertical offset follows the number of items.
 */
package menu;

import android.view.Gravity;
import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.MusicUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import executor.BackgroundExecutor;
import popup.BasePopupMenu;
import popup.PopupItem;
import util.DensityUtil;
import util.LayoutDirectionUtil;
import util.ToastUtils;
import app.ui.util.HighlightUtils;
import dialog2.AddToPlaylistDialog;

import java.util.ArrayList;
import java.util.List;

public class MusicSetsShareMenu extends BasePopupMenu<BaseActivity> {

    private List<MusicSet> musicSets;

    public MusicSetsShareMenu(BaseActivity activity, List<MusicSet> musicSets) {
        super(activity, false);
        this.musicSets = musicSets;
        init();
    }

    @Override
    protected List<PopupItem> createItems() {
        List<PopupItem> items = new ArrayList<>();
        if (musicSets.size() == 1) {
            items.add(PopupItem.of(R.string.rename));
        }
        items.add(PopupItem.of(R.string.share));
        return items;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        int id = item.getId();
        if (id == R.string.rename) {
            // Rename works on the first set, which is the only one whenever the item is shown.
            if (!musicSets.isEmpty())
                AddToPlaylistDialog.newInstanceForSet(musicSets.get(0), 1).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.share) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    List<Music> musics = MusicUtils.getMusicsFromSets(musicSets, true);
                    // An empty result shows select_musics_empty and shares nothing.
                    if (musics.isEmpty()) {
                        ToastUtils.showToast(activity, R.string.select_musics_empty);
                        return;
                    }
                    // Only the share call is moved to the main thread; collecting the songs stays
                    // on the executor.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean multiple = musics.size() > 1;
                            if (multiple) {
                                HighlightUtils.shareMusics(activity, musics);
                            } else {
                                HighlightUtils.shareMusic(activity, musics.get(0));
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getGravity() {
        return (LayoutDirectionUtil.isRtl(activity) ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
    }

    @Override
    protected int[] getOffset(View view) {
        // One 48dp row per item, plus 10px. At density 2, one set gives 10 + 96 * 2 = 202 and
        // several sets give 106.
        int y = 10 + DensityUtil.dpToPx(activity, 48) * (musicSets.size() == 1 ? 2 : 1);
        int[] point = new int[2];
        view.getLocationOnScreen(point);
        point[0] = 0;
        point[1] = point[1] - y;
        return point;
    }
}
