/*
 * Click handler that finishes the activity it was given, which returns to the screen below it.
 */
package listeners;

import android.app.Activity;
import android.view.View;

/**
 * The exit overlay's button: leaves auto-play.
 */
public class ExitClickListener implements View.OnClickListener {
    public final Activity activity;

    public ExitClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
