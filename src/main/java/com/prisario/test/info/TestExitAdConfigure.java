/*
 * Captures the settings an exit-ad shower was given, so they can be inspected and moved through
 * JSON. setExitShower overwrites every field from a name and an ExitAdParams. parseJsonObject and
 * toJsonObject use one key per field, named after the field.
 */
package com.prisario.test.info;

import org.json.JSONException;
import org.json.JSONObject;

import adparams.ExitAdParams;

public class TestExitAdConfigure implements IJsonFormat {
    private String mName;
    private boolean mShowInterstitialAd = false;
    private boolean mShowRateDialog = true;
    private boolean mShowExitDialog = true;
    /**
     * These defaults last only until one of the two fill methods runs, since both assign this
     * field and every other one.
     */
    private int mLeavingDialogDuration = 2000;
    private boolean mBlackTheme = false;
    private boolean mLargeIcon = false;
    private boolean mShowLeavingText = true;
    private boolean mShowRateGift = true;

    public int getLeavingDialogDuration() {
        return this.mLeavingDialogDuration;
    }

    public String getName() {
        return this.mName;
    }

    public boolean isBlackTheme() {
        return this.mBlackTheme;
    }

    public boolean isLargeIcon() {
        return this.mLargeIcon;
    }

    public boolean isShowExitDialog() {
        return this.mShowExitDialog;
    }

    public boolean isShowInterstitialAd() {
        return this.mShowInterstitialAd;
    }

    public boolean isShowLeavingText() {
        return this.mShowLeavingText;
    }

    public boolean isShowRateDialog() {
        return this.mShowRateDialog;
    }

    public boolean isShowRateGift() {
        return this.mShowRateGift;
    }

    @Override
    public void parseJsonObject(JSONObject jsonObject) {
        // Every read uses an opt default: a missing key gives an empty string, false or 0.
        // mShowRateDialog, mShowExitDialog, mShowLeavingText and mShowRateGift then drop from true
        // to false, and mLeavingDialogDuration drops from 2000 to 0.
        this.mName = jsonObject.optString("mName");
        this.mShowRateDialog = jsonObject.optBoolean("mShowRateDialog");
        this.mShowInterstitialAd = jsonObject.optBoolean("mShowInterstitialAd");
        this.mShowExitDialog = jsonObject.optBoolean("mShowExitDialog");
        this.mLeavingDialogDuration = jsonObject.optInt("mLeavingDialogDuration");
        this.mBlackTheme = jsonObject.optBoolean("mBlackTheme");
        this.mLargeIcon = jsonObject.optBoolean("mLargeIcon");
        this.mShowLeavingText = jsonObject.optBoolean("mShowLeavingText");
        this.mShowRateGift = jsonObject.optBoolean("mShowRateGift");
    }

    public void setExitShower(String name, ExitAdParams exitAdParams) {
        // The name is stored as passed, since it is not part of ExitAdParams.
        this.mName = name;
        this.mShowInterstitialAd = exitAdParams.isShowInterstitialAd();
        this.mShowRateDialog = exitAdParams.isShowRateDialog();
        this.mShowExitDialog = exitAdParams.isShowExitDialog();
        this.mLeavingDialogDuration = exitAdParams.getLeavingDialogDuration();
        this.mBlackTheme = exitAdParams.isBlackTheme();
        this.mLargeIcon = exitAdParams.isLargeIcon();
        this.mShowLeavingText = exitAdParams.isShowLeavingText();
        this.mShowRateGift = exitAdParams.isShowRateGift();
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // put removes a null mName rather than storing it, so it reads back as an empty string.
        jsonObject.put("mName", this.mName);
        jsonObject.put("mShowRateDialog", this.mShowRateDialog);
        jsonObject.put("mShowInterstitialAd", this.mShowInterstitialAd);
        jsonObject.put("mShowExitDialog", this.mShowExitDialog);
        jsonObject.put("mLeavingDialogDuration", this.mLeavingDialogDuration);
        jsonObject.put("mBlackTheme", this.mBlackTheme);
        jsonObject.put("mLargeIcon", this.mLargeIcon);
        jsonObject.put("mShowLeavingText", this.mShowLeavingText);
        jsonObject.put("mShowRateGift", this.mShowRateGift);
        return jsonObject;
    }

    @Override
    public String toString() {
        // Includes all nine fields, in a different order from the JSON keys.
        return "TestExitAdConfigure{mName='" + this.mName + '\'' + ", mShowInterstitialAd=" + this.mShowInterstitialAd + ", mShowRateDialog=" + this.mShowRateDialog + ", mShowExitDialog=" + this.mShowExitDialog + ", mLeavingDialogDuration=" + this.mLeavingDialogDuration + ", mBlackTheme=" + this.mBlackTheme + ", mLargeIcon=" + this.mLargeIcon + ", mShowLeavingText=" + this.mShowLeavingText + ", mShowRateGift=" + this.mShowRateGift + '}';
    }
}
