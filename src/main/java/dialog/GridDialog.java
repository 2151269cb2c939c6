/*
 * Fills the bottom recycler dialog with a grid of icon-and-label items and a title row.
 * onBindRecyclerView calls createItems once, picks a column count from the item count, and hands
 * the list to an adapter whose holders are themed through this dialog's applyTheme when they are
 * created. The title width is capped from the screen size and recomputed on each configuration
 * change. A click on a cell passes that cell's bound item to onItemSelected.
 */
package dialog;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import util.DrawableUtil;
import util.ListUtils;
import util.ScreenUtils;
import util.ViewUtils;

import java.util.List;

import theme.Theme;
import app.theme.ThemeManager;

public abstract class GridDialog extends BottomRecyclerDialog {

    protected TextView titleView;

    @Override
    protected void onBindRecyclerView(LayoutInflater inflater, RecyclerView recyclerView) {
        List<MenuItem2> items = createItems();
        int size = ListUtils.getSize(items);
        // Four columns for exactly 4 items or more than 6, otherwise three: 4 items fill one row,
        // 5 become 3 plus 2, 6 become two rows of 3, 7 become 4 plus 3, and 0 gives 3.
        int columnCount = size == 4 || size > 6 ? 4 : 3;
        recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
        recyclerView.setAdapter(new GridAdapter(inflater, items));
    }

    @Override
    protected void onCreateTitleView(LayoutInflater inflater, LinearLayout titleContainer) {
        super.onCreateTitleView(inflater, titleContainer);
        // Inflated with attach set to true, so the title views are looked up on the container
        // itself.
        inflater.inflate(R.layout.dialog_base_bottom_grid_title, titleContainer, true);
        titleView = (TextView) titleContainer.findViewById(R.id.bottom_menu_title);
        titleView.setMaxWidth(calculateMaxWidth(context.getResources().getConfiguration()));
        ImageView iconView = (ImageView) titleContainer.findViewById(R.id.bottom_menu_title_icon);
        onTitleViewCreated(titleContainer, titleView, iconView);
    }

    protected int calculateMaxWidth(Configuration configuration) {
        // Takes 68 percent of the screen height in landscape and of the screen width otherwise,
        // truncated by the int cast; a width of 1080 pixels gives 734.
        return (int) ((configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? ScreenUtils.getScreenHeight(context) : ScreenUtils.getScreenWidth(context)) * 0.68f);
    }

    /**
     * Hook for subclasses to fill the title text and icon; it runs after the max width is set.
     */
    protected void onTitleViewCreated(View titleContainer, TextView title, ImageView imageView) {

    }

    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<MenuItem2> items;
        private final LayoutInflater inflater;


        public GridAdapter(LayoutInflater inflater, List<MenuItem2> items) {
            this.inflater = inflater;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every cell uses one layout, so viewType is ignored.
            return new GridItemViewHolder(inflater.inflate(R.layout.dialog_base_bottom_grid_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((GridItemViewHolder) holder).bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(items);
        }
    }

    private class GridItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView title;
        private final ImageView icon;
        private MenuItem2 item;

        public GridItemViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.menu_item_image);
            this.title = (TextView) itemView.findViewById(R.id.menu_item_text);
            itemView.setOnClickListener(this);
            // The theme is applied once per holder at creation, not on each bind, since bind only
            // changes the image and text.
            ThemeManager.getInstance().applyTheme(itemView, GridDialog.this);
        }

        public void bind(MenuItem2 item) {
            // The bound item is kept so onClick reports whichever item this recycled holder
            // currently shows.
            this.item = item;
            this.icon.setImageResource(item.getIcon());
            this.title.setText(item.getTitle());
        }

        @Override
        public void onClick(View v) {
            onItemSelected(item);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSheetTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getSheetTextColor()));
            }
            return true;
        } else if ("dialogItemBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtil.createSelector(0, theme.getSheetPressedColor()));
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // titleView is null until the title hook has run, so early configuration changes reach
        // only the superclass.
        if (null != titleView) {
            titleView.setMaxWidth(calculateMaxWidth(newConfig));
        }
    }

}
