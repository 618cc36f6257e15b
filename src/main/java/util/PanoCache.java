/*
 * Stores panorama JSON text in a private preferences file under the key id + "_" + type. For
 * example, id "12" with type "a" is stored as "12_a". get returns null when nothing was stored for
 * that pair.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdazo.kooping.common.App;

/**
 * The panorama JSON last fetched for each id and type, kept as text so a panorama opens again
 * without the network.
 */
public class PanoCache {
    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("PANO", Context.MODE_PRIVATE);
    }

    public static String get(String id, String type) {
        return prefs().getString(id + "_" + type, null);
    }

    public static void put(String id, String type, String json) {
        prefs().edit().putString(id + "_" + type, json).apply();
    }
}
