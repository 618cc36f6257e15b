/*
 * Lets the left and right D-pad keys on a switch row flip its setting. It does this by running a
 * SettingToggleListener with the same text view and mode.
 */
package setting;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valdazo.kooping.ui.setting.SettingActivity;

/**
 * Left or right on a switch row flips it, as a click does: 0 hardware decode, 1 slideshow.
 */
public final class SettingKeyListener implements View.OnKeyListener {
    public final int mode;
    public final SettingActivity activity;
    public final TextView stateText;

    public SettingKeyListener(SettingActivity activity, TextView stateText, int mode) {
        this.activity = activity;
        this.stateText = stateText;
        this.mode = mode;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Other keys return false, so they keep their normal handling, such as moving focus up or
        // down.
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            return false;
        }
        // Only ACTION_DOWN toggles, so one press flips the setting once. The matching up event is
        // still consumed by returning true, and holding the key repeats down events, which flips
        // the setting again each time.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            new SettingToggleListener(stateText, mode).onClick(v);
        }
        return true;
    }
}
