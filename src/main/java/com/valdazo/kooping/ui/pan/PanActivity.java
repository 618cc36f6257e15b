/*
 * Shows one directory of a two-tab file library as a five-column grid and reports how long the
 * screen is used. onCreate reads the directory id, tab type and mode flags from the intent, wires
 * the navbar and tabs, builds a PanHelper and a PanAdapter around the shared items list, then asks
 * the presenter for the directory's items; the presenter answers through showItems, showMessage
 * and setLoading. selectTab reloads the grid whenever the chosen tab maps to a different panType.
 * onResume starts an hourly Timer that onPause cancels, and both the timer task and onPause report
 * the time since lastLogTime under the same sessionId.
 */
package com.valdazo.kooping.ui.pan;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BasePresenterActivity;

import com.valdazo.kooping.R;
import com.valdazo.kooping.api.KooPingService;
import com.valdazo.kooping.ui.code.CodeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import pan.ActionClickListener;
import pan.PanItem;
import pan.PanPresenter;
import pan.PanView;
import pan.SpacingDecoration;
import pan.TabFocusListener;

import settings.SettingsStore;

import utils.AppState;
import util.AppUtils;

public class PanActivity extends BasePresenterActivity<PanView, PanPresenter>
        implements PanView {

    public static final int DEFAULT_VALUE = 0;
    /**
     * The same list instance is handed to PanHelper, so the helper always sees what showItems last
     * stored; the adapter keeps its own copy.
     */
    public final List<PanItem> items = new ArrayList<>();
    public RecyclerView recyclerView;
    public ViewGroup emptyView;
    public TextView titleView;
    public PanAdapter adapter;
    /**
     * Directory id passed to the presenter; "0" is the root and is also the value used when the
     * intent carries no PID.
     */
    public String parentId = "0";
    public PanHelper helper;
    /**
     * Start of the span reported by the next logBehavior call, in epoch milliseconds; reset after
     * each report and on every resume.
     */
    public long lastLogTime = 0;
    /**
     * Created in onResume and cancelled in onPause, so each resumed period gets its own Timer.
     */
    public Timer timer;
    /**
     * Either 1 or 2, equal to the selected tab position plus one; mirrored into helper.panType.
     */
    public int panType = 1;
    /**
     * Random per activity instance, set in onCreate and sent with every behavior report and to the
     * helper.
     */
    public String sessionId = "";

    /**
     * Takes a tab position of 0 or 1, the only indexes the indicator lists hold. Every call first
     * hides both indicators, so a deselect leaves none shown; a select shows the one at position,
     * reloads only when the tab maps to a different panType, then restyles both labels and the
     * title for the resulting type. Example: panType 1 and position 1 give panType 2, a loadItems
     * call with the current parentId and type 2, and tab_text_2 turns white and bold.
     */
    public final void selectTab(boolean selected, int position) {
        List<View> selectedImages = new ArrayList<>();
        selectedImages.add(findViewById(R.id.tab_selected_image_1));
        selectedImages.add(findViewById(R.id.tab_selected_image_2));
        for (View view: selectedImages) {
            view.setVisibility(View.INVISIBLE);
        }
        if(!selected){
            return;
        }
        selectedImages.get(position).setVisibility(View.VISIBLE);
        if(panType != position + 1){
            panType = position + 1;
            presenter.loadItems(parentId, null, panType);
            // Kept in step so the helper carries the same type as the items just requested.
            helper.panType = panType;
        }

        List<TextView> textViews = new ArrayList<>();
        textViews.add(findViewById(R.id.tab_text_1));
        textViews.add(findViewById(R.id.tab_text_2));
        for (int i=0;i<textViews.size(); i++) {
            if((panType - 1) == i) {
                textViews.get(i).setTextColor(Color.parseColor("#FFFFFF"));
                textViews.get(i).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }else{
                textViews.get(i).setTextColor(Color.parseColor("#AEB2B7"));
                textViews.get(i).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
        if(panType == 1){
            titleView.setText("企业资料库");
        }else{
            titleView.setText("门店资料库");
        }
    }


    @Override
    public void createPresenter() {
        presenter = new PanPresenter(this, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new id for each activity instance, so each screen reports under its own id.
        sessionId = UUID.randomUUID().toString();
        parentId = getIntent().getStringExtra("PID");
        // Defaults to 1 when the extra is absent.
        panType = getIntent().getIntExtra("PAN_TYPE",1);

        // A missing PID means the root directory, "0", which shouldConsumeKey also checks for.
        if (null == parentId) {
            parentId = "0";
        }
        String indexText = getIntent().getStringExtra("INDICATOR");
        setContentView(R.layout.activity_pan);

        // Search mode hides the back and padding buttons and the tab bar; otherwise INDICATOR
        // decides between a fixed title and the tabs.
        boolean isSearch = getIntent().getBooleanExtra("IS_SEARCH", false);
        boolean isDir = getIntent().getBooleanExtra("IS_DIR", false);
        titleView = findViewById(R.id.navbar_title_text);
        // The helper gets the live items list and titleView, and copies isSearch and isDir into
        // the intents it fills.
        helper = new PanHelper(this, items, titleView, isSearch, isDir, sessionId);
        helper.panType = panType;
        LinearLayout tabView = findViewById(R.id.tab_layout);
        if (isSearch) {
            findViewById(R.id.back_button).setVisibility(View.GONE);
            findViewById(R.id.padding_button).setVisibility(View.GONE);
            tabView.setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.back_button).setVisibility(View.VISIBLE);
            findViewById(R.id.back_button).setOnClickListener(new ActionClickListener(this, 0));
            findViewById(R.id.padding_button).setVisibility(View.VISIBLE);
            findViewById(R.id.padding_button).setOnClickListener(new ActionClickListener(this, 1));
            // An INDICATOR extra is shown as a fixed title with the tabs hidden; without it the
            // tab bar appears and tab_1 takes focus first.
            if(null != indexText){
                titleView.setVisibility(View.VISIBLE);
                tabView.setVisibility(View.INVISIBLE);
                titleView.setText(indexText);
            }else{
                titleView.setVisibility(View.INVISIBLE);
                tabView.setVisibility(View.VISIBLE);
                findViewById(R.id.tab_1).setOnFocusChangeListener(new TabFocusListener(this, 0));
                findViewById(R.id.tab_2).setOnFocusChangeListener(new TabFocusListener(this, 1));

                findViewById(R.id.tab_1).requestFocus();
                findViewById(R.id.tab_1).setOnClickListener(new ActionClickListener(this, 2));
                findViewById(R.id.tab_2).setOnClickListener(new ActionClickListener(this, 3));
            }

        }

        emptyView = findViewById(R.id.empty_container);
        recyclerView = findViewById(R.id.recycler_view);

        if (SettingsStore.getInstance().isLogoMode()) {
            // Re-anchor the grid below the logo
            ConstraintLayout layout = findViewById(R.id.main_container);
            ConstraintSet set = new ConstraintSet();
            set.clone(layout);
            // getParameters creates the entry when absent, so the lookup always finds one.
            ConstraintSet.Layout gridLayout = set.getParameters(R.id.recycler_view).layout;
            gridLayout.topToBottom = R.id.ali_logo;
            // Both bottom constraints are cleared so only the new top anchor places the grid.
            gridLayout.bottomToTop = ConstraintSet.UNSET;
            gridLayout.bottomToBottom = ConstraintSet.UNSET;
            gridLayout.topMargin = 0;
            set.applyTo(layout);
            layout.setConstraintSet(null);
            layout.requestLayout();
        }

        // Five columns here; SearchActivity uses four for its results.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.addItemDecoration(new SpacingDecoration());
        adapter = new PanAdapter(this, helper);
        recyclerView.setAdapter(adapter);
        // First load for this directory; later loads come from selectTab when the type changes.
        presenter.loadItems(parentId, null, panType);
    }

    @Override
    public boolean shouldConsumeKey(int keyCode, KeyEvent event) {
        // True at the root directory "0" while the settings mode is 2, or when this instance is a
        // CodeActivity; the Object cast lets the instanceof check compile against a class that is
        // not related to this one.
        return ("0".equals(parentId) && SettingsStore.getInstance().getMode() == 2) || (Object) this instanceof CodeActivity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the adapter's reference to a card view of this destroyed activity.
        adapter.currentView = null;
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation ids turn off the exit transition for every path that closes this screen.
        overridePendingTransition(0, 0);
    }

    @Override
    public void showItems(List<PanItem> items) {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        this.items.clear();
        this.items.addAll(items);
        if (items.isEmpty()) {
            showMessage("目录为空");
        } else {
            adapter.setItems(this.items);
        }
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("pid", parentId);
        param.put("size", this.items.size());
        AppUtils.trackEvent("mode_pan_page",param);
    }

    @Override
    public void showMessage(String message) {
        // Hides the grid and shows the message in status_text; also used for the empty-directory
        // case.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.status_text)).setText(message);
        findViewById(R.id.loading_indicator).setVisibility(View.GONE);
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Drives loading_progress, a different view from the loading_indicator that showMessage
        // hides.
        findViewById(R.id.loading_progress).setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reports the span from lastLogTime to now, then restarts the span so the next report does
        // not overlap this one.
        KooPingService.logBehavior("4", lastLogTime, null, sessionId, getApplicationContext());
        lastLogTime = System.currentTimeMillis();
        // The Timer exists here because onResume always runs before onPause; cancelling it stops
        // the hourly reports while the screen is paused.
        timer.cancel();
        timer.purge();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a new span at resume time, so time spent paused is never reported.
        lastLogTime = System.currentTimeMillis();
        Activity owner = this;
        // First run after one hour, then every hour (3,600,000 ms each); the task posts to the UI
        // thread so lastLogTime is only changed on that thread, as in onPause.
        timer = new Timer();

        // 计划任务在每一段时间后执行
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                owner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same report as onPause: from the span start up to now, after which the
                        // span restarts.
                        KooPingService.logBehavior("4", lastLogTime, null, sessionId, getApplicationContext());
                        lastLogTime = System.currentTimeMillis();
                    }
                });
            }
        }, 3600000L, 3600000L);

        AppState.getInstance().onActivityResumed();
    }
}
