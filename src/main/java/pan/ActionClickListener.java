/*
 * One click handler for the library screen's top buttons; the mode fixed at construction picks the
 * action. Search opens SearchActivity for the same library type, and the two tab modes select a
 * tab the way gaining focus would.
 */
package pan;

import android.content.Intent;
import android.view.View;

import com.valdazo.kooping.ui.pan.PanActivity;
import com.valdazo.kooping.ui.pan.SearchActivity;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * 0 back, 1 search, 2 first tab, 3 second tab.
     */
    public final int mode;
    public final PanActivity activity;

    public ActionClickListener(PanActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                activity.finish();
                break;
            case 1:
                Intent intent = new Intent(activity, SearchActivity.class);
                // Passing panType keeps the search inside the library being browsed.
                intent.putExtra("PAN_TYPE", activity.panType);
                activity.startActivity(intent);
                break;
            case 2:
                // The true here matches what TabFocusListener passes on focus gain, so a click and
                // a focus select a tab alike.
                activity.selectTab(true, 0);
                break;
            case 3:
                activity.selectTab(true, 1);
                break;
        }
    }
}
