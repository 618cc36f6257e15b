package app.privacy;

import android.content.Context;

import androidx.fragment.app.j0_2;

import com.valdazo.kooping.api.KooPingService;
import com.valdazo.kooping.api.model.DeviceInfoReqBody;

import java.util.Timer;
import java.util.TimerTask;

import callback.DeviceInfoConsumer;
import callback.DeviceInfoErrorConsumer;
import prefs.AccountProvider;
import prefs.DeviceInfoProvider;

 public class DevicePresenter extends j0_2 {
    public final DeviceView view;
    public Timer timer;
    public TimerTask timerTask;

    public DevicePresenter(Context context, DeviceView view) {
        super(context, view);
        this.view = view;
    }

    /**
     * Sends an empty request body. Result and error go to shared singleton consumers.
     */
    public void reportDeviceInfo() {
        ((a8.a_2) d).b(
                KooPingService.getApi()
                        .updateDeviceInfo(AccountProvider.get(), DeviceInfoProvider.get(), new DeviceInfoReqBody())
                        .e(o8.a_2.a).a(z7.a_2.a()).b(DeviceInfoConsumer.INSTANCE, DeviceInfoErrorConsumer.INSTANCE)
        );
    }

    @Override
    public void r() {
        super.r();
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }

        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
    }
}
