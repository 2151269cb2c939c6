package app.scan;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;

import app.database.MusicDatabase;

import com.prisario.music.entity.Music;
import com.lb.library.storage.StorageHelper;

import executor.BackgroundExecutor;

import util.AppContext;
import util.DeviceUtils;

import com.lb.library.storage.StorageHelper.Callback;

import java.util.List;

/**
 * 媒体库扫描管理器，负责协调音乐文件的扫描与变化监听。
 * <p>
 * 核心职责：
 * - 注册/注销系统媒体库变化监听
 * - 管理扫描任务的调度（防抖动，避免频繁扫描）
 * - 提供同步扫描能力，直接返回扫描结果
 * <p>
 * 使用单例模式确保全局唯一，内部使用 Handler 进行延迟扫描调度，
 * 防止短时间内多次触发扫描导致性能问题。
 */
public class MusicScanManager implements Callback {
    /** 单例实例，双重检查锁定 */
    private static MusicScanManager instance;

    /** 标记是否已注册监听器，防止重复注册 */
    private boolean registered = false;

    /** 扫描状态标记，为 true 时不调度后台扫描 */
    private volatile boolean scanning;

    /** 媒体库变化观察者，监听音频/视频媒体库的变化 */
    private final MediaChangeObserver observer = new MediaChangeObserver();

    /** 扫描调度 Handler，内部类封装延迟扫描和实际扫描逻辑 */
    private final ScanHandler scanHandler = new ScanHandler();

    /**
     * 私有构造函数，防止外部直接实例化
     */
    private MusicScanManager() {
    }

    /**
     * 获取单例实例。
     * 使用双重检查锁定（DCL）初始化。
     *
     * @return MusicScanManager 唯一实例
     */
    public static MusicScanManager getInstance() {
        if (instance == null) {
            synchronized (MusicScanManager.class) {
                if (instance == null) {
                    instance = new MusicScanManager();
                }
            }
        }
        return instance;
    }

    /**
     * StorageHelper 回调：存储状态变化时请求扫描。
     */
    @Override
    public void onStorageChanged() {
        requestScan();
    }

    /**
     * 查询当前是否正在扫描。
     *
     * @return true 表示正在扫描，false 表示空闲状态
     */
    public boolean isScanning() {
        return scanning;
    }

    /**
     * 根据URI扫描指定文件并写入数据库。
     * <p>
     * 此方法通过 MediaStoreScanner 查询 MediaStore 元数据，
     * 然后调用 MusicDatabase 插入音乐。
     *
     * @param context 应用上下文，用于访问 ContentResolver
     * @param musicUri 音乐文件的 ContentUri
     * @return 插入成功返回对应的 Music 对象；URI 为空、查询失败或插入失败则返回 null
     */
    public Music scanUri(Context context, Uri musicUri) {
        if (musicUri == null) {
            return null;
        }
        // False makes the query use file times and drop rows whose file is missing, so such a uri
        // returns null.
        List<Music> musics = MediaStoreScanner.queryMusic(context, musicUri, false);
        if (musics == null || musics.isEmpty()) {
            return null;
        }
        Music scanMusic = null;
        if (MusicDatabase.getInstance().insertMusics(musics)) {
            // Only the first queried row is returned, even if the uri matched several.
            scanMusic = musics.get(0);
        }
        return scanMusic;
    }

    /**
     * 注册媒体库变化监听。
     * <p>
     * 向 StorageHelper 注册自身为监听器，同时向 ContentResolver 注册
     * 音频和视频 ContentObserver，以便监听 MediaStore 的 EXTERNAL_CONTENT_URI 变化。
     * <p>
     * 通过 registered 标记实现幂等保护。
     *
     * @param context 应用上下文，用于访问 ContentResolver
     */
    public void register(Context context) {
        if (registered) {
            return;
        }
        // Set before registering, so a second call returns early even if registration below
        // throws.
        registered = true;
        StorageHelper.addCallback(this);
        // 注册音频和视频媒体库变化观察者
        context.getContentResolver().registerContentObserver(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                DeviceUtils.isSdkAtLeast(29),
                observer);
        // The same observer also watches video, so video changes request a scan too; from API 29
        // descendant URIs are included.
        context.getContentResolver().registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                DeviceUtils.isSdkAtLeast(29),
                observer);
    }

    /**
     * 请求自动扫描（防抖动版本）。
     * <p>
     * 通过 ScanHandler 内部调度，实际扫描会延迟一段时间执行，
     * 避免频繁的媒体库变化触发过多扫描任务。
     */
    public void requestScan() {
        scanHandler.scheduleScan();
    }

    /**
     * 执行同步扫描并立即返回结果。
     * <p>
     * 此方法取消待处理的延迟扫描，直接在当前线程执行扫描。
     *
     * @param showProgress 传给 NotifyingScanner，为 true 时扫描后不发送通知
     * @param fullScan 传给扫描器的扫描标志
     * @return ScanResult 扫描统计结果
     */
    public ScanResult scan(boolean showProgress, boolean fullScan) {
        // Runs on the calling thread, cancels any queued scan and resets the debounce clock.
        return scanHandler.doScan(showProgress, fullScan, true);
    }

    /**
     * 注销媒体库变化监听。
     * <p>
     * 从 StorageHelper 移除自身，并从 ContentResolver 注销 ContentObserver。
     *
     * @param context 应用上下文，用于访问 ContentResolver
     */
    public void unregister(Context context) {
        if (!registered) {
            return;
        }

        registered = false;
        StorageHelper.removeCallback(this);
        // One call removes the observer from both the audio and the video URI.
        context.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * 内部类：扫描调度处理器。
     * <p>
     * 封装了扫描的调度逻辑（防抖动）和实际扫描执行。
     */
    private final class ScanHandler extends Handler implements Runnable {
        /** 上次扫描的时间戳，用于计算防抖间隔 */
        private long lastScanTime;

        /**
         * 构造函数，Handler 绑定到主线程
         */
        public ScanHandler() {
            // Messages are handled on the main thread; the scan itself is handed to a background
            // executor.
            super(Looper.getMainLooper());
        }

        /**
         * 调度扫描（防抖动实现）。
         * <p>
         * 如果已有待处理的扫描消息，直接返回；
         * 否则距离上次扫描不足 6 秒时，延迟到 6 秒间隔过去后再扫描。
         */
        public void scheduleScan() {
            // 防抖间隔：6 秒内只执行一次扫描
            long debounceInterval = 6000L;

            // 如果已有待处理的扫描消息，直接返回
            if (hasMessages(1)) {
                return;
            }

            // Example: last scan at 10000 ms and a request at 13000 give a delay of 3000; a
            // request at 20000 runs at once.
            long currentTime = SystemClock.elapsedRealtime();
            // 计算需要延迟的时间：至少等待 6 秒间隔
            long delayMillis = debounceInterval - (currentTime - lastScanTime);
            if (delayMillis < 0L) {
                delayMillis = 0L;
            }
            // Recorded as the time the delayed scan is due to run.
            lastScanTime = currentTime + delayMillis;

            // 延迟发送扫描消息
            sendEmptyMessageDelayed(1, delayMillis);
        }

        /**
         * 执行实际扫描。
         * <p>
         * 移除所有待处理的扫描消息，按需更新 lastScanTime，
         * 然后创建 NotifyingScanner 执行实际的媒体库扫描。
         *
         * @param showProgress 传给 NotifyingScanner，为 true 时扫描后不发送通知
         * @param fullScan 传给扫描器的扫描标志
         * @param updateLastScanTime 是否更新 lastScanTime（用于防抖计算）
         * @return 扫描结果
         */
        public synchronized ScanResult doScan(boolean showProgress, boolean fullScan,
                                 boolean updateLastScanTime) {
            // Drops a queued scan so it does not run again right after this one.
            removeMessages(1);
            if (updateLastScanTime) {
                lastScanTime = SystemClock.elapsedRealtime();
            }

            Application app = AppContext.getInstance().getApplication();
            // Without an application nothing is scanned and an all-zero result is returned.
            scanning = true;
            try {
                return app != null
                        ? new NotifyingScanner(showProgress).scan(app, fullScan)
                        : new ScanResult();
            } finally {
                scanning = false;
            }
        }

        /**
         * 处理扫描消息。
         * <p>
         * 收到扫描消息且当前未在扫描时，
         * 将 this（作为 Runnable）提交到后台线程执行。
         *
         * @param msg 收到的消息，what=1 表示扫描调度消息
         */
        @Override
        public void handleMessage(Message msg) {
            // A message arriving while scanning is consumed and dropped, not rescheduled.
            if (msg.what == 1 && !MusicScanManager.this.isScanning()) {
                BackgroundExecutor.getInstance().execute(this);
            }
        }

        /**
         * Runnable.run() 实现。
         * <p>
         * 在后台线程执行实际扫描：扫描后发送通知，
         * 不更新 lastScanTime。
         */
        @Override
        public void run() {
            // showProgress false makes NotifyingScanner send its notification; fullScan false
            // makes the query use file times. lastScanTime was already set by scheduleScan.
            doScan(false, false, false);
        }
    }
}
