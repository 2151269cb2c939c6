/*
 * Holds the ad settings an app builds before passing them to the ad manager's init. Every setter
 * returns the same instance, so calls can be chained. Before markConfigured runs, putFlag and
 * setShowAds change only the local fields; after it, they also write the value to AdSettings so it
 * takes effect at once. The flag maps are created once and handed out by reference through their
 * getters.
 */
package app.ads;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import provider.AdProvider;
import adgroup.AdListener;
import settings.AdSettings;

public class AdConfig {
    private AdListener listener;
    private List<String> groupNames;
    private AdProvider provider;
    private boolean showAds;
    private boolean retryEnabled;
    private boolean logEnabled;
    private String channel;
    /**
     * Passed to the group registry during init.
     */
    private int intervalMs;
    private long timeoutMs;
    /**
     * Init enables the ad type in AdSettings only when this is 1; every other value disables it.
     */
    private int adType;
    private int retryCount;
    private final SparseBooleanArray boolFlags;
    private final SparseBooleanArray otherBoolFlags;
    private final SparseIntArray intFlags;
    /**
     * Once true it is never reset; putFlag and setShowAds use it to decide whether to forward to
     * AdSettings.
     */
    private boolean configured;
    private ActivityFilter activityFilter;

    /** Picks the activities that the ad manager serves. */
    public interface ActivityFilter {
        boolean accept(Activity activity);
    }

    /**
     * Defaults are ads shown, retry on, a 500 ms interval, a 40000 ms timeout and logging off. Key
     * 6 in boolFlags and key 2 in otherBoolFlags are seeded as explicit false entries.
     */
    public AdConfig() {
        this.showAds = true;
        this.retryEnabled = true;
        this.channel = null;
        this.intervalMs = 500;
        this.timeoutMs = 40000L;
        this.logEnabled = false;
        this.groupNames = new ArrayList<>();
        this.boolFlags = new SparseBooleanArray(5);
        this.otherBoolFlags = new SparseBooleanArray(5);
        this.intFlags = new SparseIntArray(5);
        this.retryCount = 0;
        this.adType = 0;
        this.boolFlags.put(6, false);
        this.otherBoolFlags.put(2, false);
    }

    /**
     * Package-private. Called by init after all fields have been copied into AdSettings.
     */
    void markConfigured() {
        this.configured = true;
    }

    public String getChannel() {
        return this.channel;
    }

    public int getIntervalMs() {
        return this.intervalMs;
    }

    public AdListener getListener() {
        return this.listener;
    }

    public long getTimeoutMs() {
        return this.timeoutMs;
    }

    /**
     * Returns the map itself, so entries added through it land in this config. After configuration
     * those writes skip the forwarding that putFlag does.
     */
    public SparseBooleanArray getBoolFlags() {
        return this.boolFlags;
    }

    public SparseBooleanArray getOtherBoolFlags() {
        return this.otherBoolFlags;
    }

    public SparseIntArray getIntFlags() {
        return this.intFlags;
    }

    public int getAdType() {
        return this.adType;
    }

    public AdProvider getProvider() {
        return this.provider;
    }

    public boolean isShowAds() {
        return this.showAds;
    }

    public boolean isRetryEnabled() {
        return this.retryEnabled;
    }

    public boolean isLogEnabled() {
        return this.logEnabled;
    }

    public AdConfig setDebug(boolean debug) {
        this.logEnabled = debug;
        return this;
    }

    public AdConfig setActivityFilter(ActivityFilter activityFilter) {
        this.activityFilter = activityFilter;
        return this;
    }

    public AdConfig setListener(AdListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Putting an existing key replaces its value. Before configuration the value reaches
     * AdSettings only when init copies the whole map.
     */
    public AdConfig putFlag(int key, boolean value) {
        this.boolFlags.put(key, value);
        if (this.configured) {
            AdSettings.setBoolFlag(key, value);
        }
        return this;
    }

    /**
     * Before configuration the value is applied only when init copies it.
     */
    public AdConfig setShowAds(boolean showAds) {
        this.showAds = showAds;
        if (this.configured) {
            AdSettings.setShowAds(showAds);
        }
        return this;
    }
}
