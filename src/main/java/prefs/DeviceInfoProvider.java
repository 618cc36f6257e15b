/*
 * Stores and reads the tenant id in its own private preferences file, apart from the account
 * token. Saving null clears the key, so getTenantId then returns null.
 */
package prefs;

import android.content.Context;

import com.valdazo.kooping.common.App;

/**
 * The tenant id (tenant-id header) that binding hands out as the device token.
 */
public class DeviceInfoProvider {
    private static final String PREFS = "DEVICE";

    public static void saveToken(Context context, String tenantId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("tenant_id", tenantId).apply();
    }

    /**
     * Reads through the application context, so any caller can use it without a Context of its
     * own.
     */
    public static String getTenantId() {
        return App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("tenant_id", null);
    }
}
