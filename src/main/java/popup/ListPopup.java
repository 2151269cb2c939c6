/*
 * Shows a list of PopupItems in a focusable PopupWindow placed against an anchor view. Subclasses
 * supply the rows through createItems and handle taps in onItemSelected; the protected hooks
 * adjust placement, size, animation, row binding and which rows are enabled. The first show (or an
 * earlier init call) builds the window, the ListView and the adapter. Later shows reuse them and
 * only move the window to the new anchor. The popupWindow field marks whether that build has
 * happened.
 */
package popup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeManager;
import theme.Theme;
import util.DensityUtil;

/**
 * A popup window holding a list of {@link PopupItem}s, shown against an anchor view. The items
 * are built once, by {@link #init()} or at the first show. A popup that can't rotate closes when
 * the configuration changes.
 */
public abstract class ListPopup<T extends Activity> {

    protected final T activity;
    protected final boolean canRotate;
    protected PopupWindow popupWindow;
    protected ListView listView;
    protected View anchorView;
    /**
     * Set once, in init. It is a private copy of what createItems returned, and both the adapter
     * and the click listener index into it.
     */
    private List<PopupItem> items;

    public ListPopup(T activity, boolean canRotate) {
        this.activity = activity;
        this.canRotate = canRotate;
    }

    protected abstract List<? extends PopupItem> createItems();

    protected abstract void onItemSelected(PopupItem item);

    /** Builds the list and the window; later calls do nothing. */
    protected void init() {
        // Because the window doubles as the built flag, createItems runs at most once per popup.
        // Rows that change later are not picked up.
        if (popupWindow != null) {
            return;
        }
        List<? extends PopupItem> created = createItems();
        // A null result becomes an empty list, so getCount returns 0 instead of failing.
        items = created == null ? new ArrayList<PopupItem>() : new ArrayList<PopupItem>(created);
        final Theme theme = ThemeManager.getInstance().getCurrentTheme();
        // The override lives on the content root, so it only fires while the popup's views are
        // attached. A popup built with canRotate false then closes itself.
        FrameLayout root = new FrameLayout(activity) {
            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                if (!canRotate) {
                    dismiss();
                }
            }
        };
        listView = new ListView(activity);
        listView.setDivider(null);
        listView.setAdapter(new ItemAdapter(theme));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header or footer views are added, so the list position is also the index into
                // items.
                onItemSelected(items.get(position));
            }
        });
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The fourth argument makes the window focusable. The width comes from the labels, and the
        // height defaults to WRAP_CONTENT.
        popupWindow = new PopupWindow(root, getContentWidth(items), getContentHeight(items), true);
        popupWindow.setBackgroundDrawable(theme.getPopupBackground());
        popupWindow.setOutsideTouchable(true);
        int animationStyle = getAnimationStyle();
        if (animationStyle != 0) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        onViewCreated(root);
    }

    /** Shows the popup at {@link #getGravity()} and {@link #getOffset(View)} of the anchor. */
    public void show(View anchor) {
        // Nothing is built or shown once the activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        init();
        anchorView = anchor;
        // The returned pair is read as an x and y offset relative to the gravity's edges.
        int[] offset = getOffset(anchor);
        popupWindow.showAtLocation(anchor, getGravity(), offset[0], offset[1]);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    protected void onViewCreated(View view) {
    }

    protected int getAnimationStyle() {
        return 0;
    }

    protected int getGravity() {
        return Gravity.TOP | Gravity.END;
    }

    /** By default the popup's top end corner sits on the anchor's top end corner. */
    protected int[] getOffset(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = anchor.getRootView().getWidth();
        // For example, with a root view 1080px wide and an anchor at x 900 that is 100px wide, x
        // is 1080 - 900 - 100 = 80 from the end edge. An anchor that reaches past the root's right
        // edge is clamped to 0.
        return new int[]{Math.max(0, screenWidth - location[0] - anchor.getWidth()), location[1]};
    }

    protected int getItemHeight(Context context) {
        return DensityUtil.dp(context, 48);
    }

    /** The widest label at 16sp plus 32dp, from 160dp to 280dp. */
    protected int getContentWidth(List<PopupItem> currentItems) {
        Paint paint = new Paint();
        paint.setTextSize(DensityUtil.sp(activity, 16));
        float width = 0;
        for (PopupItem item : currentItems) {
            width = Math.max(width, paint.measureText(item.getLabel(activity)));
        }
        // For example, at a density of 2, a widest label of 200px gives 200 + 128 = 328px. That
        // lies between the 320px floor and the 560px ceiling, so it is kept.
        int contentWidth = (int) width + DensityUtil.dp(activity, 64);
        return Math.max(DensityUtil.dp(activity, 160), Math.min(contentWidth, DensityUtil.dp(activity, 280)));
    }

    protected int getContentHeight(List<PopupItem> currentItems) {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected void bindItem(TextView view, PopupItem item, Theme theme) {
        view.setText(item.getLabel(activity));
        view.setTextColor(theme.getPopupItemColor());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    protected boolean isItemEnabled(PopupItem item) {
        return true;
    }

    private class ItemAdapter extends BaseAdapter {
        private final Theme theme;

        ItemAdapter(Theme theme) {
            this.theme = theme;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the ListView ask isEnabled for each row, so rows refused by
            // isItemEnabled take no clicks.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return isItemEnabled(items.get(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are always TextViews created below, so the cast holds. Padding and
            // minimum height are set only when a view is created, while bindItem runs on every
            // call.
            TextView view = (TextView) convertView;
            if (view == null) {
                view = new TextView(activity);
                int padding = DensityUtil.dp(activity, 16);
                view.setPadding(padding, 0, padding, 0);
                view.setMinHeight(getItemHeight(activity));
                view.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            }
            bindItem(view, items.get(position), theme);
            return view;
        }
    }
}
