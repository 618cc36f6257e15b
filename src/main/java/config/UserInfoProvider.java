/*
 * Takes the host part of the configured base URL and drops its scheme, port and path.
 */
package config;

import android.net.Uri;

public class UserInfoProvider {
    /**
     * The domain of the backend the screen reports to.
     */
    public static String getDomain() {
        return Uri.parse(BaseUrlProvider.getBaseUrl()).getHost();
    }
}
