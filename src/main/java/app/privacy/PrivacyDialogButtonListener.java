/*
 * Button handler for the privacy-policy prompt and the unbind confirmation, which picks its action
 * by mode. Mode 0 declines the policy and closes the code screen, and mode 1 accepts it. Any other
 * mode, which the settings-screen constructor sets to 2, unbinds the screen. The unbind result and
 * error both go to SettingRequestHandler, told apart by the codes 1 and 2.
 */
package app.privacy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.valdazo.kooping.api.KooPingService;
import com.valdazo.kooping.common.App;
import com.valdazo.kooping.ui.code.CodeActivity;
import com.valdazo.kooping.ui.setting.SettingActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import prefs.AccountProvider;
import prefs.DeviceInfoProvider;
import setting.SettingRequestHandler;
import setting.SettingPresenter;
import util.AppUtils;

/**
 * Function: 隐私政策及解绑对话框按钮点击事件
 */
public final class PrivacyDialogButtonListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    public PrivacyDialogButtonListener(CodeActivity target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public PrivacyDialogButtonListener(SettingActivity target) {
        this.mode = 2;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            // This branch is reached for every mode other than 0 and 1, so the target must be a
            // SettingActivity.
            default:
                SettingActivity activity = (SettingActivity) this.target;
                AppUtils.logEvent("unbind_click_ok");
                SettingPresenter presenter = activity.presenter;
                presenter.disposables.add(KooPingService.getApi().unbindScreen(AccountProvider.getToken(), DeviceInfoProvider.getTenantId())
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SettingRequestHandler(presenter, 1), new SettingRequestHandler(presenter, 2)));
                break;
            case 1:
                CodeActivity activity1 = (CodeActivity) this.target;
                // Acceptance is kept under "privacy" in the "SWITCH" preferences so it outlasts a
                // restart. It is also set in PrivacyFlags at once, since apply writes to disk in
                // the background.
                SharedPreferences settings = App.getContext().getSharedPreferences("SWITCH", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = settings.edit();
                ed.putBoolean("privacy", true);
                //提交修改
                ed.apply();
                PrivacyFlags.privacyAccepted = true;

                AppUtils.logEvent("privacy_show_accept");
                // Only after acceptance does the code screen go on to request a bind code.
                activity1.fetchBindCode();
                break;
            case 0:
                CodeActivity activity0 = (CodeActivity) this.target;
                AppUtils.logEvent("privacy_show_decline");
                activity0.finish();
                break;
        }
    }
}
