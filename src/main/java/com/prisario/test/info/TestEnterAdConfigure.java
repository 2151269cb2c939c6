/*
 * Records which enter-ad shower ran and with what parameters, for inspection as JSON.
 * setEnterShower takes the name and two flags from MainAdParams, plus the executed flag from
 * AdController. parseJsonObject and toJsonObject use the same four keys.
 */
package com.prisario.test.info;

import org.json.JSONException;
import org.json.JSONObject;

import adcontrol.AdController;
import adparams.MainAdParams;

public class TestEnterAdConfigure implements IJsonFormat {
    private String mName;
    private boolean mFinishActivityWhenAdOpened;
    /**
     * Starts true, but parseJsonObject and setEnterShower both overwrite it.
     */
    private boolean mShowInterstitialAd = true;
    private boolean mEnterAdExecuted;

    public String getName() {
        return this.mName;
    }

    public boolean isEnterAdExecuted() {
        return this.mEnterAdExecuted;
    }

    public boolean isFinishActivityWhenAdOpened() {
        return this.mFinishActivityWhenAdOpened;
    }

    public boolean isShowInterstitialAd() {
        return this.mShowInterstitialAd;
    }

    @Override
    public void parseJsonObject(JSONObject jsonObject) {
        // Missing keys read as an empty string or false, so an absent mShowInterstitialAd turns
        // the default true into false.
        this.mName = jsonObject.optString("mName");
        this.mFinishActivityWhenAdOpened = jsonObject.optBoolean("mFinishActivityWhenAdOpened");
        this.mShowInterstitialAd = jsonObject.optBoolean("mShowInterstitialAd");
        this.mEnterAdExecuted = jsonObject.optBoolean("mEnterAdExecuted");
    }

    /**
     * mEnterAdExecuted comes from AdController's state at the time of the call, not from
     * mainAdParams.
     */
    public void setEnterShower(String name, MainAdParams mainAdParams) {
        this.mName = name;
        this.mFinishActivityWhenAdOpened = mainAdParams.isFinishActivityWhenAdOpened();
        this.mShowInterstitialAd = mainAdParams.isShowInterstitialAd();
        this.mEnterAdExecuted = AdController.isEnterAdExecuted();
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // put drops a null mName instead of storing it, and parseJsonObject then reads it back as
        // an empty string.
        jsonObject.put("mName", this.mName);
        jsonObject.put("mFinishActivityWhenAdOpened", this.mFinishActivityWhenAdOpened);
        jsonObject.put("mShowInterstitialAd", this.mShowInterstitialAd);
        jsonObject.put("mEnterAdExecuted", this.mEnterAdExecuted);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "TestEnterAdConfigure{mName='" + this.mName + '\'' + ", mFinishActivityWhenAdOpened=" + this.mFinishActivityWhenAdOpened + ", mShowInterstitialAd=" + this.mShowInterstitialAd + ", mEnterAdExecuted=" + this.mEnterAdExecuted + '}';
    }
}
