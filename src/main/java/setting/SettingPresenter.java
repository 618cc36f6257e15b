/*
 * Presenter for the settings screen. It passes its context and view to BasePresenter and adds
 * nothing of its own.
 */
package setting;

import android.content.Context;

import base.BasePresenter;

/**
 * Holds the settings screen's requests (owner info, unbind).
 */
public class SettingPresenter extends BasePresenter<SettingView> {

    public SettingPresenter(Context context, SettingView view) {
        super(context, view);
    }
}
