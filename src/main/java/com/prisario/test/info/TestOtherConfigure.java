/*
 * Holds global test-mode switches and two lists of names, and moves them to and from JSON. The
 * flags and the version string are plain replace-on-set values. The two lists only ever grow.
 * parseJsonObject, setAdmobGroupNames and setPreloadAds all append, and nothing here removes
 * entries. toJsonObject writes every field under the key that parseJsonObject reads, turning the
 * lists into JSON arrays.
 */
package com.prisario.test.info;

import com.prisario.adv.request.AdmobIdGroup;

import util.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TestOtherConfigure implements IJsonFormat {
    private boolean mDebug;
    private boolean mHideEnterAd;
    private boolean mHideAllAds;
    private boolean mStatisticsSdkPreInited;
    private boolean mStatisticsSdkInited;
    private String mAdmobVersion;
    /**
     * Both lists are created empty with the object and are only appended to, so their contents
     * depend on the order and number of fill calls.
     */
    private List<String> mPreloadAds = new ArrayList<>();
    private List<String> mAdmobGroupNames = new ArrayList<>();

    public List<String> getAdmobGroupNames() {
        return mAdmobGroupNames;
    }

    public String getAdmobVersion() {
        return mAdmobVersion;
    }

    public List<String> getPreloadAds() {
        return mPreloadAds;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public boolean isHideAllAds() {
        return mHideAllAds;
    }

    public boolean isHideEnterAd() {
        return mHideEnterAd;
    }

    public boolean isStatisticsSdkInited() {
        return mStatisticsSdkInited;
    }

    public boolean isStatisticsSdkPreInited() {
        return mStatisticsSdkPreInited;
    }

    @Override
    public void parseJsonObject(JSONObject jsonObject) throws JSONException {
        // Scalar fields go through the setters and the lenient opt readers, so a missing key
        // yields false or an empty string instead of failing.
        setDebug(jsonObject.optBoolean("mDebug"));
        setHideEnterAd(jsonObject.optBoolean("mHideEnterAd"));
        setHideAllAds(jsonObject.optBoolean("mHideAllAds"));
        setStatisticsSdkPreInited(jsonObject.optBoolean("mStatisticsSdkPreInited"));
        setStatisticsSdkInited(jsonObject.optBoolean("mStatisticsSdkInited"));
        setAdmobVersion(jsonObject.optString("mAdmobVersion"));
        // Unlike the opt calls above, getJSONArray throws JSONException if the key is absent or is
        // not an array. The scalar fields are already set by then, so a throw leaves the object
        // partly updated. The lists are appended to, not replaced, so parsing twice into one
        // object repeats their entries.
        mPreloadAds.addAll(JsonFormatUtils.fromJsonArray(jsonObject.getJSONArray("mPreloadAds")));
        mAdmobGroupNames.addAll(JsonFormatUtils.fromJsonArray(jsonObject.getJSONArray("mAdmobGroupNames")));
    }

    /**
     * Only the map's keys are kept and the AdmobIdGroup values are dropped. The keys are appended,
     * so repeated calls accumulate names, including duplicates.
     */
    public void setAdmobGroupNames(Map<String, AdmobIdGroup> admobGroupNames) {
        mAdmobGroupNames.addAll(admobGroupNames.keySet());
    }

    public void setAdmobVersion(String admobVersion) {
        mAdmobVersion = admobVersion;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void setHideAllAds(boolean hideAllAds) {
        mHideAllAds = hideAllAds;
    }

    public void setHideEnterAd(boolean hideEnterAd) {
        mHideEnterAd = hideEnterAd;
    }

    public void setPreloadAds(String[] preloadAds) {
        // Fills the list only once: the list must still be empty and the array must have a length
        // above zero. For example, calling with {"a"} and then with {"b"} leaves ["a"]. Calling
        // this after parseJsonObject has loaded entries changes nothing.
        if (mPreloadAds.isEmpty() && ArrayUtils.getLength(preloadAds) > 0) {
            Collections.addAll(mPreloadAds, preloadAds);
        }
    }

    public void setStatisticsSdkInited(boolean statisticsSdkInited) {
        mStatisticsSdkInited = statisticsSdkInited;
    }

    public void setStatisticsSdkPreInited(boolean statisticsSdkPreInited) {
        mStatisticsSdkPreInited = statisticsSdkPreInited;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("mDebug", isDebug());
        jsonObject.put("mHideEnterAd", isHideEnterAd());
        jsonObject.put("mHideAllAds", isHideAllAds());
        jsonObject.put("mStatisticsSdkPreInited", isStatisticsSdkPreInited());
        jsonObject.put("mStatisticsSdkInited", isStatisticsSdkInited());
        jsonObject.put("mAdmobVersion", getAdmobVersion());
        // Both lists are stored as arrays under the same keys that parseJsonObject passes to
        // getJSONArray, which keeps the round trip working.
        jsonObject.put("mPreloadAds", JsonFormatUtils.toJsonArray(mPreloadAds));
        jsonObject.put("mAdmobGroupNames", JsonFormatUtils.toJsonArray(mAdmobGroupNames));
        return jsonObject;
    }

    @Override
    public String toString() {
        return "TestOtherConfigure{" +
                "mDebug=" + mDebug +
                ", mHideEnterAd=" + mHideEnterAd +
                ", mHideAllAds=" + mHideAllAds +
                ", mStatisticsSdkPreInited=" + mStatisticsSdkPreInited +
                ", mStatisticsSdkInited=" + mStatisticsSdkInited +
                ", mAdmobVersion='" + mAdmobVersion + '\'' +
                ", mPreloadAds=" + mPreloadAds +
                ", mAdmobGroupNames=" + mAdmobGroupNames +
                '}';
    }
}
