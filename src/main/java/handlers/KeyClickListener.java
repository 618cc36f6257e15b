/*
 * Click handler for one key of the search screen's keyboard. It takes the key's text from the
 * adapter at the position fixed when the listener was made, appends it to the query field, and
 * searches again from the root with the whole query.
 */
package handlers;

import android.view.View;

import com.valdazo.kooping.ui.pan.SearchActivity;

/**
 * A key of the search screen: adds its character to the query and searches by name.
 */
public final class KeyClickListener implements View.OnClickListener {
    public final SearchActivity.KeywordAdapter adapter;
    public final int position;

    public KeyClickListener(SearchActivity.KeywordAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The view's context is cast to SearchActivity, so the key must be inflated with that
        // activity as its context.
        SearchActivity activity = (SearchActivity) v.getContext();
        activity.queryView.append((String) adapter.getItem(position));
        activity.presenter.loadItems("0", activity.queryView.getText().toString(), activity.panType);
    }
}
