/*
 * Reports a log event through AppUtils when the trigger view is long-pressed, then shows a short
 * toast to confirm it.
 */
package base;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import util.AppUtils;

/**
 * A long press on the settings' log trigger sends a log event and says so.
 */
public final class LongClickListener implements View.OnLongClickListener {
    public final Activity activity;

    public LongClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        AppUtils.logEvent("setting_log_trigger");
        Toast.makeText(activity, "日志已上报", Toast.LENGTH_SHORT).show();
        // Returning true consumes the long press, so no ordinary click fires afterwards.
        return true;
    }
}
