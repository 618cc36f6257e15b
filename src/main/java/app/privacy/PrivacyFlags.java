/*
 * Process-wide flag recording that the user accepted the privacy policy.
 */
package app.privacy;

public class PrivacyFlags {
    public static boolean privacyAccepted;
}
