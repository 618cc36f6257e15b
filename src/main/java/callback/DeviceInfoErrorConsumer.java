package callback;

import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * Logs a failed device info report with its stack trace; the stateless INSTANCE serves every
 * subscription.
 */
public final class DeviceInfoErrorConsumer implements Consumer<Throwable> {
    public static final DeviceInfoErrorConsumer INSTANCE = new DeviceInfoErrorConsumer();

    @Override
    public void accept(Throwable e) {
        Log.e("DeviceInfo", "report failed", e);
    }
}
