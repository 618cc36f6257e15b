/*
 * Builds the settings screen with three tabs in a fixed order: network, account, about. Each tab
 * has a content pane and a sub-tab view, and setTabFocus switches them as the tab buttons gain or
 * lose focus. onCreate fills fixed labels, starts an async owner-info request when a token exists,
 * and wires click, focus and key listeners that call back into this activity with numeric indexes.
 * The slideshow interval lives in SettingsStore within 1 to 30 seconds; adjustPicSeconds changes
 * it and refreshSecondsLabel shows it. The speed line is rebuilt from NetworkListenerService on
 * each onNetworkChanged, and installApk hands a package file to the system installer.
 */
package com.valdazo.kooping.ui.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import album.AlbumKeyListener;

import com.valdazo.kooping.R;
import com.valdazo.kooping.api.KooPingService;
import com.valdazo.kooping.service.NetworkListenerService;

import setting.SettingClickListener;
import setting.SettingFocusListener;
import setting.SettingKeyListener;
import setting.SettingPresenter;
import setting.SettingRequestHandler;
import setting.SettingToggleListener;
import setting.SettingView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import errors.ErrorAction;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import util.AppUtils;
import util.ConfigProvider;
import prefs.AccountProvider;
import prefs.DeviceInfoProvider;
import settings.SettingsStore;

import base.BasePresenterActivity;
import base.LongClickListener;

/**
 * 设置
 */
public class SettingActivity extends BasePresenterActivity<SettingView, SettingPresenter> implements SettingView {

    public static final String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set in onCreate before the first updateNetworkSpeed call, which writes to it.
     */
    public TextView speedText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        speedText = findViewById(R.id.setting_network_speed);
        // load the device owner's info when a user is signed in
        if (AccountProvider.getToken() != null) {
            // The request runs on the IO scheduler and its result arrives on the main thread; the
            // Disposable goes into the presenter's disposables, so presenter must already exist
            // when super.onCreate returns. Success goes to SettingRequestHandler with index 0, and
            // errors go to ErrorAction.DEFAULT.
            presenter.disposables.add(KooPingService.getApi()
                    .getDeviceOwnerInfo(AccountProvider.getToken(), DeviceInfoProvider.getTenantId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SettingRequestHandler(presenter, 0), ErrorAction.DEFAULT));
        }
        // The label reads "used/total", with both sizes formatted by AppUtils.formatSize.
        String videoUsed = AppUtils.formatSize(ConfigProvider.getInstance().getUsedSpace());
        String videoTotal = AppUtils.formatSize(ConfigProvider.getInstance().getTotalSpace());
        ((TextView) findViewById(R.id.setting_storage_used)).setText(String.format("%s/%s", videoUsed, videoTotal));
        ((TextView) findViewById(R.id.setting_version)).setText(String.format(Locale.CHINESE, "%s(%d)", AppUtils.getVersionName(), AppUtils.getVersionCode()));
        findViewById(R.id.setting_log_trigger).setOnLongClickListener(new LongClickListener(this));
        // No sub-tab has index -1, so all three are hidden; switchTab(0) then shows only the
        // network pane and records a setting_page event with tab 0.
        showSubTab(-1);
        switchTab(0);
        // Focus is requested before the focus listeners are attached, so this first focus does not
        // call setTabFocus; currentTab already starts at 0.
        findViewById(R.id.setting_network).requestFocus();
        findViewById(R.id.setting_network).setOnClickListener(new SettingClickListener(this, 0));
        findViewById(R.id.setting_account).setOnClickListener(new SettingClickListener(this, 1));
        findViewById(R.id.setting_about).setOnClickListener(new SettingClickListener(this, 2));
        findViewById(R.id.setting_network).setOnFocusChangeListener(new SettingFocusListener(this, 0));
        findViewById(R.id.setting_account).setOnFocusChangeListener(new SettingFocusListener(this, 1));
        findViewById(R.id.setting_about).setOnFocusChangeListener(new SettingFocusListener(this, 2));
        updateNetworkSpeed();
        ((TextView) findViewById(R.id.setting_version_info)).setText("已是最新版本");
        TextView slideShow = findViewById(R.id.setting_image_slideshow);
        // The same TextView goes to the click and key listeners, so either one can change the 开启
        // (on) / 关闭 (off) label.
        slideShow.setText(SettingsStore.getInstance().isAutoPlayEnabled() ? "开启" : "关闭");
        findViewById(R.id.setting_slideshow_enable).setOnClickListener(new SettingToggleListener(slideShow, 1));
        findViewById(R.id.setting_slideshow_enable).setOnKeyListener(new SettingKeyListener(this, slideShow, 1));
        refreshSecondsLabel();
        findViewById(R.id.setting_triangle_left).setOnClickListener(new SettingClickListener(this, 3));
        findViewById(R.id.setting_triangle_right).setOnClickListener(new SettingClickListener(this, 4));
        findViewById(R.id.setting_slideshow_seconds).setOnKeyListener(new AlbumKeyListener(this));
        TextView hardwareDecode = findViewById(R.id.setting_hardware_decode_state);
        hardwareDecode.setText(SettingsStore.getInstance().isHardwareDecodeEnabled() ? "开启" : "关闭");
        findViewById(R.id.setting_hardware_decode).setOnClickListener(new SettingToggleListener(hardwareDecode, 0));
        findViewById(R.id.setting_hardware_decode).setOnKeyListener(new SettingKeyListener(this, hardwareDecode, 0));
        findViewById(R.id.setting_validate).setOnClickListener(new SettingClickListener(this, 5));
        // Only on the "xiaomi" channel, the static update(Context, boolean) is called by
        // reflection with false (the target is null). If the class or method is absent, the
        // exception is printed and setup goes on.
        if ("xiaomi".equals(AppUtils.getChannel())) {
            try {
                Class<?> claxx = Class.forName("com.xiaomi.market.sdk.XiaomiUpdateAgent");
                Method method = claxx.getDeclaredMethod("update", Context.class, boolean.class);
                method.invoke(null, this, false);
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The unit is picked by thresholds in bytes per second: above 1,048,576 it shows MB with two
     * decimals, above 1024 KB with none, otherwise raw bytes. For example 300,000 becomes
     * 300000/1024 = 292.97, shown as "293KB/s". It is below 563,200 (550 KiB) but above 153,600,
     * so it gets the medium suffix.
     */
    public final void updateNetworkSpeed() {
        if (!NetworkListenerService.isNetworkAvailable(SettingActivity.this)) {
            speedText.setText("未连网");
        } else {
            // A speed of exactly 0 is treated as not measured yet.
            double speed = NetworkListenerService.currentSpeed;
            if (speed == 0) {
                speedText.setText("正在计算中...");
            } else {
                // This local shadows the field; the field is written through this.speedText at the
                // end.
                String speedText = null;
                if (speed > 1024 * 1024) {
                    speedText = String.format(Locale.CHINESE, "%.2fMB/s", speed / (1024.0 * 1024));
                } else if (speed > 1024) {
                    speedText = String.format(Locale.CHINESE, "%.0fKB/s", speed / 1024.0);
                } else {
                    // The double prints with a decimal, e.g. "512.0B/s".
                    speedText = speed + "B/s";
                }
                // Quality bands: below 150 KiB/s is poor, below 550 medium, below 2000 good, and
                // anything higher very good.
                if (speed < 1024d * 150) {
                    speedText += "(网络状况很差，建议切换网络)";
                } else if (speed < 1024d * 550) {
                    speedText += "(网速中等)";
                } else if (speed < 1024d * 2000) {
                    speedText += "(网速良好)";
                } else {
                    speedText += "(网速很好)";
                }
                this.speedText.setText(speedText);
            }
        }
    }

    @Override
    public void onNetworkChanged(int type) {
        updateNetworkSpeed();
    }

    /**
     * Index of the tab whose content pane is shown; only setTabFocus updates it.
     */
    public int currentTab = 0;

    /**
     * Left lowers and right raises the interval by one within 1 to 30; at a bound, or for any
     * other key, it returns with nothing changed. Both arrows are shown before the change, and
     * refreshSecondsLabel then hides the one at a new bound. Example: 2 with LEFT gives 1, which
     * is stored, the label reads "1s" and the left arrow is hidden.
     */
    public final void adjustPicSeconds(int keyCode) {
        long seconds = SettingsStore.getInstance().getPicSeconds();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (seconds <= 1) return;
                findViewById(R.id.setting_triangle_left).setVisibility(View.VISIBLE);
                findViewById(R.id.setting_triangle_right).setVisibility(View.VISIBLE);
                seconds = seconds - 1;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (seconds >= 30) return;
                findViewById(R.id.setting_triangle_right).setVisibility(View.VISIBLE);
                findViewById(R.id.setting_triangle_left).setVisibility(View.VISIBLE);
                seconds = seconds + 1;
                break;
            default:
                return;
        }
        SettingsStore store = SettingsStore.getInstance();
        // This updates the in-memory value and persists it; apply writes asynchronously.
        store.picSeconds = seconds;
        store.editor.putLong("picSeconds", seconds);
        store.editor.apply();
        refreshSecondsLabel();
    }

    public final void refreshSecondsLabel() {
        long seconds = SettingsStore.getInstance().getPicSeconds();
        ((TextView) findViewById(R.id.setting_slideshow_seconds_label)).setText(String.format(Locale.CHINESE, "%ds", seconds));
        // Arrows are only hidden here; adjustPicSeconds is what shows them again.
        if (seconds <= 1) {
            findViewById(R.id.setting_triangle_left).setVisibility(View.INVISIBLE);
        } else if (seconds >= 30) {
            findViewById(R.id.setting_triangle_right).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the pane at tabIndex and hides the others, so an index outside 0 to 2 hides all three;
     * a tracking event is sent on every call.
     */
    public final void switchTab(int tabIndex) {
        // Same order as showSubTab and the focus listeners: network, account, about.
        List<View> tabs = new ArrayList<>();
        tabs.add(findViewById(R.id.setting_tab_network));
        tabs.add(findViewById(R.id.setting_tab_account));
        tabs.add(findViewById(R.id.setting_tab_about));
        for (int i = 0; i < tabs.size(); i++) {
            View tab = tabs.get(i);
            if (i == tabIndex) {
                tab.setVisibility(View.VISIBLE);
            } else {
                tab.setVisibility(View.GONE);
            }
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("tab", tabIndex);
        AppUtils.trackEvent("setting_page", params);
    }

    /**
     * Same scheme as switchTab but without tracking; -1 hides every sub-tab.
     */
    public final void showSubTab(int subTabIndex) {
        List<View> subTabs = new ArrayList<>();
        subTabs.add(findViewById(R.id.subtab_network));
        subTabs.add(findViewById(R.id.subtab_account));
        subTabs.add(findViewById(R.id.subtab_about));
        for (int i = 0; i < subTabs.size(); i++) {
            View tab = subTabs.get(i);
            if (i == subTabIndex) {
                tab.setVisibility(View.VISIBLE);
            } else {
                tab.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When a tab gains focus, its pane is shown if it differs from the current one, sub-tabs are
     * hidden, and it becomes current. When the current tab loses focus, its sub-tab is shown; a
     * non-current tab losing focus changes nothing. Example: focus on account (1) while currentTab
     * is 0 calls switchTab(1) and then sets currentTab to 1.
     */
    public final void setTabFocus(boolean hasFocus, int tabIndex) {
        if (hasFocus) {
            if (currentTab != tabIndex) {
                switchTab(tabIndex);
            }
            showSubTab(-1);
            currentTab = tabIndex;
        } else {
            if (currentTab == tabIndex) {
                showSubTab(tabIndex);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause records the autoplay flag and interval as an auto_play_set event.
        HashMap<String, Object> params = new HashMap<>();
        params.put("is_enable", SettingsStore.getInstance().isAutoPlayEnabled());
        params.put("seconds", SettingsStore.getInstance().getPicSeconds());
        AppUtils.trackEvent("auto_play_set", params);
    }

    public void installApk(String apkFile) {
        File file = new File(apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(getApplicationContext(), "com.valdazo.kooping.fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(file);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void createPresenter() {
        this.presenter = new SettingPresenter(this, this);
    }

}
