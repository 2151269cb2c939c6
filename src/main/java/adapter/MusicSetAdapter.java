/*
 * Abstract base for showing music sets as selectable rows in ActivityMusicSetEdit. Subclasses
 * supply loadCover and the row span used for section scrolling. selectionMode picks each row's
 * layout: view type 1 uses the list item layout, and 2 uses the grid layout. Tapping a row toggles
 * its set in the caller's selected collection and then calls activity.updateTitle. As a
 * BindingCallback, it builds a state-based checkbox image for views tagged "selectBox2" while the
 * theme is applied at bind time.
 */
package adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;

import app.ui.util.MusicSetUtil;
import app.ui.util.TextDirectionUtil;

import theme.BindingCallback;
import skin.BindingUtils;
import theme.Theme;
import app.theme.ThemeManager;

import app.ui.util.ColorUtils;
import util.ListUtils;
import util.ViewUtils;

import app.ui.util.DrawableUtils;

import java.io.File;
import java.util.Collection;
import java.util.List;

public abstract class MusicSetAdapter extends SectionScrollAdapter<MusicSetAdapter.MusicSetHolder> implements BindingCallback {

    protected final RecyclerView recyclerView;
    protected final ActivityMusicSetEdit activity;
    protected final LayoutInflater inflater;
    /**
     * When true, every row reports view type 2 and gets the grid layout; otherwise rows report
     * type 1.
     */
    public boolean selectionMode;
    protected final List<MusicSet> musicSets;
    /**
     * This is the caller's own collection, not a copy, so the activity sees each row toggle.
     */
    protected final Collection<MusicSet> selected;
    protected boolean isGridMode;

    public MusicSetAdapter(ActivityMusicSetEdit activity, RecyclerView recyclerView,
                           List<MusicSet> musicSets, Collection<MusicSet> selected) {
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.musicSets = musicSets;
        this.selected = selected;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("selectBox2".equals(tag)) {
            // Checkbox image: tinted check for the selected state, layered outline for the normal state.
            if (view instanceof ImageView) {
                Drawable background = activity.getResources().getDrawable(R.drawable.vector_multi_select_unselected_bg);
                Drawable check = activity.getResources().getDrawable(R.drawable.vector_multi_select_unselected);
                // The outline background gets a translucent dark tint, while the check layer above
                // it uses the theme accent color.
                DrawableUtils.setTint(background, ColorStateList.valueOf(0x33000000));
                DrawableUtils.setTint(check, ColorStateList.valueOf(BindingUtils.getColor(theme.getAccentColor())));
                LayerDrawable unselectedDrawable = new LayerDrawable(new Drawable[]{background, check});
                Drawable selectedCheck = activity.getResources().getDrawable(R.drawable.vector_multi_select_selected);
                DrawableUtils.setTint(selectedCheck, ColorStateList.valueOf(theme.getHighlightColor()));
                StateListDrawable stateListDrawable = new StateListDrawable();
                // StateListDrawable takes the first entry whose states match, so the selected
                // entry is added before the normal one.
                stateListDrawable.addState(ColorUtils.STATE_SELECTED, selectedCheck);
                stateListDrawable.addState(ColorUtils.STATE_NORMAL, unselectedDrawable);
                stateListDrawable.setState(ColorUtils.STATE_NORMAL);
                ((ImageView) view).setImageDrawable(stateListDrawable);
            }
            // Returns true for the "selectBox2" tag, even when the view is not an ImageView, and
            // false for every other tag.
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(musicSets);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the slot rather than the set in it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return selectionMode ? 2 : 1;
    }

    protected abstract void loadCover(ImageView imageView, MusicSet item, int position);

    protected MusicSetHolder createHolder(View itemView) {
        return new MusicSetHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MusicSetHolder holder, int position) {
        // The theme is applied on every bind with this adapter as callback, so recycled rows also
        // get the checkbox drawable.
        ThemeManager.getInstance().applyTheme(holder.itemView, this);
        holder.bind(musicSets.get(position), position);
    }

    @NonNull
    @Override
    public MusicSetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 gets the list item layout, and any other type gets the grid layout.
        int layoutRes = viewType == 1 ? R.layout.activity_music_set_edit_item : R.layout.activity_music_set_edit_grid;
        return createHolder(inflater.inflate(layoutRes, parent, false));
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setGridMode(boolean gridMode) {
        this.isGridMode = gridMode;
    }

    public class MusicSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public TextView artistText;
        public ImageView coverView;
        public ImageView checkBox;
        public MusicSet musicSet;
        public TextView countText;

        public MusicSetHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.music_item_checkbox);
            // The checkbox is not clickable, so taps on it reach the row's click listener.
            checkBox.setClickable(false);
            coverView = itemView.findViewById(R.id.music_item_image);
            titleText = itemView.findViewById(R.id.music_item_title);
            artistText = itemView.findViewById(R.id.music_item_artist);
            TextDirectionUtil.applyRtlLayout(titleText, artistText);
            countText = itemView.findViewById(R.id.music_item_count);
            itemView.setOnClickListener(this);
        }

        public void bind(MusicSet musicSet, int position) {
            this.musicSet = musicSet;
            loadCover(musicSet, position);
            // The count is hidden by default and shown only in the id -6 branch; the null checks
            // allow layouts without a count view.
            if (countText != null) ViewUtils.setVisible(countText, false);
            // Sets with id -6 carry a path: the file name is the title and the full path the subtitle.
            if (this.musicSet.getId() == -6) {
                titleText.setText(new File(this.musicSet.getName()).getName());
                artistText.setText(this.musicSet.getName());
                if (countText != null) {
                    countText.setText(MusicSetUtil.trackCountText(this.musicSet.getMusicCount()));
                    countText.setVisibility(View.VISIBLE);
                }
            } else {
                titleText.setText(this.musicSet.getName());
                artistText.setText(MusicSetUtil.describeSet(this.musicSet));
            }
            // Sets with id -5 are ellipsized in the middle, keeping both ends of the subtitle; all
            // other sets are cut at the end.
            artistText.setEllipsize(musicSet.getId() == -5 ? TextUtils.TruncateAt.MIDDLE : TextUtils.TruncateAt.END);
            // The checkbox state is recomputed from selected on every bind, so a recycled row
            // never shows another set's check.
            checkBox.setSelected(MusicSetAdapter.this.selected.contains(this.musicSet));
        }

        public void loadCover(MusicSet musicSet, int position) {
            MusicSetAdapter.this.loadCover(coverView, musicSet, position);
        }

        @Override
        public void onClick(View v) {
            checkBox.setSelected(!checkBox.isSelected());
            if (checkBox.isSelected()) {
                MusicSetAdapter.this.selected.add(musicSet);
            } else {
                MusicSetAdapter.this.selected.remove(musicSet);
            }
            // The activity's title is updated after each toggle.
            activity.updateTitle();
        }
    }
}
