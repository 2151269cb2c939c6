/*
 * Page for the looping player pager that inflates the album layout and exposes its album-art image
 * for long-click handling.
 */
package app.player.page;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.viewpager.LoopViewPager;

public class AlbumPage extends BasePage {

    public AppCompatImageView albumArt;

    public AlbumPage(BaseActivity activity, LoopViewPager container, int layout) {
        super(activity, container, R.layout.layout_play_page_album);
        albumArt = view.findViewById(R.id.musicplay_info_album);
    }

    /**
     * Sets the handler on the album art only; passing null removes it.
     */
    public void setLongClickListener(View.OnLongClickListener listener) {
        albumArt.setOnLongClickListener(listener);
    }

}
