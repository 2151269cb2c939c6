/*
 * Records an ad SDK's app-wall settings for inspection and carries them to and from JSON, under
 * keys that match the field names. Values come either from an AdSdkConfig through setAppWallParams
 * or from a JSON object through parseJsonObject.
 */
package com.prisario.test.info;

import org.json.JSONException;
import org.json.JSONObject;

import adsdk.AdSdkConfig;

public class TestAppWallConfigure implements IJsonFormat {
    private boolean isLogEnabled;//默认关闭
    private boolean isAppWallEnable = true; //广告大厅模块 是否开启 默认开启
    private boolean isBannerEnable = false; //是否显示banner广告，默认关闭
    private boolean isInterstitialEnable = false; //是否开启插屏广告 默认关闭
    private boolean isGiftInListEnable = false; //列表中是否显示礼物入口，默认关闭
    private int dialogFirstIntervalCount = 2; //弹窗首次展示间隔次数

    public int getDialogFirstIntervalCount() {
        return this.dialogFirstIntervalCount;
    }

    public boolean isAppWallEnable() {
        return this.isAppWallEnable;
    }

    public boolean isBannerEnable() {
        return this.isBannerEnable;
    }

    public boolean isGiftInListEnable() {
        return this.isGiftInListEnable;
    }

    public boolean isInterstitialEnable() {
        return this.isInterstitialEnable;
    }

    public boolean isLogEnabled() {
        return this.isLogEnabled;
    }

    @Override
    public void parseJsonObject(JSONObject jsonObject) {
        // Every key is read with optBoolean or optInt, so a missing key gives false or 0 and
        // replaces the field default. For example, isAppWallEnable becomes false and
        // dialogFirstIntervalCount becomes 0 rather than 2.
        this.isLogEnabled = jsonObject.optBoolean("isLogEnabled");
        this.isAppWallEnable = jsonObject.optBoolean("isAppWallEnable");
        this.isBannerEnable = jsonObject.optBoolean("isBannerEnable");
        this.isInterstitialEnable = jsonObject.optBoolean("isInterstitialEnable");
        this.isGiftInListEnable = jsonObject.optBoolean("isGiftInListEnable");
        this.dialogFirstIntervalCount = jsonObject.optInt("dialogFirstIntervalCount");
    }

    public void setAppWallParams(AdSdkConfig adSdkConfig) {
        // isGiftInListEnable is not taken from the config, so it keeps whatever value it already
        // had.
        this.isLogEnabled = adSdkConfig.isLogEnabled();
        this.isAppWallEnable = adSdkConfig.isAppWallEnable();
        this.isBannerEnable = adSdkConfig.isBannerEnable();
        this.isInterstitialEnable = adSdkConfig.isInterstitialEnable();
        this.dialogFirstIntervalCount = adSdkConfig.getDialogFirstIntervalCount();
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Writes all six fields, including isGiftInListEnable, so parseJsonObject restores each
        // one.
        jsonObject.put("isLogEnabled", this.isLogEnabled);
        jsonObject.put("isAppWallEnable", this.isAppWallEnable);
        jsonObject.put("isBannerEnable", this.isBannerEnable);
        jsonObject.put("isInterstitialEnable", this.isInterstitialEnable);
        jsonObject.put("isGiftInListEnable", this.isGiftInListEnable);
        jsonObject.put("dialogFirstIntervalCount", this.dialogFirstIntervalCount);
        return jsonObject;
    }

    @Override
    public String toString() {
        // Reports only the log and app-wall flags.
        return "TestAppWallConfigure{isLogEnabled=" + this.isLogEnabled + ", isAppWallEnable=" + this.isAppWallEnable + '}';
    }
}
