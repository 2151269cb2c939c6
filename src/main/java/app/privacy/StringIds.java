/*
 * Integer string resource ids; the consent panel reads only the policy format and link ids.
 */
package app.privacy;

public final class StringIds {
    public static final int stringTitle = 2131755170;
    public static final int stringSummary = 2131755983;
    public static final int stringPolicyFormat = 2131755987;
    public static final int stringPolicyLink = 2131755988;
}
