/*
 * Bottom sheet that shows a title block and a vertical list of menu items, built on
 * ColorThemedDialog's sheet styling. createContentView reads arguments, inflates the layout, caps
 * the title width, hands the title views to a hook and fills the list from createItems. Each row
 * is themed when its holder is created, and its background is rebuilt on every bind so selection
 * state is correct on recycled rows. Clicking a row passes its item to onItemSelected.
 */
package dialog;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import util.DrawableUtil;
import util.ListUtils;
import util.ScreenUtils;
import util.ViewUtils;

import java.util.List;

import theme.Theme;
import app.theme.ThemeManager;

public abstract class VerticalDialog extends ColorThemedDialog {

    protected TextView titleView;
    protected TextView subTitleView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Parsed before anything is inflated so readArguments can prepare fields that the title
        // hook and createItems use.
        Bundle bundle = getArguments();
        if (null != bundle) {
            readArguments(bundle);
        }
        View contentView = inflater.inflate(R.layout.dialog_base_bottom_menu_vertical, null);
        View title = contentView.findViewById(R.id.bottom_menu_title_parent);
        titleView = (TextView) title.findViewById(R.id.bottom_menu_title);
        // The width is capped before the hook runs, so subclasses that set the text find the limit
        // already applied.
        titleView.setMaxWidth(calculateMaxWidth(context.getResources().getConfiguration()));
        subTitleView = (TextView) title.findViewById(R.id.bottom_menu_sub_title);
        ImageView first = (ImageView) title.findViewById(R.id.bottom_menu_title_image);
        ImageView second = (ImageView) title.findViewById(R.id.bottom_menu_title_icon);
        // first is the title image and second the title icon, passed in that order around the two
        // text views.
        onTitleViewsCreated(title, first, titleView, subTitleView, second);
        List<VerticalMenuItem> items = createItems();
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.bottom_menu_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new VerticalAdapter(inflater, items));
        return contentView;
    }

    /**
     * Takes 68 percent of the screen height in landscape and of the width otherwise, truncated; a
     * 720-pixel width gives 489.
     */
    protected int calculateMaxWidth(Configuration configuration) {
        return (int) ((configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? ScreenUtils.getScreenHeight(context) : ScreenUtils.getScreenWidth(context)) * 0.68f);
    }

    protected void onTitleViewsCreated(View container, ImageView first, TextView title, TextView subTitle, ImageView second) {

    }

    protected abstract void onItemSelected(VerticalMenuItem item);

    protected abstract List<VerticalMenuItem> createItems();

    public void readArguments(Bundle bundle) {

    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getCurrentTheme().getSheetBackground();
    }

    public static class VerticalMenuItem {
        private int icon;
        private int title;
        /**
         * Set only through createSelected or createCheckable; plain create leaves it false.
         */
        private boolean selected;

        protected VerticalMenuItem() {
        }

        public static VerticalMenuItem create(int title, int icon) {
            VerticalMenuItem item = new VerticalMenuItem();
            item.icon = icon;
            item.title = title;
            return item;
        }

        public static VerticalMenuItem createSelected(int title, int icon, boolean selected) {
            VerticalMenuItem item = new VerticalMenuItem();
            item.icon = icon;
            item.title = title;
            item.selected = selected;
            return item;
        }

        /**
         * Checked and selected share one flag, so this is createSelected under another name.
         */
        public static VerticalMenuItem createCheckable(int title, int icon, boolean checked) {
            return createSelected(title, icon, checked);
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Returns the same title value as getTitle.
         */
        public int getTitleId() {
            return title;
        }

        public int getTitle() {
            return title;
        }
    }

    private class VerticalItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private VerticalMenuItem item;
        private ImageView icon;
        private TextView title;
        private View rootView;

        public VerticalItemViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.icon = (ImageView) itemView.findViewById(R.id.menu_item_image);
            this.title = (TextView) itemView.findViewById(R.id.menu_item_text);
            itemView.setOnClickListener(this);
            // Theme tags are applied once when the holder is created; bind adds only per-item
            // state.
            ThemeManager.getInstance().applyTheme(itemView, VerticalDialog.this);
        }

        public void bind(VerticalMenuItem item) {
            this.item = item;
            // Selected rows show their icon and set the selected state; others hide the icon with
            // INVISIBLE, which keeps its layout space.
            if (item.isSelected()) {
                this.icon.setVisibility(View.VISIBLE);
                this.icon.setImageResource(item.icon);
                this.rootView.setSelected(true);
            } else {
                this.icon.setVisibility(View.INVISIBLE);
                this.rootView.setSelected(false);
            }
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            // Rebuilt on each bind because a recycled holder may move between selected and
            // unselected items; selected rows rest at white with alpha 0x1A (26 of 255, about 10
            // percent), others at 0, and both show the sheet pressed colour when pressed.
            ViewUtils.setBackground(rootView, DrawableUtil.createSelector(rootView.isSelected() ? 0x1AFFFFFF : 0, theme.getSheetPressedColor()));
            this.title.setText(item.title);
        }

        @Override
        public void onClick(View v) {
            onItemSelected(item);
        }
    }

    private class VerticalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<VerticalMenuItem> items;
        private LayoutInflater inflater;

        public VerticalAdapter(LayoutInflater inflater, List<VerticalMenuItem> items) {
            this.inflater = inflater;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VerticalItemViewHolder(inflater.inflate(R.layout.dialog_base_bottom_menu_item_vertical, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((VerticalItemViewHolder) holder).bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(items);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // dialogItem is handled here without ColorThemedDialog's clickable-selector branch, so
        // clickable views with this tag get no pressed selector; every other tag falls through to
        // the superclass.
        if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSheetTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getSheetTextColor()));
            }
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null before createContentView runs; once set, its width cap follows the new orientation.
        if (null != titleView) {
            titleView.setMaxWidth(calculateMaxWidth(newConfig));
        }
    }

}
