/*
 * Mutable settings for the consent panel, built with chained setters that each return the same
 * instance. The defaults are light mode, blue links, and no container or listener.
 */
package app.privacy;

import android.graphics.Color;
import android.view.ViewGroup;

public class PrivacyConfig {
    private boolean darkMode = false;
    /**
     * When this is null, PrivacyPolicyView.show attaches the panel to the activity's content view
     * instead.
     */
    private ViewGroup container;
    private PrivacyListener listener;
    private int linkColor = Color.BLUE;
    private int backgroundColor = 0X66000000;
    private int textColor = Color.WHITE;

    public PrivacyConfig() {
    }

    public ViewGroup getContainer() {
        return container;
    }


    public PrivacyListener getListener() {
        return listener;
    }

    public int getLinkColor() {
        return linkColor;
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    public PrivacyConfig setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        return this;
    }

    public PrivacyConfig setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public PrivacyConfig setListener(PrivacyListener listener) {
        this.listener = listener;
        return this;
    }

    public PrivacyConfig setLinkColor(int linkColor) {
        this.linkColor = linkColor;
        return this;
    }
}
