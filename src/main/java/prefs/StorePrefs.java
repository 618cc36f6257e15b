/*
 * Writes the bound store's id into a private preferences file; apply() commits it in the
 * background.
 */
package prefs;

import android.content.Context;

/**
 * The store the bound screen belongs to, from its owner info.
 */
public class StorePrefs {
    public static void saveStoreId(Context context, String storeId) {
        context.getSharedPreferences("STORE", Context.MODE_PRIVATE).edit().putString("store_id", storeId).apply();
    }
}
