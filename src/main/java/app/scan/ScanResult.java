/*
 * Mutable counters filled in by MediaStoreScanner.scan; every field starts at zero, which is what
 * its early returns report, and toString prints all four.
 */
package app.scan;

/**
 * 扫描操作结果的数据载体类，用于存储和传递扫描过程中的统计数据。
 */
public class ScanResult {
    /** 扫描到的音乐总数 */
    public int totalCount;
    /** 新增的音乐数量 */
    public int addCount;
    /** 因设置被忽略的音乐数量 */
    public int ignoreCount;
    /** 更新的音乐数量 */
    public int updateCount;

    @Override
    public String toString() {
        return "ScanResult{totalCount=" + totalCount + ", addCount=" + addCount + ", ignoreCount=" + ignoreCount + ", updateCount=" + updateCount + "}";
    }
}
