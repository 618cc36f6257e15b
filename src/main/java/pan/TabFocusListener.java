/*
 * Focus handler for a library tab. It forwards every focus change, gained or lost, to
 * PanActivity.selectTab with the tab's fixed position, so moving focus onto a tab selects it.
 */
package pan;

import android.view.View;

import com.valdazo.kooping.ui.pan.PanActivity;

public final class TabFocusListener implements View.OnFocusChangeListener {
    public final PanActivity activity;
    public final int position;

    public TabFocusListener(PanActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        activity.selectTab(hasFocus, position);
    }
}
