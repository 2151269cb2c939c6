/*
 * Holds a serializable snapshot of an ad configuration for inspection. It is filled either from a
 * live AdConfig through setAdvConfigure or from JSON through parseJsonObject, and toJsonObject
 * writes back the same keys that parseJsonObject reads. The three list fields hold sparse-array
 * entries flattened to "key-value" strings. Listener and provider objects are reduced to whether
 * they were set.
 */
package com.prisario.test.info;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads.AdConfig;

public class TestAdvConfigure implements IJsonFormat {
    private boolean mEnable;
    private boolean mUseTestId;
    private String mAdLimitLevel;
    private int mAdLoadIntervalTime;
    private boolean mMuted;
    private long mAppOpenAdTime;
    /**
     * Each of the three lists holds one sparse-array pair per entry, written as "key-value", such
     * as "3-true" or "2-10". The initial capacities only size the backing arrays.
     */
    private List<String> mClassifyEnable = new ArrayList<>();
    private List<String> mClassifyFirstEnable = new ArrayList<>(5);
    private List<String> mClassifyMaxCount = new ArrayList<>(5);
    private boolean mHasAppOpenAdCallBack;
    private boolean mHasGiftRestartDialogCallBack;

    public String getAdLimitLevel() {
        return mAdLimitLevel;
    }

    public int getAdLoadIntervalTime() {
        return mAdLoadIntervalTime;
    }

    public long getAppOpenAdTime() {
        return mAppOpenAdTime;
    }

    public List<String> getClassifyEnable() {
        return mClassifyEnable;
    }

    public List<String> getClassifyFirstEnable() {
        return mClassifyFirstEnable;
    }

    public List<String> getClassifyMaxCount() {
        return mClassifyMaxCount;
    }

    public boolean isHasAppOpenAdCallBack() {
        return mHasAppOpenAdCallBack;
    }

    public boolean isHasGiftRestartDialogCallBack() {
        return mHasGiftRestartDialogCallBack;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public boolean isMuted() {
        return mMuted;
    }

    public boolean isUseTestId() {
        return mUseTestId;
    }

    @Override
    public void parseJsonObject(JSONObject jsonObject) throws JSONException {
        // Scalar keys are read with opt methods, so a missing key yields false, an empty string or
        // 0.
        this.mEnable = jsonObject.optBoolean("mEnable");
        this.mUseTestId = jsonObject.optBoolean("mUseTestId");
        this.mAdLimitLevel = jsonObject.optString("mAdLimitLevel");
        this.mAdLoadIntervalTime = jsonObject.optInt("mAdLoadIntervalTime");
        this.mMuted = jsonObject.optBoolean("mMuted");
        this.mAppOpenAdTime = jsonObject.optInt("mAppOpenAdTime");
        this.mHasAppOpenAdCallBack = jsonObject.optBoolean("mHasAppOpenAdCallBack");
        this.mHasGiftRestartDialogCallBack = jsonObject.optBoolean("mHasGiftRestartDialogCallBack");
        // The list keys use getJSONArray, which throws JSONException when a key is absent or not
        // an array; by that point the scalar fields are already assigned. Entries are appended to
        // whatever the lists already hold.
        this.mClassifyEnable.addAll(JsonFormatUtils.fromJsonArray(jsonObject.getJSONArray("mClassifyEnable")));
        this.mClassifyFirstEnable.addAll(JsonFormatUtils.fromJsonArray(jsonObject.getJSONArray("mClassifyFirstEnable")));
        this.mClassifyMaxCount.addAll(JsonFormatUtils.fromJsonArray(jsonObject.getJSONArray("mClassifyMaxCount")));
    }

    public void setAdvConfigure(AdConfig adConfig) {
        // mMuted takes isRetryEnabled, mUseTestId takes isLogEnabled, mAppOpenAdTime takes
        // getTimeoutMs and mAdLimitLevel takes getChannel, so the JSON keys carry these values.
        this.mEnable = adConfig.isShowAds();
        this.mMuted = adConfig.isRetryEnabled();
        this.mUseTestId = adConfig.isLogEnabled();
        this.mAppOpenAdTime = adConfig.getTimeoutMs();
        this.mAdLimitLevel = adConfig.getChannel();
        this.mAdLoadIntervalTime = adConfig.getIntervalMs();
        // Only whether the listener and provider are set is recorded, since the objects themselves
        // are not written to JSON.
        this.mHasAppOpenAdCallBack = adConfig.getListener() != null;
        this.mHasGiftRestartDialogCallBack = adConfig.getProvider() != null;
        // The lists are appended to, not replaced, so a second call leaves the first call's
        // entries in place ahead of the new ones.
        addSparseBooleanArray(adConfig.getBoolFlags(), this.mClassifyEnable);
        addSparseBooleanArray(adConfig.getOtherBoolFlags(), this.mClassifyFirstEnable);
        addSparseIntArray(adConfig.getIntFlags(), this.mClassifyMaxCount);
    }

    private void addSparseBooleanArray(SparseBooleanArray array, List<String> toList) {
        // Walks the array by index, which follows ascending key order. Key 7 mapped to true
        // becomes "7-true", and a negative key such as -1 mapped to false becomes "-1-false".
        for (int index = 0; index < array.size(); index++) {
            toList.add(array.keyAt(index) + "-" + array.valueAt(index));
        }
    }

    private void addSparseIntArray(SparseIntArray array, List<String> toList) {
        // Int values use the same format: key 2 mapped to 10 becomes "2-10".
        for (int index = 0; index < array.size(); index++) {
            toList.add(array.keyAt(index) + "-" + array.valueAt(index));
        }
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mEnable", this.mEnable);
        jsonObject.put("mUseTestId", this.mUseTestId);
        // JSONObject.put with a null value removes the key. A null mAdLimitLevel is therefore left
        // out and reads back through optString as an empty string.
        jsonObject.put("mAdLimitLevel", this.mAdLimitLevel);
        jsonObject.put("mAdLoadIntervalTime", this.mAdLoadIntervalTime);
        jsonObject.put("mMuted", this.mMuted);
        jsonObject.put("mAppOpenAdTime", this.mAppOpenAdTime);
        jsonObject.put("mHasAppOpenAdCallBack", this.mHasAppOpenAdCallBack);
        jsonObject.put("mHasGiftRestartDialogCallBack", this.mHasGiftRestartDialogCallBack);
        jsonObject.put("mClassifyEnable", JsonFormatUtils.toJsonArray(this.mClassifyEnable));
        jsonObject.put("mClassifyFirstEnable", JsonFormatUtils.toJsonArray(this.mClassifyFirstEnable));
        jsonObject.put("mClassifyMaxCount", JsonFormatUtils.toJsonArray(this.mClassifyMaxCount));
        return jsonObject;
    }

    @Override
    public String toString() {
        return "TestAdvConfigure{" +
                "mEnable=" + mEnable +
                ", mUseTestId=" + mUseTestId +
                ", mAdLimitLevel='" + mAdLimitLevel + '\'' +
                ", mAdLoadIntervalTime=" + mAdLoadIntervalTime +
                ", mMuted=" + mMuted +
                ", mAppOpenAdTime=" + mAppOpenAdTime +
                ", mClassifyEnable=" + mClassifyEnable +
                ", mClassifyFirstEnable=" + mClassifyFirstEnable +
                ", mClassifyMaxCount=" + mClassifyMaxCount +
                ", mHasAppOpenAdCallBack=" + mHasAppOpenAdCallBack +
                ", mHasGiftRestartDialogCallBack=" + mHasGiftRestartDialogCallBack +
                '}';
    }
}
