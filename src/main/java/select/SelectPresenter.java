/*
 * Presenter for the mode select screen. It adds nothing to BasePresenter beyond fixing its view
 * type.
 */
package select;

import android.content.Context;

import base.BasePresenter;

public class SelectPresenter extends BasePresenter<SelectView> {

    public SelectPresenter(Context context, SelectView view) {
        super(context, view);
    }
}
