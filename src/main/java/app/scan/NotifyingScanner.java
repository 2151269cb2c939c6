package app.scan;

import android.content.Context;

import event.EventNotifier;

import util.AppContext;

/**
 * 带变更通知的媒体扫描器。
 *
 * <p>委托给 MediaStoreScanner 执行实际扫描，非静默模式下扫描完成后通过 EventNotifier 发送通知。
 */
public class NotifyingScanner implements MusicScanner {
    /** 是否静默扫描（不通知 UI 刷新） */
    private boolean notifyChange;

    public NotifyingScanner(boolean notifyChange) {
        this.notifyChange = notifyChange;
    }

    /**
     * 执行媒体库扫描并决定是否通知变更。
     *
     * @param context Android 上下文
     * @param trimCache 传给 MediaStoreScanner 的扫描标志
     * @return 扫描结果统计
     */
    @Override
    public ScanResult scan(Context context, boolean trimCache) {
        // Always uses a scanner without exclude paths, so no path filtering happens on this route.
        ScanResult result = new MediaStoreScanner().scan(context, trimCache);
        // The notification is sent only when the flag is false; true keeps the scan silent.
        if (!notifyChange) {
            EventNotifier.getInstance().notifyChanged(AppContext.getInstance().getApplication());
        }
        return result;
    }
}
