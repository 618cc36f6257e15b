/*
 * Shows the mode-selection screen. On creation it makes a random session id, records a page view
 * and a behavior event, and gives each of five icons a SelectClickListener with its own index from
 * 0 to 4. While the screen is resumed, a Timer logs a behavior event every hour with the start
 * time of the interval and the session id; onPause logs once more and stops that timer, so
 * onResume must run first to create it.
 */
package com.valdazo.kooping.ui.select;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.valdazo.kooping.R;
import com.valdazo.kooping.api.KooPingService;

import select.SelectClickListener;
import select.SelectPresenter;
import select.SelectView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import util.AppUtils;
import base.BasePresenterActivity;

/**
 * 模式选择
 */
public class SelectActivity extends BasePresenterActivity<SelectView, SelectPresenter> implements SelectView {

    public static final int DEFAULT_CODE = 0;

    /**
     * Millisecond timestamp of when the current logging interval began; it is sent with each "6"
     * event and reset right after.
     */
    public long lastLogTime = 0;
    public String sessionId = "";
    public Timer refreshTimer;
    public boolean backPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new id for each creation of this activity, so every periodic event from one instance
        // shares it; the launch event below passes null instead.
        sessionId = UUID.randomUUID().toString();
        setContentView(R.layout.activity_select);
        AppUtils.trackPage("mode_select_page");
        KooPingService.logBehavior("3", 0, null, null, getApplicationContext());
        findViewById(R.id.select_album_icon).setVisibility(View.VISIBLE);
        findViewById(R.id.select_album_icon).setOnClickListener(new SelectClickListener(this, 0));
        findViewById(R.id.select_live_icon).setVisibility(View.VISIBLE);
        findViewById(R.id.select_live_icon).setOnClickListener(new SelectClickListener(this, 1));
        findViewById(R.id.select_setting_icon).setOnClickListener(new SelectClickListener(this, 2));
        findViewById(R.id.select_mall_icon).setOnClickListener(new SelectClickListener(this, 3));
        findViewById(R.id.select_exit).setOnClickListener(new SelectClickListener(this, 4));
    }

    @Override
    public boolean shouldConsumeKey(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public void createPresenter() {
        this.presenter = new SelectPresenter(this, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While backPending is set, the next key of any code only hides the exit view and clears
        // the flag; the key is consumed and never reaches the base class.
        if (backPending) {
            findViewById(R.id.select_exit).setVisibility(View.GONE);
            backPending = false;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        KooPingService.logBehavior("6", lastLogTime, null, sessionId, getApplicationContext());
        lastLogTime = System.currentTimeMillis();
        // cancel stops future runs and purge drops the cancelled task; a cancelled Timer cannot
        // schedule again, so onResume builds a new one each time.
        refreshTimer.cancel();
        refreshTimer.purge();
    }

    @Override
    public void onResume() {
        super.onResume();
        lastLogTime = System.currentTimeMillis();
        refreshTimer = new Timer();
        // First run after one hour (3,600,000 ms), then hourly; each run switches to the UI
        // thread, so lastLogTime is read and written on the same thread as in onPause and
        // onResume.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KooPingService.logBehavior("6", lastLogTime, null, sessionId, getApplicationContext());
                        lastLogTime = System.currentTimeMillis();
                    }
                });
            }
        }, 3600000, 3600000);
    }
}
