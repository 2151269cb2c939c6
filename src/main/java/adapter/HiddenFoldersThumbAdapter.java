/*
 * Fills cover images for the hidden-items list. Tracks load their own cover with the default
 * artwork as fallback, and folders show folder artwork chosen from the parent of the folder's
 * path.
 */
package adapter;

import android.widget.ImageView;

import app.image.ArtworkDefaults;
import app.image.CoverLoader;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import util.PathUtils;

public class HiddenFoldersThumbAdapter extends HiddenFoldersAdapter {

    public HiddenFoldersThumbAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void bindMusicCover(ImageView cover, Music music) {
        CoverLoader.loadMusicCover(cover, music, ArtworkDefaults.getDefaultArt());
    }

    @Override
    protected void bindSetCover(ImageView cover, MusicSet set) {
        // As in the picker, the folder's name is its path.
        CoverLoader.loadArtwork(cover, ArtworkDefaults.getFolderArt(PathUtils.getParentPath(set.getName())));

    }
}
