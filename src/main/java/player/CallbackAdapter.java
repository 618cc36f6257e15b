/*
 * Turns two kinds of asynchronous result into screen updates. The constructor used fixes mode and
 * the real types of owner and param, and accept or onLoaded cast them back on that basis. Mode 0
 * writes the bind code into the code screen and restarts the presenter's repeating binding check.
 * Mode 1 hands a loaded image to the controller's image renderer.
 */
package player;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.valdazo.kooping.R;
import com.valdazo.kooping.api.model.BindCodeResBody;
import com.valdazo.kooping.program.component.ProgramParams;
import com.valdazo.kooping.ui.code.CodeActivity;

import java.util.Timer;

import app.privacy.CheckBindingTask;
import app.privacy.DevicePresenter;
import controller.ProgramController;
import image.ImageLoader;
import io.reactivex.functions.Consumer;

/**
 * Mode 0: the bind code arrived; it shows on the code screen and a timer starts checking the
 * binding every 3 s. Mode 1: MainActivity's image has loaded.
 */
public final class CallbackAdapter implements Consumer<BindCodeResBody>, ImageLoader.Callback {
    /**
     * Used both as the delay before the first binding check and as the period between checks, in
     * milliseconds.
     */
    public static final long CHECK_PERIOD = 3000L;
    public final int mode;
    public final Object owner;
    public final Object param;

    public CallbackAdapter(DevicePresenter presenter, String deviceId) {
        this.mode = 0;
        this.owner = presenter;
        this.param = deviceId;
    }

    public CallbackAdapter(ProgramController controller, ProgramParams.ImageParams params) {
        this.mode = 1;
        this.owner = controller;
        this.param = params;
    }

    @Override
    public void accept(BindCodeResBody body) {
        // Holds only for the mode 0 constructor; on an adapter built for images, owner is a
        // ProgramController and this cast throws ClassCastException.
        DevicePresenter presenter = (DevicePresenter) owner;
        ((TextView) ((CodeActivity) presenter.view).findViewById(R.id.bind_code)).setText(body.getBindCode());
        // A new code replaces the check of the previous one.
        if (presenter.timer != null) {
            presenter.timer.cancel();
        }
        // A new Timer is needed because a cancelled Timer accepts no more tasks. Timer and task
        // are kept on the presenter so that the next bind code can cancel them.
        presenter.timer = new Timer();
        presenter.timerTask = new CheckBindingTask(presenter, (String) param, body.getBindCode());
        // The first check runs after 3 s and then every 3 s, on the Timer's own thread rather than
        // the main thread.
        presenter.timer.schedule(presenter.timerTask, CHECK_PERIOD, CHECK_PERIOD);
    }

    @Override
    public void onLoaded(Drawable drawable) {
        // MainActivity's image has loaded: its blurred copy fills the space around it.
        ProgramController controller = (ProgramController) owner;
        // Only valid for the mode 1 constructor, where owner is a ProgramController.
        controller.imageComponent.renderer.showBackground(controller.imageComponent.view, drawable);
    }
}
