/*
 * Throttles clicks with one static timestamp shared by all callers. Every call, accepted or
 * rejected, restarts the one-second window.
 */
package app.hide;

public class ClickGuard {
    /** 上次点击时间（毫秒） */
    private static long lastClickTime = 0;

    /**
     * 判断一次按钮点击是否有效（防御点击事件）
     *
     * @return true 表示可以执行事件；false 表示过滤掉
     */
    public static boolean allowClick() {
        long now = System.currentTimeMillis();

        if (lastClickTime == 0) {
            lastClickTime = now;
            return true;
        }

        // Rejected calls also move the mark, so taps at 0, 500 and 1200 ms give true, false,
        // false.
        if (now - lastClickTime < 1000) {
            lastClickTime = now;
            return false;
        }

        lastClickTime = now;
        return true;
    }
}
