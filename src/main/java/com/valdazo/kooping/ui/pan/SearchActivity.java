/*
 * Shows an on-screen grid of 36 letter and digit keys, handled by KeyClickListener, and the search
 * results in a four-column card grid. The clear and delete buttons go to SearchActionListener with
 * action codes 0 and 1, and results come back through the PanView methods. The results list is
 * shared with a PanHelper in search mode, and before any query the grid shows App.getHomeList().
 */
package com.valdazo.kooping.ui.pan;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BasePresenterActivity;

import com.valdazo.kooping.R;
import com.valdazo.kooping.common.App;

import handlers.KeyClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pan.PanItem;
import pan.PanPresenter;
import pan.PanView;
import pan.SearchActionListener;
import pan.SpacingDecoration;

import util.AppUtils;

public class SearchActivity extends BasePresenterActivity<PanView, PanPresenter>
        implements PanView {

    /**
     * 26 letters then 10 digits; a key's index in this array is the position KeyClickListener
     * receives.
     */
    public static final String[] KEYS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
                                   "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
                                   "1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
    /**
     * Shared with the PanHelper built in onCreate, so fillIntent sees the current results.
     */
    public final List<PanItem> results = new ArrayList<>();
    public ViewGroup emptyView;
    public TextView queryView;
    public RecyclerView resultsView;
    public PanAdapter adapter;
    public int panType = 1;  // 默认是企业


    @Override
    public void createPresenter() {
        presenter = new PanPresenter(this, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        panType = getIntent().getIntExtra("PAN_TYPE",1);
        queryView = findViewById(R.id.query_text);
        GridView keyboardView = findViewById(R.id.keyboard_view);
        keyboardView.setAdapter(new KeywordAdapter());
        findViewById(R.id.clear_button).setOnClickListener(new SearchActionListener(this, 0));
        findViewById(R.id.delete_button).setOnClickListener(new SearchActionListener(this, 1));

        emptyView = findViewById(R.id.empty_container);
        resultsView = findViewById(R.id.recycler_view);
        resultsView.setLayoutManager(new GridLayoutManager(this, 4));
        resultsView.addItemDecoration(new SpacingDecoration());
        // No title view, search mode on, directory mode off, and an empty session id.
        PanHelper helper = new PanHelper(this, results, null, true, false, "");
        helper.panType = panType;
        adapter = new PanAdapter(this, helper);
        resultsView.setAdapter(adapter);
        showItems(App.getHomeList());
    }

    @Override
    public void showItems(List<PanItem> items) {

        // Clears the loading indicator first. An empty result formats the current query text into
        // the message; otherwise the adapter copies results. Each call tracks the query text and
        // the result count.
        setLoading(false);
        resultsView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        results.clear();
        results.addAll(items);
        if (results.isEmpty()) {
            showMessage(getString(R.string.error_empty_query_result, queryView.getText().toString()));
        } else {
            adapter.setItems(results);
        }

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("search_content", queryView.getText().toString());
        param.put("size", results.size());
        AppUtils.trackEvent("pan_search_page",param);
    }

    @Override
    public void showMessage(String message) {
        resultsView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.status_text)).setText(message);
        findViewById(R.id.loading_indicator).setVisibility(View.GONE);
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Uses search_loading_indicator, while showMessage hides loading_indicator.
        findViewById(R.id.search_loading_indicator).setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }


    public class KeywordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return KEYS.length;
        }

        @Override
        public Object getItem(int position) {
            return KEYS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(SearchActivity.this);
            int paddingSize = getResources().getDimensionPixelSize(R.dimen.padding_size);
            textView.setLayoutParams(new AbsListView.LayoutParams(paddingSize, paddingSize));
            textView.setText(KEYS[position]);
            textView.setTextColor(getResources().getColor(R.color.normal_text_color));
            textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            textView.setGravity(Gravity.CENTER);
            textView.setFocusable(true);
            textView.setBackground(getResources().getDrawable(R.drawable.round_bg_quadruple));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size));
            textView.setOnClickListener(new KeyClickListener(this, position));
            return textView;
        }
    }
}
