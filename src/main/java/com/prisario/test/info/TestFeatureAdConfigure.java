/*
 * Stores one named ad-display setting and converts it to and from JSON. setDefaultShower fills the
 * fields from an AdSettingBase. toJsonObject writes them under keys that match the field names,
 * and parseJsonObject reads those same keys back, so an object can be saved and rebuilt. The two
 * interval strings, the interstitial flag and both interval counts are filled from a setting only
 * when that setting is an ExtendedAdSetting.
 */
package com.prisario.test.info;

import org.json.JSONException;
import org.json.JSONObject;

import adconfig.AdSettingBase;
import adparams.ExtendedAdSetting;

public class TestFeatureAdConfigure implements IJsonFormat {
    private String mName;
    private boolean mFinishActivityWhenAdOpened;
    private boolean mShowGiftAdWhenFailed;
    private String mIntervalClassify;
    private String mIntervalType;
    private boolean mShowInterstitialAd;
    private int mDefaultIntervalCount;
    private int mFirstIntervalCount;

    public int getDefaultIntervalCount() {
        return mDefaultIntervalCount;
    }

    public int getFirstIntervalCount() {
        return mFirstIntervalCount;
    }

    public String getIntervalClassify() {
        return mIntervalClassify;
    }

    public String getIntervalType() {
        return mIntervalType;
    }

    public boolean isFinishActivityWhenAdOpened() {
        return mFinishActivityWhenAdOpened;
    }

    public String getName() {
        return mName;
    }

    public boolean isShowGiftAdWhenFailed() {
        return mShowGiftAdWhenFailed;
    }

    public boolean isShowInterstitialAd() {
        return mShowInterstitialAd;
    }

    @Override
    public void parseJsonObject(JSONObject jsonObject) {
        // The opt readers never throw when a key is missing. A missing string becomes an empty
        // string, a missing boolean becomes false and a missing int becomes 0, so partial JSON
        // still parses.
        mName = jsonObject.optString("mName");
        mFinishActivityWhenAdOpened = jsonObject.optBoolean("mFinishActivityWhenAdOpened");
        mShowGiftAdWhenFailed = jsonObject.optBoolean("mShowGiftAdWhenFailed");
        mIntervalClassify = jsonObject.optString("mIntervalClassify");
        mIntervalType = jsonObject.optString("mIntervalType");
        mShowInterstitialAd = jsonObject.optBoolean("mShowInterstitialAd");
        mDefaultIntervalCount = jsonObject.optInt("mDefaultIntervalCount");
        mFirstIntervalCount = jsonObject.optInt("mFirstIntervalCount");
    }

    /**
     * Copies the two flags that every AdSettingBase has. The remaining fields change only for an
     * ExtendedAdSetting. With a plain AdSettingBase they keep whatever they held before the call:
     * the defaults on a fresh object, or values left by an earlier parse or call.
     */
    public void setDefaultShower(String name, AdSettingBase setting) {
        mName = name;
        mFinishActivityWhenAdOpened = setting.isFinishActivityWhenAdOpened();
        mShowGiftAdWhenFailed = setting.isShowGiftAdWhenFailed();
        // For example, passing an ExtendedAdSetting whose first interval count is 2 makes
        // getFirstIntervalCount return 2. Passing a plain AdSettingBase leaves it at 0 on a new
        // object.
        if (setting instanceof ExtendedAdSetting) {
            ExtendedAdSetting showerInfo = (ExtendedAdSetting) setting;
            mIntervalClassify = showerInfo.getIntervalClassify();
            mIntervalType = showerInfo.getIntervalType();
            mShowInterstitialAd = showerInfo.isShowInterstitialAd();
            mDefaultIntervalCount = showerInfo.getDefaultIntervalCount();
            mFirstIntervalCount = showerInfo.getFirstIntervalCount();
        }
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        // Each key written here is the exact key that parseJsonObject reads, so the output of this
        // method can be fed back through parseJsonObject.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mName", getName());
        jsonObject.put("mFinishActivityWhenAdOpened", isFinishActivityWhenAdOpened());
        jsonObject.put("mShowGiftAdWhenFailed", isShowGiftAdWhenFailed());
        jsonObject.put("mIntervalClassify", getIntervalClassify());
        jsonObject.put("mIntervalType", getIntervalType());
        jsonObject.put("mShowInterstitialAd", isShowInterstitialAd());
        jsonObject.put("mDefaultIntervalCount", getDefaultIntervalCount());
        jsonObject.put("mFirstIntervalCount", getFirstIntervalCount());
        return jsonObject;
    }

    @Override
    public String toString() {
        return "TestFeatureAdConfigure{" +
                "mName='" + mName + '\'' +
                ", mFinishActivityWhenAdOpened=" + mFinishActivityWhenAdOpened +
                ", mShowGiftAdWhenFailed=" + mShowGiftAdWhenFailed +
                ", mIntervalClassify='" + mIntervalClassify + '\'' +
                ", mIntervalType='" + mIntervalType + '\'' +
                ", mShowInterstitialAd=" + mShowInterstitialAd +
                ", mDefaultIntervalCount=" + mDefaultIntervalCount +
                '}';
    }
}
