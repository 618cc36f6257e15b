/*
 * Logs a failed binding check; the polling timer stays on.
 */
package callback;

import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * A failed binding check is logged; the next tick asks again.
 */
public final class CheckBindingErrorConsumer implements Consumer<Throwable> {
    /**
     * Stateless, so one shared instance serves every check.
     */
    public static final CheckBindingErrorConsumer INSTANCE = new CheckBindingErrorConsumer();

    @Override
    public void accept(Throwable e) {
        Log.e("CheckBinding", "check failed", e);
    }
}
