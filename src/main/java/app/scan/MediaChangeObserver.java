package app.scan;

import android.database.ContentObserver;

/**
 * 自定义内容观察者，监听媒体库的变化事件。
 * 内容发生变化时请求一次扫描，使本地媒体库与系统媒体库保持同步。
 */
public class MediaChangeObserver extends ContentObserver {

    /**
     * 构造函数，不指定 Handler
     */
    public MediaChangeObserver() {
        // With a null Handler, onChange runs on the thread that delivers the notification.
        super(null);
    }

    /**
     * 父类方法：当被观察的 URI 内容发生变化时调用
     *
     * @param selfChange true 表示变化是由自身引起的，此时忽略
     */
    @Override
    public void onChange(boolean selfChange) {
        if (selfChange) {
            return;
        }
        // Requests are debounced, so a burst of changes leads to a single scan.
        MusicScanManager.getInstance().requestScan();
    }
}
