/*
 * Lazily created singleton over the private shared-preferences file "video_preference". It holds
 * the safe-lock mode and type, number and pattern passwords, security question and answer, and the
 * two video view types. Every setter saves with apply(), so later getters see the new value at
 * once while disk writing happens asynchronously.
 */
package app.hide;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

public class VideoPreferences {

    /**
     * Created on the first getInstance call, which needs AppContext to hold a context by then.
     */
    private static VideoPreferences INSTANCE;
    private SharedPreferences preferences;

    private VideoPreferences() {
        preferences = AppContext.getInstance().getContext().getSharedPreferences("video_preference", Context.MODE_PRIVATE);
    }

    public static VideoPreferences getInstance() {
        if (INSTANCE == null) {
            synchronized (VideoPreferences.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VideoPreferences();
                }
            }
        }
        return INSTANCE;
    }

    public int getSafeLockMode() {
        return preferences.getInt("key_safe_lock_mode", 0);
    }

    public String getSafeNumberPassword() {
        return preferences.getString("key_safe_number_password", null);
    }

    public String getSafePatternPassword() {
        return preferences.getString("key_safe_pattern_password", null);
    }

    public String getSecurityAnswer() {
        return preferences.getString("key_security_answer", null);
    }

    /**
     * The question defaults to an empty string while the passwords and answer default to null;
     * TextUtils.isEmpty in VideoMediaUtils treats both as unset.
     */
    public String getSecurityQuestion() {
        return preferences.getString("key_security_question", "");
    }

    public int getSubVideoViewType() {
        return preferences.getInt("key_sub_video_view_type", 1);
    }

    /**
     * Returns 7 when nothing is stored; the sub view type above defaults to 1.
     */
    public int getVideoViewType() {
        return preferences.getInt("key_video_view_type", 7);
    }

    public boolean isSafeLockType() {
        // Defaults to true when never set.
        return preferences.getBoolean("key_safe_lock_type", true);
    }

    public void setSafeLockMode(int safeLockMode) {
        preferences.edit().putInt("key_safe_lock_mode", safeLockMode).apply();
    }

    public void setSafeNumberPassword(String numberPassword) {
        preferences.edit().putString("key_safe_number_password", numberPassword).apply();
    }

    public void setSafePatternPassword(String patternPassword) {
        preferences.edit().putString("key_safe_pattern_password", patternPassword).apply();
    }

    public void setSafeLockType(boolean safeLockType) {
        preferences.edit().putBoolean("key_safe_lock_type", safeLockType).apply();
    }

    public void setSecurityAnswer(String answer) {
        preferences.edit().putString("key_security_answer", answer).apply();
    }

    public void setSecurityQuestion(String question) {
        preferences.edit().putString("key_security_question", question).apply();
    }

    public void setSubVideoViewType(int videoViewType) {
        preferences.edit().putInt("key_sub_video_view_type", videoViewType).apply();
    }

    public void setVideoViewType(int videoViewType) {
        preferences.edit().putInt("key_video_view_type", videoViewType).apply();
    }

}
