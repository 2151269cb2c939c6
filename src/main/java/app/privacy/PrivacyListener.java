/*
 * Receives the user's consent choice and supplies the options used to open the policy.
 */
package app.privacy;

public interface PrivacyListener {
    void onDisagree();

    void onAgree();

    PrivacyOptions getConfig();
}
