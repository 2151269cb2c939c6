/*
 * Fills cover images for the hide-picker list. Tracks load their own cover with a white-tinted
 * default as fallback, and folders show tinted folder artwork chosen from the folder's parent
 * path.
 */
package adapter;

import android.graphics.Color;
import android.widget.ImageView;

import app.image.ArtworkDefaults;
import app.image.CoverLoader;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import util.PathUtils;

public class HiddenFoldersAddThumbAdapter extends HiddenFoldersAddAdapter {

    public HiddenFoldersAddThumbAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void bindMusicCover(ImageView cover, Music music) {
        CoverLoader.loadMusicCover(cover, music, ArtworkDefaults.getColoredDefault(Color.WHITE));

    }

    @Override
    protected void bindSetCover(ImageView cover, MusicSet set) {
        // set.getName() holds the folder path, so its parent path picks the artwork.
        CoverLoader.loadArtwork(cover, ArtworkDefaults.getTintedFolderArt(PathUtils.getParentPath(set.getName())));

    }
}
