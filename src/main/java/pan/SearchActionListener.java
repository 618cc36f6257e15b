/*
 * Click handler for the search screen's clear and delete keys. After editing the query, it
 * searches from the root again with whatever text remains.
 */
package pan;

import android.view.View;

import com.valdazo.kooping.ui.pan.SearchActivity;

public final class SearchActionListener implements View.OnClickListener {
    /**
     * 0 clears the query, 1 deletes its last character; either way the search runs again.
     */
    public final int mode;
    public final SearchActivity activity;

    public SearchActionListener(SearchActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        CharSequence query = activity.queryView.getText();
        switch (mode) {
            case 0:
                activity.queryView.setText("");
                break;
            case 1:
                // On an empty query, delete changes nothing, but the search below still runs.
                if (query.length() > 0) {
                    activity.queryView.setText(query.subSequence(0, query.length() - 1));
                }
                break;
        }
        // An empty query asks for the unfiltered root listing, which also refreshes the home list.
        activity.presenter.loadItems("0", activity.queryView.getText().toString(), activity.panType);
    }
}
