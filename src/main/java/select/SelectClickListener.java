/*
 * Turns a click on an entry of the mode select screen into an action, chosen by the mode fixed at
 * construction, with one listener instance per entry. Modes 0 to 2 open another screen on top of
 * the select screen. Mode 3 only shows a short toast, and any other value closes the select
 * screen.
 */
package select;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.valdazo.kooping.ui.main.MainActivity;
import com.valdazo.kooping.ui.pan.PanActivity;
import com.valdazo.kooping.ui.select.SelectActivity;
import com.valdazo.kooping.ui.setting.SettingActivity;

/**
 * The mode select screen's choices.
 */
public final class SelectClickListener implements View.OnClickListener {
    /**
     * 0 album library, 1 auto-play, 2 settings, 3 mall (not in this app: a notice), 4 exit.
     */
    public final int mode;
    public final SelectActivity activity;

    public SelectClickListener(SelectActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        // Any mode outside 0 to 3, not just 4, falls to default and finishes the activity.
        switch (mode) {
            case 0:
                // Started from the select activity without clearing flags, so the select screen
                // stays on the back stack and back returns to it.
                activity.startActivity(new Intent(activity, PanActivity.class));
                break;
            case 1:
                activity.startActivity(new Intent(activity, MainActivity.class));
                break;
            case 2:
                activity.startActivity(new Intent(activity, SettingActivity.class));
                break;
            case 3:
                Toast.makeText(activity, "敬请期待", Toast.LENGTH_SHORT).show();
                break;
            default:
                activity.finish();
                break;
        }
    }
}
