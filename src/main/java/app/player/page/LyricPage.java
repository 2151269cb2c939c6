/*
 * Lyric page of the player pager: inflates the lyric layout and keeps its lyric view and its
 * setting and search buttons for callers.
 */
package app.player.page;

import android.view.View;
import android.widget.ImageView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.viewpager.LoopViewPager;

public class LyricPage extends BasePage {

    public LyricView lyricView;
    public ImageView settingButton, searchButton;

    public LyricPage(BaseActivity activity, LoopViewPager container) {
        super(activity, container, R.layout.layout_play_page_lyric);
        lyricView = view.findViewById(R.id.music_play_lrc);
        settingButton = view.findViewById(R.id.lyric_setting_image);
        searchButton = view.findViewById(R.id.lyric_search_image);
    }

    /**
     * Both buttons share one listener, so the listener must tell them apart by the clicked view,
     * for example by comparing it with settingButton or searchButton.
     */
    public void setClickListeners(View.OnClickListener listener) {
        settingButton.setOnClickListener(listener);
        searchButton.setOnClickListener(listener);
    }
}
