/*
 * Edits the main screen's tab list, where each row has a tab name, an enable switch and a drag
 * handle. The adapter holds the working list. After recreation that list comes from the state
 * saved under "DialogTabManagerItems", otherwise from MainTabHelper.loadTabList. Row holders
 * change the list in place: the switch sets item.enabled and drags swap entries through
 * onItemMove. OK passes the list to saveTabs.
 */
package dialog2;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.fragment.MainFragment;
import app.ui2.MainTabHelper;

import app.playback.AudioController;

import com.prisario.music.activity.MainActivity;

import util.DrawableUtil;
import drag.DragSortHelper;
import drag.ItemMoveListener;
import drag.PressableItem;

import dialog.MusicListener;
import dialog.ThemedBaseDialog;

import app.theme.ThemeManager;

import util.DensityUtil;
import util.ListUtils;
import util.PendingIntentFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TabManagerDialog extends ThemedBaseDialog implements View.OnClickListener {
    private TabManagerAdapter adapter;
    private ItemTouchHelper itemTouchHelper;

    public static TabManagerDialog newInstance() {
        return new TabManagerDialog();
    }

    /**
     * Compares against a fresh load, so an unchanged order and enable state skips both the save
     * and the fragment rebuild.
     */
    private void saveTabs() {
        List<MainTabHelper.TabItem> editedList = adapter.items;
        if (!ListUtils.isSameList(editedList, MainTabHelper.loadTabList())) {
            MainTabHelper.saveTabList(editedList);
            // Iterates a copy of the listener list, so changes made to it while showFragment runs
            // do not disturb the loop. Each MainActivity listener is given a new MainFragment.
            for (MusicListener listener : new ArrayList<>(AudioController.getInstance().getListeners())) {
                if (listener instanceof MainActivity) {
                    ((MainActivity) listener).showFragment(MainFragment.newInstance(), false);
                }
            }
        }
    }

    /**
     * The tab_manager_title string must contain "%s", because those two characters are covered by
     * an ImageSpan of the drag icon. The icon is tinted with the accent color and sized 24 dp
     * square. If the drawable fails to load, the placeholder text stays visible.
     */
    private CharSequence buildTitle() {
        String title = activity.getResources().getString(R.string.tab_manager_title);
        SpannableString s = new SpannableString(title);
        Drawable drawable = DrawableUtil.getDrawable(activity, R.drawable.vector_item_drag);
        if (drawable != null) {
            drawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getTheme().getAccentColor(), 1));
            int iconSize = DensityUtil.dpToPx(activity, 24.0f);
            drawable.setBounds(0, 0, iconSize, iconSize);
            s.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), title.indexOf("%s"), title.indexOf("%s") + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_ok:
                saveTabs();
                // falls through to dismiss
            case R.id.dialog_button_cancel:
                dismiss();
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_tab_manager, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);

        ((TextView) view.findViewById(R.id.tab_manager_title)).setText(buildTitle());

        RecyclerView recyclerView = view.findViewById(R.id.tab_manager_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // The helper's own drag start is switched off. Rows start a drag explicitly through the
        // itemTouchHelper field when their handle is touched.
        DragSortHelper dragSortHelper = new DragSortHelper(null);
        dragSortHelper.setDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(dragSortHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        List<MainTabHelper.TabItem> list = null;
        // After recreation the list saved in onSaveInstanceState takes priority, so unsaved edits
        // survive. A fresh open, or a missing saved list, loads the stored tabs instead.
        if (bundle != null) {
            list = (List) PendingIntentFlags.get("DialogTabManagerItems", true);
        }
        if (list == null) {
            list = MainTabHelper.loadTabList();
        }
        recyclerView.setAdapter(adapter = new TabManagerAdapter(layoutInflater, list));
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stores the in-progress list, with its order and switch states, under the same key that
        // onCreateView reads.
        PendingIntentFlags.put("DialogTabManagerItems", this.adapter.items);
    }

    private class TabManagerItemHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener, PressableItem {
        MainTabHelper.TabItem item;
        ImageView dragHandle;
        TextView textView;
        SwitchCompat checkBox;

        TabManagerItemHolder(View view) {
            super(view);
            dragHandle = view.findViewById(R.id.tab_manager_item_drag);
            textView = view.findViewById(R.id.tab_manager_item_text);
            checkBox = view.findViewById(com.google.android.material.R.id.checkbox);
            checkBox.setOnCheckedChangeListener(this);
            dragHandle.setOnTouchListener(this);
        }

        /**
         * Counts enabled tabs across the whole working list, not only the bound rows, so the last
         * enabled tab can be detected.
         */
        private int countChecked() {
            int count = 0;
            List<MainTabHelper.TabItem> list = adapter.items;
            if (list != null) {
                for (MainTabHelper.TabItem item : list) {
                    if (item.enabled) {
                        count++;
                    }
                }
            }
            return count;
        }

        @Override
        public void onItemReleased() {
            itemView.setAlpha(1f);
        }

        @Override
        public void onItemPressed() {
            itemView.setAlpha(0.8f);
        }

        void bind(MainTabHelper.TabItem item) {
            // item is assigned before setChecked because setChecked can fire onCheckedChanged,
            // which writes to this.item; with the new item already in place, that write stores the
            // value the item already had. Alpha is reset because a recycled view may still be
            // dimmed from a drag.
            this.item = item;
            textView.setText(MainTabHelper.getTabName(activity, item.id, true));
            checkBox.setChecked(item.enabled);
            itemView.setAlpha(1f);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Refuses to disable the last enabled tab. For example, with three tabs and only this
            // one enabled, countChecked is 1, so the switch is forced back on. That forced change
            // re-enters this method with checked true and leaves enabled true; any other change is
            // copied into the item.
            if (!checked && this.item.enabled && countChecked() == 1) {
                checkBox.setChecked(true);
            } else {
                this.item.enabled = checked;
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only the initial touch-down starts a drag, and that event is consumed. All other
            // events return false.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            itemTouchHelper.startDrag(this);
            return true;
        }
    }

    private class TabManagerAdapter extends RecyclerView.Adapter<TabManagerItemHolder> implements ItemMoveListener {
        LayoutInflater inflater;
        List<MainTabHelper.TabItem> items;

        TabManagerAdapter(LayoutInflater inflater, List<MainTabHelper.TabItem> list) {
            this.items = list;
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Out-of-range positions are ignored. Valid ones swap entries in the working list that
            // OK later saves.
            if (this.items != null && fromPosition < getItemCount() && toPosition < getItemCount() && fromPosition > -1 && toPosition > -1) {
                Collections.swap(this.items, fromPosition, toPosition);
            }
        }

        @Override
        public void onBindViewHolder(TabManagerItemHolder holder, int position) {
            // Applies the current theme to each row as it is bound, passing this dialog as the
            // theme target.
            ThemeManager.getInstance().applyTheme(holder.itemView, TabManagerDialog.this);
            holder.bind(this.items.get(position));
        }

        @Override
        public TabManagerItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TabManagerItemHolder(this.inflater.inflate(R.layout.dialog_tab_manager_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }
    }
}
