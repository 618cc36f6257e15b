/*
 * Shared error consumer for Rx subscriptions that only writes the throwable to the log.
 */
package errors;

import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * A request's error consumer that only logs the error.
 */
public final class ErrorAction implements Consumer<Throwable> {
    public static final ErrorAction DEFAULT = new ErrorAction();

    @Override
    public void accept(Throwable throwable) {
        // String.valueOf turns a null message into the text null, and the throwable's stack trace
        // is logged with it.
        Log.e("ErrorAction", String.valueOf(throwable.getMessage()), throwable);
    }
}
