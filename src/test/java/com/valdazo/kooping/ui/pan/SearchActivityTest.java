/*
 * Robolectric tests for the library search screen. The on-screen key grid builds the query,
 * results match titles case-insensitively, the delete and clear buttons edit the query, and a
 * query with no match is quoted in the status text. setUp puts a single item into the static home
 * list and then opens search on library 1, so that item is the first result shown.
 */
package com.valdazo.kooping.ui.pan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.valdazo.kooping.R;
import com.valdazo.kooping.common.App;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pan.PanItem;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.saveBoundTokens(app);
        PanItem home = new PanItem();
        home.title = "Home";
        home.type = "1";
        // homeList is static and other tests fill it, so it is cleared before the single entry is
        // added.
        App.homeList.clear();
        App.homeList.add(home);
        activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class).putExtra("PAN_TYPE", 1)).setup().get();
    }

    private void press(String key) {
        GridView keyboard = activity.findViewById(R.id.keyboard_view);
        // A key's position is its index in KEYS, so the grid's adapter must follow KEYS order; the
        // test builds that key's view and clicks it.
        int position = Arrays.asList(SearchActivity.KEYS).indexOf(key);
        keyboard.getAdapter().getView(position, null, keyboard).performClick();
    }

    private void awaitResults(String... titles) {
        // Both counts must match, so the adapter has caught up with the results.
        TestSupport.await(() -> activity.results.size() == titles.length
                && activity.adapter.getItemCount() == titles.length);
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], activity.results.get(i).title);
        }
    }

    @Test
    public void keysSearchByNameAndClearAndDeleteEditTheQuery() {
        assertEquals("Home", activity.results.get(0).title);
        press("C");
        // "C" matches Clip, Catalogue and Prices; "CL" then leaves only Clip.
        awaitResults("Clip", "Catalogue", "Prices");
        press("L");
        assertEquals("CL", activity.queryView.getText().toString());
        awaitResults("Clip");
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
                .anyMatch(log -> log.msg.contains("pan_search_page") && log.msg.contains("search_content=CL")));

        activity.findViewById(R.id.delete_button).performClick();
        assertEquals("C", activity.queryView.getText().toString());
        // Deleting goes back to "C" and brings back its three matches.
        awaitResults("Clip", "Catalogue", "Prices");

        activity.findViewById(R.id.clear_button).performClick();
        assertEquals("", activity.queryView.getText().toString());
        // An empty query lists all 8 items.
        TestSupport.await(() -> activity.results.size() == 8);
    }

    @Test
    public void noMatchQuotesTheQuery() {
        TextView status = activity.findViewById(R.id.status_text);
        press("Q");
        // The test waits for "Q" before pressing "9", so the final check is not racing an earlier
        // update.
        TestSupport.await(() -> status.getText().toString().contains("Q"));
        press("9");
        TestSupport.await(() -> status.getText().toString().contains("Q9"));
        assertEquals(activity.getString(R.string.error_empty_query_result, "Q9"), status.getText().toString());
    }
}
