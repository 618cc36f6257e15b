/*
 * Holds one shared error handler for Rx subscriptions whose failure is only logged and then
 * ignored.
 */
package player;

import android.util.Log;

import io.reactivex.functions.Consumer;

public final class StaticCallbacks {
    /**
     * Logs a failed request that the screen can go on without.
     */
    public static final Consumer<Throwable> errorConsumer = e -> Log.e("KooPing", "request failed", e);
}
