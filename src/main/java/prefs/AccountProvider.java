/*
 * Stores and reads the account token in a private preferences file. Saving null removes the key,
 * so getToken returns null afterwards.
 */
package prefs;

import android.content.Context;

import com.valdazo.kooping.common.App;

/**
 * The account token (KooPingToken header) that binding hands out; null while unbound.
 */
public class AccountProvider {
    private static final String PREFS = "ACCOUNT";

    public static void saveToken(Context context, String token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }

    /**
     * Reads through the application context, so callers need no Context; apply() updates the
     * in-memory value at once, so a read right after saveToken sees it.
     */
    public static String getToken() {
        return App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", null);
    }
}
