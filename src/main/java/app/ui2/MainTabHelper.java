/*
 * Manages the main screen's tabs. There are six tab ids, 0 to 5, each with an enabled flag, kept
 * in an ordered list of TabItem. The helpers map between a position among enabled tabs and a tab
 * id, create the fragment for each enabled tab, and look up tab names. They also save the list to
 * MusicPreferences and load it back as text in the form "id,enabled;...", falling back to the
 * default list of all six ids enabled when the saved text is missing or malformed.
 */
package app.ui2;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import audio.mediaplayer.ipod.musicplayer.R;

import app.fragment.AlbumListFragment;
import app.fragment.MusicSetFragment;
import app.fragment.PlaylistFragment;

import app.ui.util.MusicPreferences;
import app.ui.util.MusicSetUtil;

import dialog.MusicPopupDialog;

import util.AppContext;
import util.Logger;

import java.util.ArrayList;
import java.util.List;

public class MainTabHelper {


    /**
     * One tab slot with an id and an enabled flag. Equality compares both fields.
     */
    public static final class TabItem {
        public int id;
        public boolean enabled;
        private int titleRes;

        public TabItem(int id, boolean enabled) {
            this.id = id;
            this.enabled = enabled;
            updateTitle();
        }

        /**
         * Sets titleRes from the id: -8, -6, -5 and -4 map to genres, folders, albums and artists,
         * and any other id maps to tracks.
         */
        private void updateTitle() {
            switch (id) {
                case -8:
                    titleRes = R.string.genres;
                    break;
                case -6:
                    titleRes = R.string.folders;
                    break;
                case -5:
                    titleRes = R.string.albums;
                    break;
                case -4:
                    titleRes = R.string.artists;
                    break;
                default:
                    titleRes = R.string.tracks;
                    break;
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || TabItem.class != obj.getClass()) {
                return false;
            }
            TabItem tab = (TabItem) obj;
            return id == tab.id && enabled == tab.enabled;
        }
    }

    /**
     * Number of tabs. Loading and saving accept only lists of exactly this size.
     */
    private static final int TAB_COUNT = 6;

    /**
     * Counts only enabled tabs to turn a visible position into an id. Example: with tabs 0 on, 1
     * off and 2 on, position 1 gives id 2. A position past the last enabled tab gives 5.
     */
    public static int getTabIdAt(List<TabItem> tabList, int position) {
        int index = 0;
        for (int i = 0, size = tabList.size(); i < size; i++) {
            TabItem tab = tabList.get(i);
            if (tab.enabled) {
                if (position == index) {
                    return tab.id;
                }
                index++;
            }
        }
        return 5;
    }

    /**
     * The inverse of getTabIdAt. Example: with tabs 0 on, 1 off and 2 on, id 2 gives index 1. A
     * disabled or unknown id gives 0.
     */
    public static int getEnabledIndex(List<TabItem> tabList, int tabId) {
        int index = 0;
        for (int i = 0, size = tabList.size(); i < size; i++) {
            TabItem tab = tabList.get(i);
            if (tab.id == tabId) {
                return tab.enabled ? index : 0;
            }
            if (tab.enabled) {
                index++;
            }
        }
        return 0;
    }

    public static List<TabItem> defaultTabList() {
        List<TabItem> result = new ArrayList<>(TAB_COUNT);
        for (int i = 0; i < TAB_COUNT; i++) {
            result.add(new TabItem(i, true));
        }
        return result;
    }


    /**
     * Creates one fragment per enabled tab, in list order, so the fragment list and the
     * getTabNames list line up.
     */
    public static List<MusicPopupDialog> createTabs(Context context, List<TabItem> tabList) {
        List<MusicPopupDialog> res = new ArrayList<>(tabList.size());
        for (TabItem tab : tabList) {
            if (tab.enabled) {
                res.add(createTab(context, tab.id));
            }
        }
        return res;
    }

    /**
     * Ids 1, 2 and 3 open album-style lists with the codes -5, -4 and -6. Any id above 4 falls
     * through to the list with code -8.
     */
    private static MusicPopupDialog createTab(Context context, int tabId) {
        MusicPopupDialog dialog;
        switch (tabId) {
            case 0:
                dialog = MusicSetFragment.newInstance(MusicSetUtil.createTracksSet(context));
                break;
            case 1:
                dialog = AlbumListFragment.newInstance(-5);
                break;
            case 2:
                dialog = AlbumListFragment.newInstance(-4);
                break;
            case 3:
                dialog = AlbumListFragment.newInstance(-6);
                break;
            case 4:
                dialog = PlaylistFragment.newInstance();
                break;
            default:
                dialog = AlbumListFragment.newInstance(-8);
                break;

        }
        return dialog;
    }

    /**
     * Joins the names of ids 0 to 5 in order, separated by ", ", and not uppercased.
     */
    public static String getAllTabNames() {
        Application app = AppContext.getInstance().getApplication();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < TAB_COUNT; i++) {
            sb.append(getTabName(app, i, false));
            if (i != TAB_COUNT - 1) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * Any id outside 0 to 4 is named genres, which matches the default branch of createTab.
     */
    public static String getTabName(Context context, int tabId, boolean uppercase) {
        int titleRes;
        switch (tabId) {
            case 0:
                titleRes = R.string.tracks;
                break;
            case 1:
                titleRes = R.string.albums;
                break;
            case 2:
                titleRes = R.string.artists;
                break;
            case 3:
                titleRes = R.string.folders;
                break;
            case 4:
                titleRes = R.string.playlists;
                break;
            default:
                titleRes = R.string.genres;
                break;
        }
        String res = context.getString(titleRes);
        return uppercase ? res.toUpperCase() : res;
    }


    public static List<String> getTabNames(Context context, List<TabItem> tabList) {
        List<String> res = new ArrayList<>(tabList.size());
        for (TabItem tab : tabList) {
            if (tab.enabled) {
                res.add(getTabName(context, tab.id, true));
            }
        }
        return res;
    }

    // 格式为 "id,enabled;id,enabled;..."，解析失败时返回默认列表
    public static List<TabItem> loadTabList() {
        String tabText = MusicPreferences.getInstance().getTab();
        if (tabText == null) {
            return defaultTabList();
        }
        String[] tabArray = tabText.split(";");
        if (tabArray.length != TAB_COUNT) {
            return defaultTabList();
        }
        List<TabItem> result = new ArrayList<>(TAB_COUNT);
        for (String tabEntry : tabArray) {
            String[] tabItems = tabEntry.split(",");
            if (tabItems.length != 2) {
                return defaultTabList();
            }
            try {
                int id = Integer.parseInt(tabItems[0]);
                boolean enabled = Integer.parseInt(tabItems[1]) != 0;
                result.add(new TabItem(id, enabled));
            } catch (NumberFormatException e) {
                if (Logger.DEBUG) {
                    e.printStackTrace();
                }
                return defaultTabList();
            }
        }
        return result;
    }

    /**
     * Writes each tab as "id,1" or "id,0" joined by semicolons, the format loadTabList reads. A
     * null list or one of the wrong size is not saved.
     */
    public static void saveTabList(List<TabItem> list) {
        if (list == null || list.size() != TAB_COUNT) {
            if (Logger.DEBUG) {
                Log.e("MainTabHelper", "saveTabList failed!");
            }
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            TabItem tab = list.get(i);
            sb.append(tab.id).append(",").append(tab.enabled ? 1 : 0);
            if (i != list.size() - 1) {
                sb.append(";");
            }
        }
        MusicPreferences.getInstance().setTab(sb.toString());
    }
}
