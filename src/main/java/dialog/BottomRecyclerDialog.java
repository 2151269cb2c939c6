/*
 * Builds a bottom sheet from one fixed layout that holds a title container, a RecyclerView and a
 * bottom container, and lets subclasses fill each one through no-op hooks. createContentView reads
 * arguments first, then calls the title, list and bottom hooks in that order, so the list hook
 * runs after the title views exist. Only two theme tags are handled here: item text and icons take
 * the sheet text colour, and item backgrounds get a pressed selector.
 */
package dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import theme.Theme;
import util.DrawableUtil;
import util.ViewUtils;

import java.util.List;

public abstract class BottomRecyclerDialog extends MusicDialogBase {

    /**
     * Null until createContentView runs; it is set before onBindRecyclerView is called and kept so
     * requestDisallowTouch can reach it.
     */
    protected RecyclerView recyclerView;

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before inflation so readArguments can set fields that the view hooks
        // then use; with no arguments this step is skipped.
        Bundle bundle = getArguments();
        if (null != bundle) {
            readArguments(bundle);
        }
        contentView = inflater.inflate(R.layout.dialog_base_bottom_recycler_menu, null);
        LinearLayout title = (LinearLayout) contentView.findViewById(R.id.bottom_recycler_title_container);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.bottom_recycler_view);
        LinearLayout bottom = (LinearLayout) contentView.findViewById(R.id.bottom_recycler_bottom_container);
        onCreateTitleView(inflater, title);
        onBindRecyclerView(inflater, recyclerView);
        onCreateBottomView(inflater, bottom);
        return contentView;
    }

    @Override
    protected void requestDisallowTouch(boolean disallow) {
        super.requestDisallowTouch(disallow);
        // The guard covers calls made before the content view is built, while recyclerView is
        // still null.
        if (null != recyclerView)
            recyclerView.requestDisallowInterceptTouchEvent(disallow);
    }

    protected void onCreateTitleView(LayoutInflater inflater, LinearLayout titleContainer) {

    }

    protected void onBindRecyclerView(LayoutInflater inflater, RecyclerView recyclerView) {

    }

    protected void onCreateBottomView(LayoutInflater inflater, LinearLayout bottomContainer) {

    }

    /**
     * Not called in this class; GridDialog calls it once while binding the list.
     */
    protected abstract List<MenuItem2> createItems();

    protected abstract void onItemSelected(MenuItem2 item);

    public void readArguments(Bundle bundle) {

    }

    public static class MenuItem2 {
        protected int icon;
        protected int title;

        protected MenuItem2() {
        }

        /**
         * Takes title before icon; both are ints that GridDialog passes to setText and
         * setImageResource.
         */
        public static MenuItem2 create(int title, int icon) {
            MenuItem2 item = new MenuItem2();
            item.title = title;
            item.icon = icon;
            return item;
        }

        public int getIcon() {
            return icon;
        }

        public int getTitle() {
            return title;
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
}
