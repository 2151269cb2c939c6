/*
 * A concrete MusicSetAdapter that picks each set's cover and fallback image, and gives a row
 * height for section scrolling.
 */
package adapter;

import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;

import app.dialog.MainUiHelper;
import app.image.ArtworkDefaults;
import app.image.CoverLoader;

import util.DensityUtil;
import util.PathUtils;
import util.ScreenUtils;

import java.util.List;

public class MusicSetGridAdapter extends MusicSetAdapter {

    public MusicSetGridAdapter(ActivityMusicSetEdit activity, RecyclerView recyclerView,
                               List<MusicSet> musicSets, List<MusicSet> selected) {
        super(activity, recyclerView, musicSets, selected);
    }

    @Override
    protected int getViewTypeSpan(int viewType) {
        // For type 2 rows in a grid, the height is screen width / columns − 2·horizontal padding +
        // 2·vertical padding + 64dp; for example, at 3 px per dp, a 1080 px screen and 3 columns
        // in grid mode give 360 − 96 + 48 + 192 = 504 px.
        if (viewType == 2) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                int columns = ((GridLayoutManager) layoutManager).getSpanCount();
                int horizontalPadding;
                int verticalPadding;
                if (isGridMode) {
                    horizontalPadding = DensityUtil.dipToPx(activity, 16);
                    verticalPadding = DensityUtil.dipToPx(activity, 8);
                } else {
                    horizontalPadding = DensityUtil.dipToPx(activity, 2);
                    verticalPadding = DensityUtil.dipToPx(activity, 2);
                }
                int cellWidth = ScreenUtils.getScreenWidth(activity) / columns;
                int coverExtra = DensityUtil.dipToPx(activity, 64);
                return cellWidth - horizontalPadding * 2 + verticalPadding * 2 + coverExtra;
            }
        }
        // List rows, and grid-type rows without a GridLayoutManager, use the standard item height.
        return MainUiHelper.getItemRecyclerHeight(activity);
    }

    @Override
    protected void loadCover(ImageView imageView, MusicSet item, int position) {
        // Path sets (id -6) choose a fallback from the file name; others choose one by id.
        int fallback = item.getId() == -6
                ? ArtworkDefaults.getDefaultForPath(PathUtils.getFileName(item.getName()))
                : ArtworkDefaults.getDefaultForId(item.getId());
        CoverLoader.loadSetCover(imageView, item, fallback);
    }
}
