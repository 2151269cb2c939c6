/*
 * Filter over Music map entries that returns true when the entry's music path matches any of the
 * given exclude paths; MediaStoreScanner applies it to the database map.
 */
package app.scan;

import com.prisario.music.entity.Music;

import util.PathUtils;

import java.util.List;
import java.util.Map;

import util.ListUtils;

/**
 * 专门用于 Map.Entry 的排除路径过滤器。
 * 过滤出不在排除路径列表中的音乐 Entry
 */
public class ExcludePathEntryFilter implements ListUtils.Filter<Map.Entry<String, Music>> {
    private final List<String> excludePaths;

    public ExcludePathEntryFilter(List<String> excludePaths) {
        this.excludePaths = excludePaths;
    }

    @Override
    public boolean accept(Map.Entry<String, Music> item) {
        return PathUtils.matchesAny(item.getValue().getPath(), excludePaths);
    }
}
