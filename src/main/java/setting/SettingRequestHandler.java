/*
 * Applies the results of the settings screen's requests to the screen, with mode choosing how
 * result is read. Each outcome gets its own instance. The screen is reached by casting the
 * presenter's view to an Activity. Mode 2 ignores result, so it can be given any value.
 */
package setting;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.valdazo.kooping.R;
import com.valdazo.kooping.api.model.DeviceOwnerInfo;
import com.valdazo.kooping.ui.code.CodeActivity;

import io.reactivex.functions.Consumer;
import prefs.AccountProvider;
import prefs.DeviceInfoProvider;

/**
 * Results of the settings screen's requests.
 */
public final class SettingRequestHandler implements Consumer<Object> {
    /**
     * 0 owner info into the account tab, 1 unbind succeeded, 2 unbind failed.
     */
    public final int mode;
    public final SettingPresenter presenter;

    public SettingRequestHandler(SettingPresenter presenter, int mode) {
        this.presenter = presenter;
        this.mode = mode;
    }

    @Override
    public final void accept(Object result) {
        Activity activity = (Activity) presenter.view;
        switch (mode) {
            case 0:
                // Mode 0 expects a DeviceOwnerInfo; any other result type throws
                // ClassCastException here.
                DeviceOwnerInfo info = (DeviceOwnerInfo) result;
                ((TextView) activity.findViewById(R.id.setting_store_name)).setText(info.getStoreName());
                ((TextView) activity.findViewById(R.id.setting_tenant_name)).setText(info.getTenantName());
                break;
            case 1:
                // The screen is no longer bound: forget both tokens and start over at binding.
                AccountProvider.saveToken(activity, null);
                // Saving null removes each key, so AccountProvider.getToken and
                // DeviceInfoProvider.getTenantId return null afterwards.
                DeviceInfoProvider.saveToken(activity, null);
                Intent intent = new Intent(activity, CodeActivity.class);
                // NEW_TASK together with CLEAR_TASK discards every activity in the task, the
                // settings screen included, so back cannot return to the bound screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                break;
            default:
                Toast.makeText(activity, "解绑失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
