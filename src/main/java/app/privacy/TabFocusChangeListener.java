/*
 * Focus handler for the code screen's two tabs. Gaining focus selects tab 0 in mode 0 and tab 1 in
 * any other mode; losing focus does nothing.
 */
package app.privacy;

import android.view.View;

import com.valdazo.kooping.ui.code.CodeActivity;

/**
 * Function: Tab焦点改变
 */
public final class TabFocusChangeListener implements View.OnFocusChangeListener {

    public final CodeActivity activity;
    public final int mode;

    public TabFocusChangeListener(CodeActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (this.mode != 0) {
            if (hasFocus) {
                this.activity.selectTab(1);
            }
        } else {
            if (hasFocus) {
                this.activity.selectTab(0);
            }
        }
    }
}
