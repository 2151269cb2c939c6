package app.ui.util;

import android.app.Activity;
import android.view.View;

import binding.ViewBinding;
import binding.ViewHolder;

/**
 * View 绑定工具类
 * <p>
 * 支持通过资源 ID 数组查找多个 View 并交给 ViewBinding。
 */
public class ViewBinder {

    /**
     * 通过资源 ID 数组绑定 View
     * <p>
     * 根据上下文类型自动选择查找方式（Activity 使用 findViewById，其他使用 view.findViewById）。
     */
    public static void bindViewsById(View view, int... viewIds) {
        View[] views = new View[viewIds.length];
        // With an Activity context, ids are looked up in the whole window, not only inside view.
        // Ids that are not found leave null entries.
        if (view.getContext() instanceof Activity) {
            Activity activity = (Activity) view.getContext();
            for (int i = 0; i < viewIds.length; i++) {
                views[i] = activity.findViewById(viewIds[i]);
            }
        } else {
            for (int i = 0; i < viewIds.length; i++) {
                views[i] = view.findViewById(viewIds[i]);
            }
        }
        bindViews(view, views);
    }

    /**
     * 绑定 View 数组
     * <p>
     * 如果 view 是 ViewBinding，则将每个 View 包装后交给它。
     */
    public static void bindViews(View view, View... views) {
        // Views that are not a ViewBinding are ignored. Null entries are still wrapped and bound.
        if (view instanceof ViewBinding) {
            ViewBinding binding = (ViewBinding) view;
            for (View boundView : views) {
                binding.bind(new ViewHolder(boundView));
            }
        }
    }

}
