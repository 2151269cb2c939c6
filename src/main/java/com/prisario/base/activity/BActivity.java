package com.prisario.base.activity;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import basefragment.BaseFragment;

import executor.BackgroundExecutor;
import util.AppContext;
import util.ScreenUtils;

/**
 * Base of every screen: inflates getLayoutId() as rootView, lets subclasses stop the creation in
 * interceptCreate, binds the views in initViews, loads data off the main thread, swaps the
 * fragments of its content and reports orientation flips.
 */
public abstract class BActivity extends AppCompatActivity {

    protected View rootView;
    protected boolean landscape;
    protected boolean resumed;

    protected abstract int getLayoutId();

    /**
     * Called once per process, before the first screen is created, when the Application has not
     * started the app itself.
     */
    public void initApplication(Application application) {
        AppContext.getInstance().init(application);
    }

    /** Returns true to stop the creation; the activity is then finished. */
    protected boolean interceptCreate(Bundle savedInstanceState) {
        return false;
    }

    protected void initView(Bundle savedInstanceState) {
    }

    protected void initViews(View view, Bundle savedInstanceState) {
    }

    /** Fills the bound views with their data; called once the views are bound. */
    protected void initData() {
    }

    protected void registerListeners() {
    }

    protected boolean isStatusBarEnabled() {
        return true;
    }

    /** True for screens that may open before the app is ready (the launch screen itself). */
    protected boolean skipLaunchCheck() {
        return false;
    }

    protected void onOrientationChanged(boolean landscape) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AppContext.getInstance().getApplication() == null) {
            initApplication(getApplication());
        }
        super.onCreate(savedInstanceState);
        if (interceptCreate(savedInstanceState)) {
            if (!isFinishing()) {
                finish();
            }
            return;
        }
        landscape = ScreenUtils.isLandscape(getResources().getConfiguration());
        setContentView(createContentView());
        initView(savedInstanceState);
        initViews(rootView, savedInstanceState);
        initData();
        registerListeners();
        applyTheme();
    }

    /** Inflates getLayoutId() and keeps it as rootView. */
    protected View createContentView() {
        rootView = getLayoutInflater().inflate(getLayoutId(), null);
        return rootView;
    }

    /** Themes the content; called after the views are bound. */
    protected void applyTheme() {
    }

    /** Rebuilds the content views, as on creation. */
    public void reloadContent(Bundle savedInstanceState) {
        setContentView(createContentView());
        initViews(rootView, savedInstanceState);
        initData();
        applyTheme();
    }

    /** Runs in the background; the result goes to onDataLoaded on the main thread. */
    protected Object loadData(Object param) {
        return null;
    }

    protected void onDataLoaded(Object param, Object data) {
    }

    public void reloadData() {
        loadDataAsync();
    }

    protected void loadDataAsync() {
        loadDataAsync(null);
    }

    /** Loads off the main thread; a result that arrives after the screen is gone is dropped. */
    protected void loadDataAsync(final Object param) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                final Object data = loadData(param);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed()) {
                            onDataLoaded(param, data);
                        }
                    }
                });
            }
        });
    }

    /** Puts the fragment in the screen's content; subclasses know the container. */
    public void showFragment(BaseFragment fragment, boolean addToBackStack, boolean animation) {
    }

    /** Shows the fragment, animated when it goes on the back stack. */
    public void changeFragment(BaseFragment fragment, boolean addToBackStack) {
        showFragment(fragment, addToBackStack, addToBackStack);
    }

    public View getRootContentView() {
        return rootView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean nowLandscape = ScreenUtils.isLandscape(newConfig);
        if (landscape != nowLandscape) {
            landscape = nowLandscape;
            onOrientationChanged(nowLandscape);
        }
    }
}
