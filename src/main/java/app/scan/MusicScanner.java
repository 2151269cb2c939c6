package app.scan;

import android.content.Context;

/**
 * 音乐扫描器接口。
 */
public interface MusicScanner {
    /**
     * 执行扫描操作。
     *
     * @param context 用于访问系统资源的上下文
     * @param rescan 扫描标志，由具体实现解释
     * @return 包含扫描统计信息的结果对象
     */
    ScanResult scan(Context context, boolean rescan);
}
