/*
 * Wraps the app's SETTINGS preferences. The getters read flags with their defaults on every call,
 * while picSeconds is read once when the store is built and is then served from the field. All
 * changes go through the one shared editor, so edits staged by different callers are committed
 * together by whichever apply() runs next.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdazo.kooping.common.App;

/**
 * The screen's stored settings. Writers use editor and apply() themselves.
 */
public class SettingsStore {
    private static SettingsStore instance;
    private final Context context;
    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;
    /**
     * Seconds an image or PDF page stays before auto-play moves on (1 to 30).
     */
    public long picSeconds;

    private SettingsStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Defaults to 5 when nothing is stored. A value stored later is not seen here until a new
        // store is built, unless the field itself is updated.
        picSeconds = preferences.getLong("picSeconds", 5);
    }

    /**
     * One store per application (a test host starts a new one per test).
     */
    public static synchronized SettingsStore getInstance() {
        // Comparing contexts rebuilds the store whenever App.getContext() returns a different
        // object, so one application's store is never handed to another.
        if (instance == null || instance.context != App.getContext()) {
            instance = new SettingsStore(App.getContext());
        }
        return instance;
    }

    /**
     * The screen mode the server gave last (1 auto-play, 2 library, other: mode select).
     */
    public int getMode() {
        // Defaults to 0 when nothing is stored, which falls under the mode select case.
        return preferences.getInt("default_mode", 0);
    }

    public boolean isLogoMode() {
        return preferences.getBoolean("logo_mode", false);
    }

    public boolean isAutoPlayEnabled() {
        return preferences.getBoolean("auto_play", true);
    }

    public long getPicSeconds() {
        return picSeconds;
    }

    public boolean isHardwareDecodeEnabled() {
        return preferences.getBoolean("hardware_decode", true);
    }
}
