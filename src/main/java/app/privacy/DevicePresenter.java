/*
 * Presenter for the device screen that reports device info to the server. It also holds a timer
 * and task that other code sets up for periodic work. The report's subscription joins the
 * inherited disposables. destroy then stops the task and the timer.
 */
package app.privacy;

import android.content.Context;

import com.valdazo.kooping.api.KooPingService;
import com.valdazo.kooping.api.model.DeviceInfoReqBody;

import java.util.Timer;
import java.util.TimerTask;

import base.BasePresenter;

import callback.DeviceInfoConsumer;
import callback.DeviceInfoErrorConsumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import prefs.AccountProvider;
import prefs.DeviceInfoProvider;

 public class DevicePresenter extends BasePresenter<DeviceView> {
    public Timer timer;
    public TimerTask timerTask;

    public DevicePresenter(Context context, DeviceView view) {
        super(context, view);
    }

    public void reportDeviceInfo() {
        disposables.add(
                KooPingService.getApi()
                        .updateDeviceInfo(AccountProvider.getToken(), DeviceInfoProvider.getTenantId(), new DeviceInfoReqBody())
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(DeviceInfoConsumer.INSTANCE, DeviceInfoErrorConsumer.INSTANCE)
        );
    }

    @Override
    public void destroy() {
        super.destroy();
        // The task is cancelled before the timer. Both fields are set to null so a second destroy
        // call skips them.
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }

        if (this.timer != null) {
            this.timer.cancel();
            // purge drops cancelled tasks from the timer's queue.
            this.timer.purge();
            this.timer = null;
        }
    }
}
