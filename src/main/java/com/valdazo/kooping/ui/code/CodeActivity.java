/*
 * Runs the device-binding entry screen. On creation it starts a network-watching service. If an
 * account token is already stored, it shows a loader and goes to saveTokensAndLoad. Otherwise it
 * shows the bind page with two tabs and requests a bind code once privacy consent is known.
 * Network changes reported through onNetworkChanged hide or show the offline panel and trigger the
 * bind-code request when connectivity returns. Requests are RxJava chains run on the io scheduler,
 * delivered on the main thread, held in the presenter's disposables and handed to presenter
 * callbacks.
 */
package com.valdazo.kooping.ui.code;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.valdazo.kooping.R;
import com.valdazo.kooping.api.KooPingService;
import com.valdazo.kooping.api.model.BindCodeReqBody;
import com.valdazo.kooping.common.App;
import com.valdazo.kooping.service.HeartBeatService;
import com.valdazo.kooping.service.NetworkListenerService;
import com.valdazo.kooping.ui.main.MainActivity;
import com.valdazo.kooping.ui.pan.PanActivity;
import com.valdazo.kooping.ui.select.SelectActivity;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import player.CallbackAdapter;
import player.StaticCallbacks;

import base.BasePresenterActivity;
import common.SessionCache;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import util.AppUtils;
import app.privacy.DevicePresenter;
import app.privacy.DeviceView;
import app.privacy.FocusRequestClickListener;
import app.privacy.PrivacyDialogButtonListener;
import app.privacy.PrivacyFlags;
import app.privacy.PrivacyPolicySpan;
import app.privacy.ResponseCallback;
import app.privacy.TabFocusChangeListener;
import app.privacy.UserAgreementSpan;
import prefs.AccountProvider;
import prefs.DeviceInfoProvider;

public class CodeActivity extends BasePresenterActivity<DeviceView, DevicePresenter> implements DeviceView {
    /**
     * Mode value for no network; onNetworkChanged treats any larger mode as connected.
     */
    public static final int DEFAULT_MODE = 0;
    /**
     * Kept so that onCreate does not build a second consent dialog while one is already showing.
     */
    public AlertDialog privacyDialog;


    @Override
    public void createPresenter() {
        presenter = new DevicePresenter(this, this);
    }

    @Override
    public void onNetworkChanged(int mode) {
        // The panel exists only in the bind layout; with the loader layout it is null and both
        // branches are skipped.
        FlexboxLayout networkPanel = findViewById(R.id.gl_network_panel);
        // Acts only when the panel state changes. A connected mode while the panel is shown hides
        // it and requests a bind code. A repeated connected report finds the panel gone and does
        // nothing, so the code is not fetched twice.
        if (mode > DEFAULT_MODE && networkPanel != null && networkPanel.getVisibility() == View.VISIBLE) {
            networkPanel.setVisibility(View.GONE);
            // 开始获取绑定码
            fetchBindCode();
        } else if (mode == DEFAULT_MODE && networkPanel != null && networkPanel.getVisibility() == View.GONE) {
            networkPanel.setVisibility(View.VISIBLE);
        }
    }

    public AlertDialog agreementDialog;

    /**
     * Mode 1 opens MainActivity and mode 2 opens PanActivity, both after reporting device info.
     * Any other value, 0 included, opens SelectActivity without a report. finish() removes this
     * screen so Back does not return to binding.
     */
    public void navigateByMode(int mode) {
        Intent intent;
        switch (mode) {
            case 1:
                presenter.reportDeviceInfo();
                intent = new Intent(getApplicationContext(), MainActivity.class);
                break;
            case 2:
                presenter.reportDeviceInfo();
                intent = new Intent(getApplicationContext(), PanActivity.class);
                break;
            default:
                intent = new Intent(getApplicationContext(), SelectActivity.class);
                break;
        }
        startActivity(intent);
        finish();
    }

    public AlertDialog policyDialog;

    /**
     * Null arguments skip saving and keep whatever token is already stored, which is how onCreate
     * reuses an earlier binding by passing (null, null).
     */
    public void saveTokensAndLoad(String accountToken, String deviceToken) {
        if (accountToken != null) {
            AccountProvider.saveToken(this.getApplicationContext(), accountToken);
        }
        if (deviceToken != null) {
            DeviceInfoProvider.saveToken(this.getApplicationContext(), deviceToken);
        }
        // Called on every load; startService on a service that is already running delivers another
        // start command to it rather than creating a second instance.
        Intent intent = new Intent(this, HeartBeatService.class);
        startService(intent);

        // 获取设备绑定信息
        // Tokens are read back through the providers rather than taken from the arguments, so a
        // null argument still sends the stored token.
        // The owner-info and screen-mode requests run in parallel with no ordering between their
        // callbacks. Both are added to the presenter's disposables.
        presenter.disposables.add(KooPingService.getApi().getDeviceOwnerInfo(AccountProvider.getToken(), DeviceInfoProvider.getTenantId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback(presenter, 2), StaticCallbacks.errorConsumer));
        // 根据返回值切换模式
        presenter.disposables
                .add(KooPingService.getApi().getScreenMode(AccountProvider.getToken(), DeviceInfoProvider.getTenantId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback(presenter, 0), new ResponseCallback(presenter, 1)));
        // 初始化友盟SDK
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_BOX, null);
    }

    /**
     * Reads the device id from the session cache and sends it in the request body. The same id
     * goes to the success callback, and failures go to a ResponseCallback. Called from onCreate
     * after consent, from onNetworkChanged on reconnect and from onNewIntent.
     */
    public final void fetchBindCode() {
        String deviceId = SessionCache.getInstance().getDeviceId();
        presenter.disposables
                .add(KooPingService.getApi().getBindCode(new BindCodeReqBody(deviceId))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackAdapter(presenter, deviceId), new ResponseCallback(presenter, 3)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 启动服务：监听网络变化
        Intent intent = new Intent(this, NetworkListenerService.class);
        startService(intent);
        // 判断是否已经绑定过设备
        final String token = AccountProvider.getToken();
        if (token != null) {
            // Bound path: the loader layout has no network panel, so onNetworkChanged does nothing
            // on this screen.
            setContentView(R.layout.loader);
            saveTokensAndLoad(null, null);
        } else {
            setContentView(R.layout.activity_code);
            AppUtils.logEvent("code_bind_page");
            // Behaviour type "0" with a zero start time is logged each time the bind page is set
            // up.
            KooPingService.logBehavior("0", 0L, null, null, getApplicationContext());
            // Focus starts on the bind tab. Both tab buttons get focus-change and click listeners
            // with indexes 0 and 1, the same range that selectTab accepts.
            findViewById(R.id.tab_btn_bind).requestFocus();
            findViewById(R.id.tab_btn_bind).setOnFocusChangeListener(new TabFocusChangeListener(this, 0));
            findViewById(R.id.tab_btn_crop).setOnFocusChangeListener(new TabFocusChangeListener(this, 1));
            findViewById(R.id.tab_btn_bind).setOnClickListener(new FocusRequestClickListener(this, 0));
            findViewById(R.id.tab_btn_crop).setOnClickListener(new FocusRequestClickListener(this, 1));
            // When offline, only the panel is shown. The bind code is then requested by
            // onNetworkChanged when a connected mode arrives, and that path does not run the
            // consent check below.
            if (!NetworkListenerService.isNetworkAvailable(this)) {
                FlexboxLayout networkPanel = findViewById(R.id.gl_network_panel);
                networkPanel.setVisibility(View.VISIBLE);
            } else {
                // 初始化隐私
                boolean privacyAccepted;
                // The static flag caches consent for the process. While it is false,
                // SharedPreferences file "SWITCH", key "privacy" (default false), is read again on
                // each creation.
                if (PrivacyFlags.privacyAccepted) {
                    privacyAccepted = true;
                } else {
                    privacyAccepted = App.getContext().getSharedPreferences("SWITCH", Context.MODE_PRIVATE).getBoolean("privacy", false);
                    PrivacyFlags.privacyAccepted = privacyAccepted;
                }
                if (!privacyAccepted) {
                    // With consent missing, a dialog is built unless one is already showing, and
                    // no bind code is requested on this path.
                    if (privacyDialog == null || !privacyDialog.isShowing()) {
                        AppUtils.logEvent("privacy_show");
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                        TextView tv = new TextView(this);
                        // 文字间隙设置
                        int dp16 = getResources().getDimensionPixelSize(R.dimen.sp_16);
                        // Side padding is the sp_16 dimension in pixels; top padding is a raw 20
                        // px.
                        tv.setPadding(dp16, 20, dp16, 0);
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        tv.setLayoutParams(lp);

                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

                        String text = "欢迎使用星河视窗，为了更好地向您提供门店屏幕管理服务，请您点击阅读《用户协议》及《隐私政策》。";
                        UserAgreementSpan userSpan = new UserAgreementSpan(this);
                        PrivacyPolicySpan policySpan = new PrivacyPolicySpan(this);
                        spannableStringBuilder.append(text);
                        // Offsets are character positions in text. 33 to 39 covers 《用户协议》 and 40
                        // to 46 covers 《隐私政策》, brackets included. Changing the text means
                        // recounting both ranges.
                        spannableStringBuilder.setSpan(userSpan, 33, 39, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        spannableStringBuilder.setSpan(policySpan, 40, 46, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                        //让span链接可以点击
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setHighlightColor(Color.parseColor("#c5e8ff"));
                        tv.setText(spannableStringBuilder);

                        dialogBuilder.setTitle("用户协议及隐私政策");
                        dialogBuilder.setView(tv);
                        // Not cancelable, so Back and outside touches do nothing. The dialog is
                        // left only through its two buttons, handled by
                        // PrivacyDialogButtonListener with 0 for refuse and 1 for agree.
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setNegativeButton("拒绝", new PrivacyDialogButtonListener(this, 0));
                        dialogBuilder.setPositiveButton("同意", new PrivacyDialogButtonListener(this, 1));

                        privacyDialog = dialogBuilder.create();
                        privacyDialog.show();
                    }
                } else {
                    // 开始获取绑定码
                    fetchBindCode();
                }
            }
        }
    }

    /**
     * Loads assets/privacy.html with a single read into a buffer sized by available(), decoding
     * with the platform default charset. Returns an empty string when the asset cannot be opened
     * or read, or when the read yields no bytes.
     */
    public final String readPrivacyHtml() {
        try (InputStream is = getAssets().open("privacy.html")) {
            byte[] buffer = new byte[is.available()];
            int ret = is.read(buffer);
            if (ret > 0) {
                return new String(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same steps as readPrivacyHtml, applied to assets/user.html.
     */
    public final String readUserHtml() {
        try (InputStream is = getAssets().open("user.html")) {
            byte[] buffer = new byte[is.available()];
            int ret = is.read(buffer);
            if (ret > 0) {
                return new String(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Index 0 selects the bind tab and 1 the second tab. The chosen tab's content and underline
     * become visible and its label turns bg_blue; the other tab's content and underline are hidden
     * and its label turns tx_gray. The loop runs over the two labels, so an index outside 0..1
     * hides both tabs.
     */
    public final void selectTab(int index) {
        ArrayList<View> tabs = new ArrayList<>();
        tabs.add(findViewById(R.id.tab_cnt_bind));
        tabs.add(findViewById(R.id.tab_cnt_edge));
        ArrayList<TextView> btns = new ArrayList<>();
        btns.add(findViewById(R.id.tab_txt_bind));
        btns.add(findViewById(R.id.tab_txt_crop));
        ArrayList<View> lines = new ArrayList<>();
        lines.add(findViewById(R.id.tab_line_bind));
        lines.add(findViewById(R.id.tab_line_crop));
        int inx = 0;
        while (inx < btns.size()) {
            View tab = tabs.get(inx);
            if (inx == index) {
                tab.setVisibility(View.VISIBLE);
                TextView btn = btns.get(inx);
                btn.setTextColor(getResources().getColor(R.color.bg_blue));
                lines.get(inx).setVisibility(View.VISIBLE);
            } else {
                tab.setVisibility(View.GONE);
                TextView btn = btns.get(inx);
                btn.setTextColor(getResources().getColor(R.color.tx_gray));
                lines.get(inx).setVisibility(View.GONE);
            }
            inx++;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 防止菜单键弹出菜单栏
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The check keeps repeated new intents from registering this activity twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // 开始获取绑定码
        fetchBindCode();
    }
}
