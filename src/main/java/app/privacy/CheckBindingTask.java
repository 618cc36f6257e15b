package app.privacy;

import com.valdazo.kooping.api.KooPingService;

import java.util.TimerTask;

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

    /**
     * Each timer tick sends one checkBinding request. Its subscription goes into the owner's
     * container, and all errors go to one shared consumer.
     */
    @Override
    public void run() {
        ((a8.a_2) this.owner.d).b(KooPingService.getApi().checkBinding(this.deviceId, this.bindCode).e(o8.a_2.a).a(z7.a_2.a())
                .b(new CheckBindingConsumer(this), CheckBindingErrorConsumer.INSTANCE));
    }
}
