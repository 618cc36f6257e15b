package app.privacy;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Function: 滚动控件按键
 */
public final class ScrollKeyListener implements View.OnKeyListener {
    public final TextView textView;
    public final int mode;

    public ScrollKeyListener(TextView textView , int mode) {
        this.mode = mode;
        this.textView = textView;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // The agreement span passes 0 and the privacy span passes 1. Key handling is the same for
        // both.
        if (mode == 1) {
            // Scroll target is the text height minus the view height plus 50 px. For example, 2000
            // minus 600 plus 50 gives y = 1450.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Scroll to the bottom when the "Right" key is pressed.
                this.textView.scrollTo(0, this.textView.getLayout().getLineTop(this.textView.getLineCount())
                        - this.textView.getHeight() + 50);
                // An unfocusable view gives up focus, so later D-pad presses move elsewhere.
                this.textView.setFocusable(false);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Move to the top.
                this.textView.scrollTo(0, 0);
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Scroll to the bottom when the "Right" key is pressed.
                this.textView.scrollTo(0, this.textView.getLayout().getLineTop(this.textView.getLineCount())
                        - this.textView.getHeight() + 50);
                this.textView.setFocusable(false);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Move to the top.
                this.textView.scrollTo(0, 0);
            }
        }
        // Returning false leaves the key unconsumed, so default handling still runs.
        return false;
    }
}
