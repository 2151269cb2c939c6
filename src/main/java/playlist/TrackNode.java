/*
 * A leaf node in the folder tree that carries the Music item for one audio file; isFolder is
 * always false.
 */
package playlist;

import com.prisario.music.entity.Music;

public class TrackNode extends FileNode {
    private Music music;

    public TrackNode(FolderNode parent) {
        super(parent);
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    public Music getMusic() {
        return this.music;
    }

    public void setMusic(Music music) {
        this.music = music;
    }
}
