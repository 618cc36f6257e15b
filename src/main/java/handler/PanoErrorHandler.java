/*
 * Error consumer for a panorama request that shows a short toast in the presenter's context; it
 * does not look at or log the error.
 */
package handler;

import android.widget.Toast;

import com.valdazo.kooping.R;
import com.valdazo.kooping.ui.player.pano.NativePanoPresenter;

import io.reactivex.functions.Consumer;

/**
 * A panorama that could not be fetched: says so.
 */
public class PanoErrorHandler implements Consumer<Throwable> {
    public final NativePanoPresenter presenter;

    public PanoErrorHandler(NativePanoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Throwable error) {
        // Toast.makeText needs a thread with a Looper, so the subscription should deliver errors
        // on the main thread.
        Toast.makeText(presenter.context, R.string.pano_fetch_failed, Toast.LENGTH_SHORT).show();
    }
}
