/*
 * Describes where the policy text lives, as file names and URLs in a default and a Chinese
 * variant, plus display attributes. The policy getters return the Chinese variant only when the
 * application is available and its language check passes; otherwise they return the default.
 * PrivacyHelper.showWith checks isValid in debug builds.
 */
package app.privacy;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import util.AppContext;
import util.LayoutDirectionUtil;

public class PrivacyOptions {
    private String title;
    private String policyUrl;
    private String policyUrlCn;
    /**
     * isValid requires both file names to keep exactly these default values.
     */
    private String policyFile = "AppPrivacy.html";
    private String policyFileCn = "AppPrivacy_cn.html";
    private int titleColor = Color.WHITE;
    private int backgroundColor = 0XDE000000;
    private Drawable icon;
    private Drawable logo;

    public Drawable getIcon() {
        return icon;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getPolicyFileName() {
        Application app = AppContext.getInstance().getApplication();
        if (app != null && LayoutDirectionUtil.isChinese(app)) {
            return this.policyFileCn;
        }
        return policyFile;
    }

    public String getPolicyUrl() {
        // Returns null when only the default URL was set and the Chinese check passes.
        Application app = AppContext.getInstance().getApplication();
        if (app != null && LayoutDirectionUtil.isChinese(app)) {
            return this.policyUrlCn;
        }
        return policyUrl;
    }
    public String getTitle() {
        return title;
    }

    public Drawable getLogo() {
        return logo;
    }

    public int getTextColor() {
        return titleColor;
    }

    /**
     * Example: new PrivacyOptions().setPolicyUrl(u) alone is invalid because policyUrlCn is still
     * null; setting both URLs makes it valid.
     */
    public boolean isValid() {
        return policyFile.equals("AppPrivacy.html")
                && policyFileCn.equals("AppPrivacy_cn.html")
                && (null != policyUrl) && (null != policyUrlCn);
    }

    public PrivacyOptions setPolicyUrlCn(String policyUrlCn) {
        this.policyUrlCn = policyUrlCn;
        return this;
    }

    public PrivacyOptions setPolicyUrl(String policyUrl) {
        this.policyUrl = policyUrl;
        return this;
    }

}
