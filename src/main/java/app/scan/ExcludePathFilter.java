/*
 * Filter that returns true for a Music whose path PathUtils.matchesAny matches against the exclude
 * list; MediaStoreScanner applies it to MediaStore query results only when that list is non-empty.
 */
package app.scan;

import com.prisario.music.entity.Music;

import util.PathUtils;

import java.util.List;

import util.ListUtils;

/**
 * 按排除路径过滤的过滤器。
 * 过滤出不在排除路径列表中的音乐
 */
public class ExcludePathFilter implements ListUtils.Filter<Music> {
    private final List<String> excludePaths;

    public ExcludePathFilter(List<String> excludePaths) {
        this.excludePaths = excludePaths;
    }

    @Override
    public boolean accept(Music item) {
        return PathUtils.matchesAny(item.getPath(), excludePaths);
    }
}
