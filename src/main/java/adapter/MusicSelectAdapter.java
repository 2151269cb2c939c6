/*
 * Lists music sets for picking, filtered by whether the set name contains the keyword, with the
 * matched text highlighted in the theme's primary color. Keyword filtering comes from
 * FilterableListAdapter and click routing from BaseListAdapter. Rows have no state to redraw, so
 * state refreshes change nothing on screen.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.image.CoverLoader;
import theme.Theme;
import app.theme.ThemeManager;
import app.ui.util.HighlightUtils;
import app.ui.util.MusicSetUtil;
import app.ui.util.TextDirectionUtil;
import com.prisario.music.entity.MusicSet;
import util.PathUtils;

public class MusicSelectAdapter extends FilterableListAdapter<MusicSet, MusicSelectAdapter.MusicSelectHolder> {

    public MusicSelectAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share view type 2, so any holder can be recycled for any row.
        return 2;
    }

    @Override
    public boolean matches(MusicSet musicSet, String lowerKeyword) {
        // Only the name is lowercased, and a set with no name never matches. Example: the name
        // "Rock Hits" with the keyword "rock" matches, because "rock hits" contains it.
        return musicSet.getName() != null && musicSet.getName().toLowerCase().contains(lowerKeyword);
    }

    @Override
    public MusicSelectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicSelectHolder(this, inflater.inflate(R.layout.activity_music_select_item, parent, false));
    }

    public static class MusicSelectHolder extends BaseListAdapter.BaseViewHolder<MusicSet> {

        private final ImageView image;
        private final ImageView menu;
        private final TextView title;
        private final TextView artist;

        public MusicSelectHolder(BaseListAdapter<MusicSet, ? extends BaseViewHolder<MusicSet>> adapter, final View itemView) {
            super(adapter, itemView);
            image = itemView.findViewById(R.id.music_item_image);
            menu = itemView.findViewById(R.id.music_item_menu);
            // The menu is made unclickable and then hidden, so a tap on the row reaches the item
            // view's click handler.
            menu.setClickable(false);
            title = itemView.findViewById(R.id.music_item_title);
            artist = itemView.findViewById(R.id.music_item_artist);
            TextDirectionUtil.applyRtlLayout(title, artist);
            itemView.findViewById(R.id.music_item_duration).setVisibility(View.GONE);
            menu.setVisibility(View.GONE);
            // The theme is applied once, when the holder is built; onBindItem reads the theme
            // again only for the highlight color.
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onBindItem(MusicSet musicSet) {
            Theme theme = ThemeManager.getInstance().getTheme();
            CoverLoader.load(image, musicSet, 1);
            // The cast holds because onCreateViewHolder builds this holder with this adapter.
            MusicSelectAdapter adapter = getAdapter();
            // For sets with id -6 the title is the parent path of the name and the second line is
            // the full name, both highlighted. Other sets show the name above the description from
            // MusicSetUtil.
            if (musicSet.getId() == -6) {
                title.setText(HighlightUtils.highlight(PathUtils.getParentPath(musicSet.getName()), adapter.getKeyword(), theme.getPrimaryColor()));
                artist.setText(HighlightUtils.highlight(musicSet.getName(), adapter.getKeyword(), theme.getPrimaryColor()));
            } else {
                title.setText(HighlightUtils.highlight(musicSet.getName(), adapter.getKeyword(), theme.getPrimaryColor()));
                artist.setText(MusicSetUtil.describeSet(musicSet));
            }
        }

        @Override
        public void onStateChanged() {

        }
    }

}
