/*
 * Coordinates lyric loading for playback items. load checks the cache, queues a LyricRequest per
 * listener, and starts a LocalLyricTask or a NetLyricTask. The tasks report back through
 * onLocalLoaded and onNetLoaded, which answer queued requests and cache results with status 0 or
 * 5. load, evict and both callbacks repost themselves to the main thread, so cache and
 * pendingRequests are changed there.
 */
package app.lyric;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import util.ListUtils;
import util.BitFlags;
import util.AppContext;
import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import playback.PlaybackItem;
import playback.PlaybackListener;
import playback.LyricResults;
import lyrics.LyricText;

public class LyricLoader implements AppContext.ProcessExitListener {
    public static final Uri filesUri = MediaStore.Files.getContentUri("external");
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile LyricLoader instance;
    private final androidx.collection.LruCache<PlaybackItem, LyricText> cache = new androidx.collection.LruCache<>(20);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds requests still waiting for a result, keyed by item; an entry stays until every request
     * in it is answered.
     */
    private final Map<PlaybackItem, List<LyricRequest>> pendingRequests = new HashMap<>();
    private final ThreadPoolExecutor executor = BackgroundExecutor.createExecutor("LyricNetLoader", 2);

    private LyricLoader() {}

    public static LyricLoader getInstance() {
        if (instance == null) {
            synchronized (LyricLoader.class) {
                if (instance == null) {
                    instance = new LyricLoader();
                }
            }
        }
        return instance;
    }

    @Override
    public void onServiceStateChanged(AppContext.ServiceState state) {
        // For state type 6, queued requests whose listener is bound to the state's target are
        // dropped, so they are never called back.
        if (state.getType() == 6){
            for (Map.Entry<PlaybackItem, List<LyricRequest>> entry : pendingRequests.entrySet()) {
                ListUtils.removeIf(entry.getValue(),
                        req -> req.getListener().isBoundTo(state.getTarget()));
            }
        }
    }

    public void load(PlaybackItem item, int flags, PlaybackListener listener) {
        if (!BackgroundExecutor.isMainThread()) {
           mainHandler.post(() -> load(item,flags,listener));
            return;
        }

        if (!listener.shouldLoad(item)) {
            return;
        }

        if (TextUtils.isEmpty(item.getPath())) {
            listener.onLyricLoaded(item, LyricResults.fromStatus(1));
            return;
        }

        // Flag 1 allows an answer straight from the cache without starting any task.
        if (BitFlags.hasFlag(flags, 1)) {
            LyricText cached = cache.get(item);
            if (cached != null) {
                listener.onLyricLoaded(item, cached);
                return;
            }
        }

        if (BitFlags.hasFlag(flags, 2) || BitFlags.hasFlag(flags, 4)) {
            List<LyricRequest> reqList = pendingRequests.get(item);
            if (reqList == null) {
                reqList = new ArrayList<>();
                pendingRequests.put(item, reqList);
            }
            LyricRequest request = new LyricRequest(flags, listener);
            // A request equal to one already queued is not added again and starts no new task.
            if (reqList.contains(request)) return;
            reqList.add(request);
            listener.onLyricLoading(item);

            // Flag 2 takes precedence, and onLocalLoaded then decides whether the network follows;
            // only requests with flag 4 and no flag 2 go straight to the network pool.
            if (BitFlags.hasFlag(flags, 2)) {
                BackgroundExecutor.getInstance().execute(new LocalLyricTask(item));
            } else {
                executor.execute(new NetLyricTask(item));
            }
        } else {
            listener.onLyricLoaded(item, LyricResults.fromStatus(3));
        }
    }

    public void loadDefault(PlaybackItem item, PlaybackListener listener) {
        // 7 sets flags 1, 2 and 4, giving the cache first, then local files, then the network as
        // fallback.
        load(item, 7, listener);
    }

    void onLocalLoaded(PlaybackItem item, LyricText result) {
        if (!BackgroundExecutor.isMainThread()) {
            mainHandler.post(() -> onLocalLoaded(item, result));
            return;
        }

        boolean completed = result.getStatus() == 0 || result.getStatus() == 5;
        if (completed) {
            cache.put(item, result);
        }

        List<LyricRequest> requests = pendingRequests.get(item);
        if (requests == null) {
            return;
        }
        boolean netEnabled = item.isNetEnabled();
        // An empty list, such as after onServiceStateChanged dropped every request, skips straight
        // to removing the entry.
        if (!requests.isEmpty()) {
            List<LyricRequest> localList = new ArrayList<>();
            // A request is answered now if the local result is complete, the item has network
            // disabled, or the request lacks flag 4. With flags 3 and 7 queued, status 3 and
            // network enabled, the flag 3 request gets the local result and the flag 7 one waits
            // for NetLyricTask.
            ListUtils.moveIf(requests, localList, req -> completed ||
                    !netEnabled || !BitFlags.hasFlag(req.getFlags(), 4));

            for (LyricRequest request : localList) {
                request.getListener().onLyricLoaded(item, result);
            }

            // 剩余未返回 执行在线请求
            if (!requests.isEmpty()) {
                executor.execute(new NetLyricTask(item));
                return;
            }
        }

        // 所有请求都已满足，移除键值对
        pendingRequests.remove(item);
    }

    void onNetLoaded(PlaybackItem item, LyricText result) {
        if (!BackgroundExecutor.isMainThread()) {
            mainHandler.post(() -> onNetLoaded(item, result));
            return;
        }

        boolean completed = result.getStatus() == 0 || result.getStatus() == 5;
        if (completed) {
            cache.put(item, result);
        }

        // Removing the entry answers every remaining request, whatever its flags.
        List<LyricRequest> requests = pendingRequests.remove(item);
        if (requests == null) {
            return;
        }

        for (LyricRequest request : requests) {
            request.getListener().onLyricLoaded(item, result);
        }
    }

    public void evict(PlaybackItem item) {
        if (!BackgroundExecutor.isMainThread()) {
            mainHandler.post(() -> evict(item));
            return;
        }
        cache.remove(item);
    }
}
