/*
 * Builds a single-choice list dialog from a ListConfig. The config creates the dialog through
 * createDialog, and createContentView turns it into a ListView with no dividers whose rows come
 * from ItemAdapter. The adapter reads the items, colours, check icon and row background from that
 * same config each time a row is drawn, so the list, the adapter and the click listener all share
 * one config for the dialog's life. A tap is only passed on to the config's item listener; nothing
 * here closes the dialog.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.List;
import java.util.Objects;

import audio.mediaplayer.ipod.musicplayer.R;
import util.DensityUtil;

/**
 * List dialog: a card whose content is a single-choice list. The row at selectedIndex shows
 * checked; a tap reports the row's position to the item listener, which closes the dialog itself.
 */
public class ListDialogBuilder extends DialogBuilder {

    public ListDialogBuilder(Context context, ListConfig config) {
        super(context, config);
    }

    public static void show(Activity activity, ListConfig config) {
        DialogBuilder.show(activity, config);
    }

    @Override
    protected View createContentView(Context context, CardConfig cardConfig) {
        // The cast holds when the dialog came from ListConfig.createDialog, which passes its own
        // config; any other CardConfig here would throw ClassCastException.
        final ListConfig config = (ListConfig) cardConfig;
        ListView listView = new ListView(context);
        listView.setDivider(null);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ItemAdapter(config));
        // The row is checked and scrolled to only when selectedIndex is inside the list. The
        // default -1, a null list, or an index past the end leaves every row unchecked; for
        // example, selectedIndex 3 with 2 items is skipped.
        if (config.selectedIndex >= 0 && config.items != null && config.selectedIndex < config.items.size()) {
            listView.setItemChecked(config.selectedIndex, true);
            // Brings the checked row into view when the list is longer than the dialog.
            listView.setSelection(config.selectedIndex);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (config.onItemClickListener != null) {
                    config.onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        return listView;
    }

    private static class ItemAdapter extends BaseAdapter {
        private final ListConfig config;

        ItemAdapter(ListConfig config) {
            this.config = config;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list asks the adapter for no rows and getItem
            // and getView are not reached.
            return config.items == null ? 0 : config.items.size();
        }

        @Override
        public Object getItem(int position) {
            return config.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a recycled row this adapter made earlier, so the cast holds and the
            // styling below runs once per row view; on reuse only the text changes.
            CheckedTextView view = (CheckedTextView) convertView;
            if (view == null) {
                Context context = parent.getContext();
                view = new CheckedTextView(context);
                int padding = DensityUtil.dp(context, 24);
                view.setPadding(padding, 0, padding, 0);
                view.setMinHeight(DensityUtil.dp(context, 48));
                view.setGravity(Gravity.CENTER_VERTICAL);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                view.setTextColor(config.itemTextColor);
                view.setCheckMarkDrawable(config.checkIcon);
                Drawable background = config.itemBackground;
                // Each row gets its own mutated copy from the constant state, so a pressed or
                // checked state on one row does not show on other rows that share the config's
                // drawable. A drawable without a constant state is left off rather than shared.
                if (background != null && background.getConstantState() != null) {
                    view.setBackground(background.getConstantState().newDrawable().mutate());
                }
            }
            view.setText(config.items.get(position));
            return view;
        }
    }

    /** Settings of a list dialog; selectedIndex -1 checks no row. */
    public static class ListConfig extends DialogBuilder.CardConfig {
        public List<String> items;
        public int itemTextColor = 0xDE000000;
        public Drawable itemBackground;
        public int selectedIndex = -1;
        public int checkIcon = R.drawable.vector_single_check_selector;
        public AdapterView.OnItemClickListener onItemClickListener;

        public static ListConfig create(Context context, List<String> items) {
            ListConfig config = init(new ListConfig(), context);
            config.items = items;
            return config;
        }

        @Override
        protected DialogManager createDialog(Activity activity) {
            return new ListDialogBuilder(activity, this);
        }

        @Override
        public int hashCode() {
            // Adds the items and the selected row to the parent hash, so configs that differ only
            // in list content or selection hash apart. List.hashCode is based on content, so equal
            // lists in different instances hash alike.
            return 31 * super.hashCode() + Objects.hash(items, selectedIndex);
        }
    }
}
