/*
 * Loads lyrics from one fixed file path through LyricResults.fromPath, and equality by path lets a
 * candidate set such as LocalLyricTask's drop duplicate paths.
 */
package app.lyric;

import playback.LyricResults;
import lyrics.LyricText;

public class FilePathLyricTask extends LyricTask {
    private final String path;

    public FilePathLyricTask(String path) {
        this.path = path;
    }

    @Override
    public LyricText load() {
        return LyricResults.fromPath(path);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FilePathLyricTask that = (FilePathLyricTask) o;
        // Only the path is compared and hashed, so hashCode agrees with equals.
        return path.equals(that.path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
