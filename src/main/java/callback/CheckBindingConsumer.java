/*
 * Handles each periodic binding-check answer of CheckBindingTask. Until a token arrives nothing
 * happens; the first answer with one cancels the owner's timer and passes token and tenant id to
 * CodeActivity.
 */
package callback;

import com.valdazo.kooping.api.model.BindCodeResBody;
import com.valdazo.kooping.ui.code.CodeActivity;

import app.privacy.CheckBindingTask;
import io.reactivex.functions.Consumer;

/**
 * A binding check's answer: once the server hands out the tokens, the checks stop and the code
 * screen saves them and moves on.
 */
public final class CheckBindingConsumer implements Consumer<BindCodeResBody> {
    public final CheckBindingTask task;

    public CheckBindingConsumer(CheckBindingTask task) {
        this.task = task;
    }

    @Override
    public void accept(BindCodeResBody body) {
        // A null token means the screen is not bound yet; a null timer means an earlier answer
        // already won, so the tokens are saved only once.
        if (body.getToken() == null || task.owner.timer == null) {
            return;
        }
        // Stopped before saving, so no further checks tick while the next screen loads.
        task.owner.timer.cancel();
        task.owner.timer = null;
        ((CodeActivity) task.owner.view).saveTokensAndLoad(body.getToken(), body.getTenantId());
    }
}
