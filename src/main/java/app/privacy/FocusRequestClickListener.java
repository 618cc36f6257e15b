/*
 * Click handler that moves focus on the code screen. Mode 0 sends focus to the button and any
 * other mode to the text view, both looked up by id at click time.
 */
package app.privacy;

import android.view.View;

import com.valdazo.kooping.R;
import com.valdazo.kooping.ui.code.CodeActivity;

/**
 * Function: 点击时请求焦点
 */
public final class FocusRequestClickListener implements View.OnClickListener {

    public final CodeActivity activity;
    public final int mode;

    public FocusRequestClickListener(CodeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (this.mode != 0) {
            this.activity.findViewById(R.id.code_activity_text).requestFocus();
        } else {
            this.activity.findViewById(R.id.code_activity_button).requestFocus();
        }
    }
}
