/*
 * Shared presenter base. Subclasses add their Rx subscriptions to disposables, and destroy() ends
 * them all when BasePresenterActivity.onDestroy calls it.
 */
package base;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds the screen's context and view, and the requests it runs, which destroy() ends.
 */
public class BasePresenter<V extends BaseView> {
    public final Context context;
    public final V view;
    public final CompositeDisposable disposables = new CompositeDisposable();

    public BasePresenter(Context context, V view) {
        this.context = context;
        this.view = view;
    }

    public void destroy() {
        // clear() ends every subscription but leaves the composite usable, unlike dispose().
        disposables.clear();
    }
}
