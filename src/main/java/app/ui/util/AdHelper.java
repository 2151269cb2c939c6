/*
 * Static entry points around the AdManager and AdSdk singletons. setupAds configures both
 * singletons and preloads ad groups. The intent helpers switch app-open and native ads on or off,
 * and the show methods request rewarded or interstitial ads with theme-aware parameters and a
 * callback. The static adPending flag links setAdPending, the main and exit interstitials, which
 * clear it, and showPendingAd, which consumes it.
 */
package app.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.prisario.music.activity.base.BaseActivity;

import app.ads.AdConfig;
import app.ads.AdManager;
import app.theme.DarkTheme;

import util.Logger;

import app.theme.ThemeManager;

import adparams.ExitAdParams;
import adparams.ExtendedAdSetting;
import adparams.MainAdParams;
import adparams.OpenAdParams;

import adsdk.AdSdk;
import adsdk.AdSdkConfig;

/**
 * 广告辅助工具类
 * <p>
 * 管理应用的广告显示逻辑，包括初始化和显示各种类型的广告。
 */
public class AdHelper {

    /**
     * Set through setAdPending, cleared when a main or exit interstitial is requested, and
     * consumed once by showPendingAd.
     */
    private static boolean adPending = false;

    /**
     * 处理启动意图
     */
    public static void handleIntent(Intent intent) {
        // Only VIEW or MUSIC_PLAYER intents turn app-open ads on, and only when ads are not all
        // hidden. Other or null intents leave the setting unchanged.
        if (intent != null && ("android.intent.action.VIEW".equals(intent.getAction()) || "android.intent.action.MUSIC_PLAYER".equals(intent.getAction()))) {
            if (!AdManager.getInstance().isAllAdsHidden()) {
                AdManager.getInstance().setAppOpenEnabled(true);
            }
        }
    }

    /**
     * 检查是否隐藏广告
     */
    public static void checkHideAd(Intent intent) {
        // A null intent or a missing extra keeps native ads enabled; only a true "hideEnterAd"
        // extra disables them.
        boolean hideEnterAd = intent != null && intent.getBooleanExtra("hideEnterAd", false);
        AdManager.getInstance().setNativeEnabled(!hideEnterAd);
    }

    /**
     * 初始化广告SDK
     */
    public static void initAdSdk(Context context) {
        AdManager.getInstance().isNetworkAvailable(context);
    }

    /**
     * 显示开启广告
     */
    public static void showOpenAd(final Activity activity, Runnable runnable) {
        // Passes a dark-theme flag, taken from whether the current theme is a DarkTheme, along
        // with the caller's runnable as callback.
        AdManager.getInstance().showRewardedAd(activity, new OpenAdParams()
                .setDarkTheme(ThemeManager.getInstance().getCurrentTheme() instanceof DarkTheme)
                .setCallback(runnable));
    }

    /**
     * 预加载广告（空实现）
     */
    public static void preloadAd(Context context) {
    }

    /**
     * 设置广告
     */
    public static void setupAds(Context context) {
        AdSdk.getInstance().init(context, new AdSdkConfig()
                .setAdType(2)
                .setLogEnabled(false));

        // The activity filter admits only BaseActivity instances, through isBaseActivity.
        AdManager.getInstance().init(context, new AdConfig()
                .setDebug(false)
                .putFlag(1, true)
                .putFlag(6, false)
                .setActivityFilter(activity -> isBaseActivity(activity)));

        // Names four groups to load up front.
        AdManager.getInstance().loadGroups("ADMOB_BANNER",
                "ADMOB_NATIVE_BANNER", "ADMOB_INTERSTITIAL_FEATURES", "ADMOB_NATIVE");

        // Ad ids are logged only when Logger.debug is set.
        if (Logger.debug) {
            AdManager.getInstance().logAdmobIds();
        }
    }

    private static boolean isBaseActivity(Activity activity) {
        return activity instanceof BaseActivity;
    }

    /**
     * 恢复广告（空实现）
     */
    public static void onAdResume(Context context) {
    }

    public static void setAdPending(boolean isAdPending) {
        adPending = isAdPending;
    }

    /**
     * 显示主界面插屏广告
     */
    public static void showMainInterstitial(final Activity activity, Runnable runnable) {
        // Clearing the flag first means a later showPendingAd does nothing until
        // setAdPending(true) is called again.
        setAdPending(false);
        AdManager.getInstance().showInterstitial("ADMOB_INTERSTITIAL_MAIN", new MainAdParams(activity)
                .setShowLoading(false)
                .setCallback(runnable));
    }

    /**
     * 显示退出广告
     */
    public static void showExitInterstitial(final Activity activity, Runnable runnable) {
        setAdPending(false);
        AdManager.getInstance().showInterstitial("ADMOB_INTERSTITIAL_EXIT", new ExitAdParams(activity)
                .setShowLoading(false)
                .setDarkTheme(ThemeManager.getInstance().getCurrentTheme() instanceof DarkTheme)
                .setCancelable(false)
                .setCallback(runnable));
        // Turns app-open ads off after the exit ad is requested; handleIntent can turn them back
        // on later.
        AdManager.getInstance().setAppOpenEnabled(false);
    }

    /**
     * 显示功能广告
     */
    public static void showFeatureAd(final Activity activity, boolean z) {
        // Delegates with no callback.
        showFeatureAdWithCallback(activity, z, null);
    }

    public static void showFeatureAdWithCallback(final Activity activity, boolean z, Runnable runnable) {
        AdManager.getInstance().showInterstitial("ADMOB_INTERSTITIAL_FEATURES",
                new ExtendedAdSetting(activity, "music")
                        .setShowMode(1)
                        .setCallback(runnable)
                        .setFrequency(20));
    }

    /**
     * 显示待处理广告
     */
    public static void showPendingAd(Activity activity) {
        // The flag is cleared before the dialog is requested, so repeated calls show it at most
        // once per setAdPending(true).
        if (adPending) {
            adPending = false;
            AdManager.getInstance().showGiftDialogIfAllowed(activity, null);
        }
    }

}
