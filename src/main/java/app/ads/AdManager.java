/*
 * Process-wide entry point for ads. It is a lazily created singleton whose init binds the
 * application context, registers activity lifecycle callbacks and copies the config into the
 * static AdSettings. It then marks the config as configured, so later config setters write through
 * directly. Ad groups are looked up by name in one GroupRegistry, which loading, native container
 * creation, app-open display and interstitial display all go through. Native containers are built
 * from the stored context, so init has to run first.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.prisario.adv.FullNativeAdsContainer;
import com.prisario.adv.NativeAdsContainer;
import com.prisario.adv.request.AdmobIdGroup;
import com.prisario.adv.request.RequestBuilder;

import ads.test.TestConfigManager;
import registry.GroupRegistry;
import settings.AdSettings;
import util.AppContext;
import util.Logger;
import util.NetworkUtil;
import adparams.ExtendedAdSetting;
import params.InterstitialParams;
import adparams.OpenAdParams;
import gift.GiftCounter;
import adsdk.AdSdk;
import adgroup.AdActivityCallbacks;
import adgroup.AdGroup;
import adgroup.AppOpenCallback;
import adgroup.InterstitialAdGroup;
import adgroup.NativeAdGroup;
import launcher.OpenAdLauncher;

import java.util.Map;

public class AdManager {
    private static AdManager instance;
    private AdConfig config;
    private final GroupRegistry groupRegistry;
    private Context context;

    private AdManager() {
        this.groupRegistry = new GroupRegistry();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check makes sure two threads that both pass the outer check create only one instance.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * True only when ads are not globally hidden and the SDK reports itself enabled.
     */
    public boolean isAdsAvailable() {
        return !AdSettings.isAllAdsHidden() && AdSdk.getInstance().isEnabled();
    }

    public boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable();
    }

    public GroupRegistry getGroupRegistry() {
        return this.groupRegistry;
    }

    public AdConfig getConfig() {
        return this.config;
    }

    /**
     * Both fields are set only by init, so this is false until init has succeeded.
     */
    public boolean isInitialized() {
        return this.context != null && this.config != null;
    }

    /**
     * A second call with the same application context returns early, so any new config passed then
     * is ignored. A different application context runs the whole setup again, including another
     * lifecycle callback registration. A null config falls back to defaults. The cast to
     * Application relies on the application context being an Application.
     */
    public void init(Context context, AdConfig config) {
        Context appContext = context.getApplicationContext();
        if (appContext == null || appContext == this.context) {
            return;
        }
        this.context = appContext;
        this.config = (config != null ? config : new AdConfig());

        AppContext.getInstance().init((Application) appContext);
        AppContext.getInstance().getApplication().registerActivityLifecycleCallbacks(new AdActivityCallbacks());

        this.groupRegistry.setIntervalMs(this.config.getIntervalMs());
        AdSettings.setShowAds(this.config.isShowAds());
        AdSettings.setAdTypeEnabled(this.config.getAdType() == 1);
        AdSettings.setLogEnabled(this.config.isLogEnabled());
        AdSettings.setBoolFlags(this.config.getBoolFlags());
        AdSettings.setOtherBoolFlags(this.config.getOtherBoolFlags());
        AdSettings.setIntFlags(this.config.getIntFlags());
        AdSettings.setTimeoutMs(this.config.getTimeoutMs());
        AdSettings.setListener(this.config.getListener());
        AdSettings.setProvider(this.config.getProvider());
        AdSettings.setRetryEnabled(this.config.isRetryEnabled());

        // Runs after every value has been copied, so that from here on the config setters forward
        // changes themselves.
        this.config.markConfigured();
        // The test hook sees the settings after they have been applied.
        TestConfigManager.getInstance().applyAdvConfigure(appContext, this.config);
    }

    public boolean isGroupEnabled(String name) {
        return this.groupRegistry.contains(name);
    }

    public boolean isAdFree() {
        return AdSettings.isAdFree();
    }

    public boolean isAllAdsHidden() {
        return AdSettings.isAllAdsHidden();
    }

    /**
     * Logs at error level whether or not Logger.enabled is set. Each group key is written as a
     * header line, followed by its ids indented with a tab.
     */
    public void logAdmobIds() {
        Map<String, AdmobIdGroup> idMap = RequestBuilder.getIdGroups();
        StringBuilder sb = new StringBuilder();
        sb.append("AdmobIdGroup:\n-----------------------------------------------\n");
        for (Map.Entry<String, AdmobIdGroup> entry : idMap.entrySet()) {
            sb.append("\n").append(entry.getKey()).append(":\n");
            for (String id : entry.getValue().getItems()) {
                sb.append("\t").append(id).append("\n");
            }
        }
        sb.append("\n-----------------------------------------------");
        Log.e("AdvManager", sb.toString());
    }

    /**
     * A null array does nothing. An empty array loads nothing but still passes the array to the
     * preload hook.
     */
    public void loadGroups(String... names) {
        if (names != null) {
            for (String name : names) {
                this.groupRegistry.load(name);
            }
            TestConfigManager.getInstance().applyPreloadAds(names);
        }
    }

    public void setTestMode(Context context, boolean testMode) {
        AdSettings.setTestMode(testMode);
    }

    public void setAppOpenEnabled(boolean enabled) {
        AdSettings.setAppOpenEnabled(enabled);
    }

    public void setNativeEnabled(boolean enabled) {
        AdSettings.setNativeEnabled(enabled);
    }

    /**
     * Group types 4 and 8 get a plain container and type 10 gets a full one; any other type
     * returns null and logs when logging is on. An unknown name returns null without a log. For
     * the accepted types the group is cast to NativeAdGroup, given the container and loaded into
     * it.
     */
    public NativeAdsContainer createNativeContainer(String groupName, int layoutId) {
        NativeAdsContainer container = null;
        AdGroup group = this.groupRegistry.getGroup(groupName);
        if (group != null) {
            if (group.getType() == 4 || group.getType() == 8) {
                container = new NativeAdsContainer(this.context);
            } else if (group.getType() == 10) {
                container = new FullNativeAdsContainer(this.context);
            }
            if (container != null) {
                container.setGroupName(groupName);
                container.setInflateLayoutId(layoutId);
                NativeAdGroup nativeGroup = (NativeAdGroup)group;
                nativeGroup.setContainer(container);
                nativeGroup.load();
            }
            else if (Logger.enabled) {
                Log.e("AdvManager", groupName + "不是Native类型广告");
            }
        }
        return container;
    }

    /**
     * With no registered app-open group, the callback is told false at once. A null callback
     * leaves any callback already on the group in place.
     */
    public void showAppOpenAd(Activity activity, AppOpenCallback callback) {
        AdGroup group = this.groupRegistry.getGroup("ADMOB_APP_OPEN");
        if (group != null) {
            if (callback != null) {
                group.setCallback(callback);
            }
            group.show(activity);
        }
        else if (callback != null) {
            callback.onShowResult(false);
        }
    }

    public void showRewardedAd(Activity activity, OpenAdParams openAdParams) {
        OpenAdLauncher.launch(activity, openAdParams);
    }

    /**
     * The test hook runs before isRequestAllowed is read, so it can change the params. Dispatch
     * always happens, with a null group when the request is not allowed, the name is unknown or
     * the group type is not 2.
     */
    public void showInterstitial(String groupName, InterstitialParams interstitialParams) {
        TestConfigManager.getInstance().applyShower(groupName, interstitialParams);
        boolean allowed = interstitialParams.isRequestAllowed();
        if (Logger.enabled) {
            Log.v("AdvManager", "showInterstitialAdv isRequestAllowed:" + allowed);
        }
        InterstitialAdGroup adGroup = null;
        if (allowed) {
            AdGroup group = this.groupRegistry.getGroup(groupName);
            if (group != null) {
                if (group.getType() == 2) {
                    adGroup = (InterstitialAdGroup)group;
                } else if (Logger.enabled) {
                    Log.e("AdvManager", groupName + "不是全屏广告类型!");
                }
            }
        }
        interstitialParams.dispatch(adGroup, allowed);
    }

    /**
     * Checks run in order: an app-open ad is showing, a dialog is showing, the gift dialog open
     * count is above zero, the app-open count is at most 1, and ads are unavailable. The first
     * match blocks the dialog. In mode 1 the dialog shows without the interval test. Otherwise,
     * with intervalCount 3 and dialogInterval 3 it shows and the count is reset to 0, while with
     * intervalCount 2 only the runnable runs.
     */
    public void showGiftDialogIfAllowed(Activity activity, Runnable runnable) {
        boolean isEnabled = Logger.enabled;
        if (AdSettings.isAppOpenShowing()) {
            if (isEnabled) {
                Log.e("GiftDisplayDialog", "show disallowed : AppOpenAdShowing");
            }
        }
        else if (AdSettings.isDialogShowing()) {
            if (isEnabled) {
                Log.e("GiftDisplayDialog", "show disallowed : DialogShowing");
            }
        }
        else if (AdSettings.getGiftDialogOpenCount() > 0) {
            if (isEnabled) {
                Log.e("GiftDisplayDialog", "show disallowed : GiftDialogOpenCount");
            }
        }
        else if (GiftCounter.getAppOpenCount() <= 1) {
            if (isEnabled) {
                Log.e("GiftDisplayDialog", "show disallowed : AppOpenCount " + GiftCounter.getAppOpenCount());
            }
        }
        else if (isAdsAvailable()) {
            if (GiftCounter.getMode() == 1) {
                AdSdk.getInstance().showGiftDialog(activity, runnable);
                return;
            }
            int count = ExtendedAdSetting.getIntervalCount();
            int interval = AdSdk.getInstance().getSettings().getInterval();
            int dialogInterval = GiftCounter.getDialogInterval(interval);
            if (isEnabled) {
                Log.e("GiftDisplayDialog", "show : intervalCount " + count + " defaultInterval:" + interval + " dialogInterval:" + dialogInterval);
            }
            if (count >= dialogInterval) {
                AdSdk.getInstance().showGiftDialog(activity, runnable);
                ExtendedAdSetting.setIntervalCount(0);
                return;
            }
        }
        else if (isEnabled) {
            Log.e("GiftDisplayDialog", "show disallowed : hide all ads or no gift");
        }
        // Reached on every path that does not show the dialog; when the dialog is shown, the
        // runnable is handed to showGiftDialog instead.
        if (runnable != null) {
            runnable.run();
        }
    }
}
