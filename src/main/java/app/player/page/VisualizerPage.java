/*
 * Player pager page that inflates the visualizer layout and exposes its VisualizerView as a public
 * field, so callers reach the view directly.
 */
package app.player.page;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.visualizer.VisualizerView;
import com.prisario.music.view.viewpager.LoopViewPager;

public class VisualizerPage extends BasePage {
    private BaseActivity activity;

    public VisualizerView visualizerView;
    public VisualizerPage(BaseActivity activity, LoopViewPager container) {
        super(activity, container, R.layout.layout_play_page_visualizer);
        this.activity = activity;
        visualizerView = view.findViewById(R.id.music_play_visualizer);
    }
}
