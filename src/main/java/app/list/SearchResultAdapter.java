/*
 * Shows search results as collapsible sections, each a header followed by its matching items, on
 * top of SectionedAdapter's flat position mapping. sections holds every section passed in. filter
 * stores the keyword, refilters each section and keeps only those with matches in visibleSections,
 * which all counts and binds read. Header taps flip a section's expanded flag and report the
 * inserted or removed item range. Item rows highlight the keyword, load artwork and show play
 * state, and their clicks go to the single OnItemClickListener.
 */
package app.list;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.ArtworkDefaults;
import app.image.CoverLoader;
import app.playback.AudioController;
import app.playback.MusicUtils;
import app.theme.ThemeManager;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.SelectBox;

import util.ListUtils;
import util.PathUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends SectionedAdapter<RecyclerView.ViewHolder> {
    /**
     * Sections that had at least one match at the last filter, in their original order. Section
     * indexes used by the base class refer to this list.
     */
    private final List<Section> visibleSections;
    private LayoutInflater inflater;
    private String keyword;
    private List<Section> sections;
    private OnItemClickListener listener;

    public SearchResultAdapter(Activity activity) {
        inflater = activity.getLayoutInflater();
        visibleSections = new ArrayList<>();
    }

    /**
     * The position cache is cleared before notifying, so RecyclerView's follow-up queries see the
     * new counts. Items sit right after their section's header. With an expanded first section of
     * 3 items, the second header is at flat position 4, so expanding a second section of 2 items
     * inserts positions 5 and 6.
     */
    private void setSectionExpanded(int position, boolean expanded) {
        clearCache();
        Section section = visibleSections.get(position);
        int itemCount = section.getFilteredCount();
        if (itemCount > 0) {
            int flatPosition = getFlatPosition(position) + 1;
            if (expanded) {
                notifyItemRangeInserted(flatPosition, itemCount);
            } else {
                notifyItemRangeRemoved(flatPosition, itemCount);
            }
        }
    }

    @Override
    public int getSectionItemCount(int section) {
        // A collapsed section contributes only its header, and sections start collapsed because
        // Section's expanded flag defaults to false.
        return visibleSections.get(section).isExpanded() ? visibleSections.get(section).getFilteredCount() : 0;
    }

    @Override
    public int getSectionCount() {
        return ListUtils.size(visibleSections);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int section, int item, List<Object> payloads) {
        ThemeManager.getInstance().applyTheme(holder.itemView);
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        Section sec = visibleSections.get(section);
        // A non-empty payload means a partial update, so only the play-state views are refreshed
        // and the cover is not reloaded. The base class's two-argument bind passes null here.
        if (ListUtils.size(payloads) > 0) {
            itemHolder.updatePlayState();
        } else {
            itemHolder.bind(sec, sec.getFilteredItem(item), section, item);
        }
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int section, List<Object> payloads) {
        ThemeManager.getInstance().applyTheme(holder.itemView);
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        // Headers ignore partial updates entirely.
        if (ListUtils.size(payloads) > 0) {
            return;
        }
        headerHolder.bind(visibleSections.get(section), section);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new ItemViewHolder(inflater.inflate(R.layout.activity_search_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(R.layout.fragment_search_header_item, parent, false));
    }

    public List<Section> getSections() {
        return sections;
    }

    /**
     * Colours the first occurrence of the keyword in the lowercased text with the theme's accent
     * colour. For "Hello World" and keyword "wor", the span covers indexes 6 to 9, which is "Wor".
     * The keyword is not lowercased here, so a keyword with uppercase letters finds nothing and
     * the text is returned plain.
     */
    public CharSequence highlightKeyword(String text) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(keyword)) {
            String lowerText = text.toLowerCase();
            int index = lowerText.indexOf(keyword);
            if (index == -1) {
                return text;
            }
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            spannable.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().getTheme().getAccentColor()), index, keyword.length() + index, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            return spannable;
        }
        return text;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
        // Refilters with the current keyword, so newly supplied sections show results for the same
        // query.
        filter(keyword);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty keyword shows every section that has items. The visible list is rebuilt from
     * scratch and refresh calls notifyDataSetChanged, so no per-item animations run. Expanded
     * state survives because it lives on the Section objects.
     */
    public void filter(String keyword) {
        this.keyword = keyword;
        visibleSections.clear();
        if (this.sections != null) {
            for (Section section : this.sections) {
                section.filter(this.keyword);
                if (section.getFilteredCount() > 0) {
                    visibleSections.add(section);
                }
            }
        }
        refresh();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ListItem item);
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder implements SelectBox.OnSelectChangedListener {
        private Section section;
        private TextView title;
        private SelectBox selectBox;
        private int position;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            selectBox = itemView.findViewById(R.id.music_item_expanded);
            title = itemView.findViewById(R.id.music_item_title);
            selectBox.setOnSelectChangedListener(this);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectBox.onClick(selectBox);
                }
            });
        }

        public void bind(Section section, int position) {
            this.section = section;
            this.position = position;
            boolean hasItems = section.getFilteredCount() > 0;
            // A section without filtered items always shows as collapsed with its box disabled,
            // whatever its stored expanded flag.
            boolean expanded = hasItems && section.isExpanded();
            selectBox.setSelected(expanded);
            // getType returns an int, so TextView resolves it as a string resource id rather than
            // printing the number.
            title.setText(section.getType());
            selectBox.setEnabled(hasItems);
        }

        @Override
        public void onSelectionChanged(SelectBox view, boolean clicked, boolean selected) {
            // Only clicks are handled, and selected is used as the new expanded state. position is
            // the section index captured at the last bind.
            if (clicked) {
                section.setExpanded(selected);
                setSectionExpanded(position, section.isExpanded());
            }
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ListItem item;
        private ImageView image;
        private TextView title;
        private TextView extra;
        private TextView duration;
        private ImageView menu;
        private PlayStateView playState;
        private Section section;
        private int itemIndex;
        private int sectionIndex;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.music_item_image);
            title = itemView.findViewById(R.id.music_item_title);
            extra = itemView.findViewById(R.id.music_item_extra);
            duration = itemView.findViewById(R.id.music_item_duration);
            menu = itemView.findViewById(R.id.music_item_menu);
            playState = itemView.findViewById(R.id.music_item_state);
            playState.setVisibility(View.GONE);
            // The row and the menu share this listener, and the clicked view is passed on so the
            // receiver can tell them apart.
            itemView.setOnClickListener(this);
            menu.setOnClickListener(this);
        }

        public void bind(Section section, ListItem item, int sectionIndex, int itemIndex) {
            this.sectionIndex = sectionIndex;
            this.itemIndex = itemIndex;
            this.section = section;
            this.item = item;
            title.setText(SearchResultAdapter.this.highlightKeyword(item.getName()));
            extra.setText(SearchResultAdapter.this.highlightKeyword(item.getDescription()));
            // Non-music items are cast to SetSearchItem, so every ListItem whose isMusic is false
            // must be one. A set with id -6 gets default artwork chosen from the file-name part of
            // its name, and other sets load their own cover.
            if (this.item.isMusic()) {
                Music music = ((MusicItem) this.item).getMusic();
                CoverLoader.loadMusic(image, music, 8);
            } else {
                MusicSet musicSet = ((SetSearchItem) this.item).getMusicSet();
                if (musicSet.getId() == -6) {
                    CoverLoader.loadMusicSet(image, musicSet, ArtworkDefaults.getDefault(PathUtils.getFileName(musicSet.getName())));
                } else {
                    CoverLoader.loadMusicSetCover(image, musicSet, 8);
                }
            }
            updatePlayState();
        }

        public void updatePlayState() {
            if (item.isMusic()) {
                Music music = ((MusicItem) item).getMusic();
                // The current track shows the play-state view in place of the duration. Other
                // tracks show their formatted duration, and sets show neither.
                boolean isCurrent = music.equals(AudioController.getInstance().getCurrentMusic());
                if (isCurrent) {
                    playState.setVisibility(View.VISIBLE);
                } else {
                    playState.setVisibility(View.GONE);
                    duration.setVisibility(View.VISIBLE);
                    duration.setText(MusicUtils.formatDuration(music.getDuration()));
                    return;
                }
            } else {
                playState.setVisibility(View.GONE);
            }
            duration.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            if (SearchResultAdapter.this.listener != null) {
                SearchResultAdapter.this.listener.onItemClick(view, item);
            }
        }
    }
}
