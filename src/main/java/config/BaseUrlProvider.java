/*
 * Resolves the backend base URL on first use and caches it in a static field, so the preferences
 * are read at most once until the field is set again.
 */
package config;

import android.content.Context;

import com.valdazo.kooping.R;
import com.valdazo.kooping.common.App;

public class BaseUrlProvider {
    /**
     * Set by KooPingService.setBaseUrl; until then the stored URL, else the default_base_url
     * setting, is used.
     */
    public static String baseUrl;

    public static String getBaseUrl() {
        if (baseUrl == null) {
            Context context = App.getContext();
            // The resource default applies only when the BASE_URL preferences hold no
            // KooPingBaseUrl entry.
            baseUrl = context.getSharedPreferences("BASE_URL", Context.MODE_PRIVATE)
                    .getString("KooPingBaseUrl", context.getString(R.string.default_base_url));
        }
        return baseUrl;
    }
}
