package callback;

import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * Logs the server's answer to a device info report at debug level; the stateless INSTANCE serves
 * every subscription.
 */
public final class DeviceInfoConsumer implements Consumer<String> {
    public static final DeviceInfoConsumer INSTANCE = new DeviceInfoConsumer();

    @Override
    public void accept(String result) {
        Log.d("DeviceInfo", "reported: " + result);
    }
}
