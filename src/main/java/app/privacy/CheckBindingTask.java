/*
 * Timer task that, on each run, asks the server whether the device has been bound with the given
 * bind code. It hands the answer to a consumer that receives this task. The request runs on an I/O
 * thread and delivers on the main thread.
 */
package app.privacy;

import com.valdazo.kooping.api.KooPingService;

import java.util.TimerTask;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import callback.CheckBindingConsumer;
import callback.CheckBindingErrorConsumer;

public class CheckBindingTask extends TimerTask {
    public static final int DEFAULT_TYPE = 0;
    public final String deviceId;
    public final String bindCode;
    public final DevicePresenter owner;

    public CheckBindingTask(DevicePresenter owner, String deviceId, String bindCode) {
        this.owner = owner;
        this.deviceId = deviceId;
        this.bindCode = bindCode;
    }

    @Override
    public void run() {
        // Adding the subscription to the presenter's disposables ties the request in flight to the
        // presenter's lifetime.
        this.owner.disposables.add(KooPingService.getApi().checkBinding(this.deviceId, this.bindCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CheckBindingConsumer(this), CheckBindingErrorConsumer.INSTANCE));
    }
}
