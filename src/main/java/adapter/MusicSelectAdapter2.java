/*
 * An adapter for picking songs, which narrows its list by a keyword and highlights that keyword in
 * titles and artists. It tracks two groups. `selected` holds a fixed set of songs, filled through
 * replaceSelected; these rows show as checked but dimmed and disabled. The inherited `selectedSet`
 * holds the user's own picks. isAllSelected and selectAll combine the two groups so that fixed
 * songs count as done without ever entering the user's picks.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import audio.mediaplayer.ipod.musicplayer.R;

import app.image.CoverLoader;
import app.playback.MusicUtils;
import app.ui.util.HighlightUtils;
import app.ui.util.TextDirectionUtil;
import com.prisario.music.entity.Music;
import skin.BindingUtils;
import theme.Theme;
import app.theme.ThemeManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MusicSelectAdapter2 extends SelectableListAdapter<Music, MusicSelectAdapter2.MusicSelectViewHolder> {
    /**
     * Holds only the fixed songs. isSelected checks this set alone, not the user's picks.
     */
    private final Set<Music> selected;

    public static class MusicSelectViewHolder extends BaseListAdapter.BaseViewHolder<Music> {
        private final ImageView imageView;
        private final ImageView menuView;
        private final TextView titleView;
        private final TextView artistView;
        private final TextView durationView;

        public MusicSelectViewHolder(BaseListAdapter<Music, ? extends BaseListAdapter.BaseViewHolder<Music>> baseListAdapter, View rootView) {
            super(baseListAdapter, rootView);
            imageView = rootView.findViewById(R.id.music_item_image);
            menuView = rootView.findViewById(R.id.music_item_menu);
            // The menu icon serves as the check box. It is made non-clickable so that taps reach
            // the row itself.
            menuView.setClickable(false);
            titleView = rootView.findViewById(R.id.music_item_title);
            artistView = rootView.findViewById(R.id.music_item_artist);
            durationView = rootView.findViewById(R.id.music_item_duration);
            TextDirectionUtil.applyRtlLayout(titleView, artistView);
            // The theme callback tints only views tagged "selectBox", and only when they are
            // ImageViews. It returns true for that tag and false for every other tag.
            ThemeManager.getInstance().applyTheme(rootView, (theme, tag, view) -> {
                if ("selectBox".equals(tag)) {
                    if (view instanceof ImageView) {
                        ImageViewCompat.setImageTintList((ImageView) view, BindingUtils.getColorStateList(theme));
                    }
                    return true;
                }
                return false;
            });
        }

        @Override
        public void onStateChanged() {
            final MusicSelectAdapter2 adapter = (MusicSelectAdapter2) getAdapter();
            // A fixed song disables its row and shows a checked box at 0.2 alpha. Any other song
            // re-enables the row and shows the box checked only if the user picked it.
            if (adapter.isSelected(item)) {
                itemView.setEnabled(false);
                menuView.setSelected(true);
                menuView.setAlpha(0.2f);
            } else {
                itemView.setEnabled(true);
                menuView.setAlpha(1f);
                menuView.setSelected(adapter.getSelectedItems().contains(item));
            }
        }

        @Override
        public void onBindItem(Music music) {
            final Theme theme = ThemeManager.getInstance().getTheme();
            CoverLoader.showMusicCover(imageView, music, 1);
            final MusicSelectAdapter2 adapter = (MusicSelectAdapter2) getAdapter();
            // The adapter's current keyword is highlighted in the title and the artist, using the
            // theme's highlight colour.
            titleView.setText(HighlightUtils.highlight(music.getTitle(), adapter.getKeyword(), theme.getHighlightColor()));
            artistView.setText(HighlightUtils.highlight(music.getArtist(), adapter.getKeyword(), theme.getHighlightColor()));
            durationView.setVisibility(View.VISIBLE);
            durationView.setText(MusicUtils.formatDuration(music.getDuration()));
        }
    }

    public MusicSelectAdapter2(LayoutInflater inflater) {
        super(inflater);
        this.selected = new HashSet<>();
    }

    @Override
    protected void onDataChanged() {
        // The base class handles the data change first, and then refresh redraws the rows.
        super.onDataChanged();
        refresh();
    }

    public boolean isSelected(Music music) {
        return this.selected.contains(music);
    }

    @Override
    public boolean matches(Music music, String lowerKeyword) {
        // The keyword is compared against lower-cased fields, so it must already be lower case. A
        // null title or artist never matches. For example, "beat" matches the title "Beat It".
        return (music.getTitle() != null && music.getTitle().toLowerCase().contains(lowerKeyword)) || (music.getArtist() != null && music.getArtist().toLowerCase().contains(lowerKeyword));
    }

    public boolean isAllSelected() {
        // With no user picks this returns false, even when every listed song is fixed.
        if (this.selectedSet.isEmpty() || this.items == null || this.items.isEmpty()) {
            return false;
        }
        // Each listed song must be either fixed or picked. With songs A, B and C, where A is fixed
        // and B and C are picked, the result is true.
        for (Music music : this.items) {
            if (!isSelected(music) && !selectedSet.contains(music)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public MusicSelectViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MusicSelectViewHolder(this, this.inflater.inflate(R.layout.activity_music_select_item, viewGroup, false));
    }

    public void replaceSelected(List<Music> list) {
        // This does not call refresh, so rows on screen keep their old state until the next
        // refresh or data change.
        this.selected.clear();
        this.selected.addAll(list);
    }

    public void selectAll(boolean checked) {
        List<Music> list = this.items;
        if (list != null) {
            if (checked) {
                // Songs from the fixed set are never checked
                this.selectedSet.addAll(list);
                this.selectedSet.removeAll(this.selected);
            } else {
                // Unchecking removes only the songs currently in items. Picks that are not in that
                // list stay in the set.
                this.selectedSet.removeAll(new HashSet<>(this.items));
            }
        }
        // refresh runs even when items is null.
        refresh();
    }
}
