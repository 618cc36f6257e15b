/*
 * Turns D-pad left and right presses into calls to SettingActivity.adjustPicSeconds, which
 * receives the key code to tell the direction; every other key is left to the view's default
 * handling.
 */
package album;

import android.view.KeyEvent;
import android.view.View;

import com.valdazo.kooping.ui.setting.SettingActivity;

/**
 * Left and right on the slideshow seconds step them.
 */
public final class AlbumKeyListener implements View.OnKeyListener {
    public final SettingActivity activity;

    public AlbumKeyListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.adjustPicSeconds(keyCode);
        }
        // Also returned for key-up, so neither the press nor its release reaches the view's
        // default handling.
        return true;
    }
}
