/*
 * Runnable that the auto-play screen posts. Its mode picks the step it runs, and it reads and
 * writes the activity's fields directly.
 */
package mainscreen;

import android.view.View;

import com.valdazo.kooping.R;
import com.valdazo.kooping.ui.main.MainActivity;

/**
 * The auto-play screen's delayed steps: mode 0 hides the exit overlay, 1 plays the next entry
 * (after the last, the first), 2 hides the scroll text.
 */
public class MainActivityAction implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public MainActivityAction(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // The button is hidden as well as the root, so it stays hidden if the root is
                // shown again later.
                activity.binding.menu.root.setVisibility(View.GONE);
                activity.binding.menu.exitButton.setVisibility(View.GONE);
                break;
            case 1:
                // The index wraps around: with 3 entries, index 2 becomes (2 + 1) % 3 = 0.
                activity.playIndex = (activity.playIndex + 1) % activity.playList.size();
                // The play task runs directly on the current thread here rather than being posted.
                activity.playTask.run();
                break;
            case 2:
                activity.findViewById(R.id.v_scroll_txt).setVisibility(View.GONE);
                break;
        }
    }
}
