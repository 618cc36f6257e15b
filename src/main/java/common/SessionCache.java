/*
 * Gives the device one lasting id: the first call makes a random id and stores it in the DEVICE
 * preferences, and later calls read it back. All callers share one instance, and the synchronized
 * getter keeps two first calls from making two different ids.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdazo.kooping.common.App;

import java.util.UUID;

/**
 * The device id the screen binds with: made once and kept.
 */
public class SessionCache {
    private static final SessionCache instance = new SessionCache();

    public static SessionCache getInstance() {
        return instance;
    }

    public synchronized String getDeviceId() {
        SharedPreferences preferences = App.getContext().getSharedPreferences("DEVICE", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("device_id", null);
        if (deviceId == null) {
            // A UUID without its four hyphens, so 36 characters become 32 hex digits.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }
}
