/*
 * Dispatches clicks on the settings screen by the mode given at construction, with one listener
 * instance per clickable view. Most modes call straight into SettingActivity. Mode 1 first asks
 * for confirmation in a dialog: its positive button hands the activity to
 * PrivacyDialogButtonListener, and its negative button uses a shared cancel listener.
 */
package setting;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.valdazo.kooping.R;
import com.valdazo.kooping.ui.setting.SettingActivity;

import app.privacy.DialogCancelListener;
import app.privacy.PrivacyDialogButtonListener;

public final class SettingClickListener implements View.OnClickListener {
    /**
     * 0 network entry (measures again), 1 account entry (asks to unbind), 2 about entry (focus to
     * its first setting), 3 and 4 the seconds' left and right arrows, 5 storage permissions.
     */
    public final int mode;
    public final SettingActivity activity;

    public SettingClickListener(SettingActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        // Any mode outside 0 to 4, not only 5, falls to default and requests the permissions.
        switch (mode) {
            case 0:
                activity.updateNetworkSpeed();
                break;
            case 1:
                new AlertDialog.Builder(activity)
                        .setMessage("确定解除该屏幕的绑定吗？")
                        .setPositiveButton("确定", new PrivacyDialogButtonListener(activity))
                        .setNegativeButton("取消", DialogCancelListener.settingCancelListener)
                        .show();
                break;
            case 2:
                activity.findViewById(R.id.setting_slideshow_enable).requestFocus();
                break;
            case 3:
                // The arrows pass D-pad key codes as the direction, so a click on an arrow uses
                // the same adjustPicSeconds entry point as a key press.
                activity.adjustPicSeconds(KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            case 4:
                activity.adjustPicSeconds(KeyEvent.KEYCODE_DPAD_RIGHT);
                break;
            default:
                // The activity's permission result callback receives request code 0 back with the
                // outcome.
                ActivityCompat.requestPermissions(activity, SettingActivity.permissions, 0);
                break;
        }
    }
}
