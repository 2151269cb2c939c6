/*
 * Records a snapshot of the app's ad setup into one shared TestData object, but only while
 * Logger.enabled is true; every apply method returns at once otherwise and leaves testData
 * untouched. Callers push configuration through the single instance as it becomes known. Each
 * apply method creates the matching sub-configure object on first use, stores it in testData and
 * then overwrites its contents, so later calls replace earlier values. getTestData hands out the
 * accumulated state.
 */
package ads.test;

import android.content.Context;

import adcontrol.AdVisibility;

import adsdk.AdSdkConfig;

import app.ads.AdConfig;
import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.adv.request.RequestBuilder;
import com.prisario.test.info.TestAdvConfigure;
import com.prisario.test.info.TestAppWallConfigure;
import com.prisario.test.info.TestData;
import com.prisario.test.info.TestEnterAdConfigure;
import com.prisario.test.info.TestExitAdConfigure;
import com.prisario.test.info.TestFeatureAdConfigure;

import params.InterstitialParams;
import adparams.MainAdParams;
import adparams.ExitAdParams;
import adconfig.AdSettingBase;

import util.Logger;

public class TestConfigManager {

    private static TestConfigManager instance;
    /**
     * Created once in the constructor and only filled in afterwards; the reference never changes,
     * so getTestData always returns the same object.
     */
    private final TestData testData;

    private TestConfigManager() {
        testData = new TestData();
    }

    /**
     * Double-checked lock: the first null test skips the lock once the instance exists, and the
     * second stops two threads that both saw null from creating two managers.
     */
    public static TestConfigManager getInstance() {
        if (instance == null) {
            synchronized (TestConfigManager.class) {
                if (instance == null) {
                    instance = new TestConfigManager();
                }
            }
        }
        return instance;
    }

    public TestData getTestData() {
        return testData;
    }


    /**
     * 保存管理类的广告设置
     **/
    public void applyAdvConfigure(Context context, AdConfig adConfig) {
        if (!Logger.enabled) {
            return;
        }
        // Created on the first call and kept in testData, so later calls update the same object
        // instead of replacing it.
        TestAdvConfigure testAdvConfigure = testData.getTestAdvConfigure();
        if (testAdvConfigure == null) {
            testAdvConfigure = new TestAdvConfigure();
            testData.setTestAdvConfigure(testAdvConfigure);
        }
        testAdvConfigure.setAdvConfigure(adConfig);
        // These flags are copied as they stand at call time, so a later change to AdVisibility or
        // Logger.debug is recorded only when applyAdvConfigure runs again.
        testData.getTestOtherConfigure().setAdmobGroupNames(RequestBuilder.getAdmobGroupNames());
        testData.getTestOtherConfigure().setDebug(Logger.debug);
        testData.getTestOtherConfigure().setHideAllAds(AdVisibility.isAllAdsHidden());
        testData.getTestOtherConfigure().setHideEnterAd(AdVisibility.isEnterAdHidden());
        testData.getTestOtherConfigure().setAdmobVersion(context.getString(R.string.admob_version));
    }

    /**
     * 保存应用墙的相关配置信息
     *
     * @param sdkConfig AdSdkConfig
     */
    public void applyAppWallConfigure(AdSdkConfig sdkConfig) {
        if (!Logger.enabled) {
            return;
        }
        TestAppWallConfigure configure = testData.getTestAppWallConfigure();
        if (configure == null) {
            configure = new TestAppWallConfigure();
            testData.setTestAppWallConfigure(configure);
        }
        configure.setAppWallParams(sdkConfig);
    }

    /**
     * 保存展示器配置
     *
     * @param group   展示器组别
     * @param showers 展示器
     */
    public void applyShower(String group, InterstitialParams showers) {
        if (!Logger.enabled) {
            return;
        }
        // Dispatch is by runtime type and the checks run in this order, so an object matching
        // several types is stored only by the first matching branch; null or any other type is
        // ignored without error.
        if (showers instanceof MainAdParams) {
            TestEnterAdConfigure configure = testData.getTestEnterAdConfigure();
            if (configure == null) {
                configure = new TestEnterAdConfigure();
                testData.setTestEnterAdConfigure(configure);
            }
            configure.setEnterShower(group, (MainAdParams) showers);
        } else if (showers instanceof ExitAdParams) {
            TestExitAdConfigure configure = testData.getTestExitAdConfigure();
            if (configure == null) {
                configure = new TestExitAdConfigure();
                testData.setTestExitAdConfigure(configure);
            }
            configure.setExitShower(group, (ExitAdParams) showers);
        } else if (showers instanceof AdSettingBase) {
            TestFeatureAdConfigure configure = testData.getTestFeatureAdConfigure();
            if (configure == null) {
                configure = new TestFeatureAdConfigure();
                testData.setTestFeatureAdConfigure(configure);
            }
            configure.setDefaultShower(group, (AdSettingBase) showers);
        }
    }

    /**
     * 保存预加载信息
     *
     * @param loadAdKeys 预加载广告位
     */
    public void applyPreloadAds(String[] loadAdKeys) {
        if (!Logger.enabled) {
            return;
        }
        // The array is passed straight to the setter and replaces the previously stored preload
        // keys.
        testData.getTestOtherConfigure().setPreloadAds(loadAdKeys);
    }

}
