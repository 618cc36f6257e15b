/*
 * Reports each focus change on a settings tab to the activity. It passes both the new focus state
 * and the tab's mode to setTabFocus, so a loss of focus is reported as well as a gain.
 */
package setting;

import android.view.View;

import com.valdazo.kooping.ui.setting.SettingActivity;

/**
 * Focus on the settings entries: network 0, account 1, about 2.
 */
public final class SettingFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final SettingActivity activity;

    public SettingFocusListener(SettingActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        activity.setTabFocus(hasFocus, mode);
    }
}
