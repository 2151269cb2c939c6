package videobase;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import basefragment.BaseFragment;
import bus.EventBus;
import com.prisario.video.activity.base.VideoBaseActivity;
import theme.BindingCallback;
import theme.Theme;
import app.theme.ThemeManager;

/**
 * Base of the video screens' fragments: takes the events it subscribes to while it lives, themes
 * its views, and loads its data in the background through loadData and onDataLoaded.
 */
public abstract class VideoBaseFragment extends BaseFragment<VideoBaseActivity> implements BindingCallback {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getInstance().register(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    public void onThemeChanged(Theme theme) {
        if (contentView != null) {
            ThemeManager.getInstance().applyTheme(contentView, theme, this);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    /** Reloads the data; the list shows its empty view again once the result is in. */
    protected void refreshEmptyView() {
        loadDataAsync();
    }

    protected void loadDataAsync() {
        startBackgroundTask();
    }

    protected Object loadData(Object param) {
        return null;
    }

    protected void onDataLoaded(Object param, Object data) {
    }

    @Override
    protected Object doInBackground(Object data) {
        return loadData(data);
    }

    @Override
    protected void onBackgroundResult(Object data, Object result) {
        onDataLoaded(data, result);
    }

    /** Shows the fragment's own "more" menu from the toolbar's anchor. */
    public void showMoreMenu(View anchor) {
    }
}
