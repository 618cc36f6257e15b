/*
 * Consumer that handles device-screen request results and picks its action by mode. Mode 0
 * navigates by the server's screen mode and stores it as the default. Mode 1 falls back to the
 * stored mode, mode 2 saves the store id, and any other mode shows the network panel. Every mode
 * except 2 requires the presenter's view to be a CodeActivity.
 */
package app.privacy;

import android.view.View;

import com.valdazo.kooping.R;
import com.valdazo.kooping.api.model.DeviceOwnerInfo;
import com.valdazo.kooping.api.model.ScreenModeResBody;
import com.valdazo.kooping.ui.code.CodeActivity;

import io.reactivex.functions.Consumer;
import prefs.StorePrefs;
import settings.SettingsStore;

public final class ResponseCallback implements Consumer<Object> {
    public final int mode;
    public final DevicePresenter owner;

    public ResponseCallback(DevicePresenter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void accept(Object requestResult) {
        switch (this.mode) {
            default:
                ((CodeActivity) this.owner.view).findViewById(R.id.gl_network_panel).setVisibility(View.VISIBLE);
                break;
            case 2:
                final DeviceOwnerInfo bizResponseInfo = (DeviceOwnerInfo) requestResult;
                // A null store id leaves the saved one unchanged.
                if (bizResponseInfo.getStoreId() != null) {
                    StorePrefs.saveStoreId(this.owner.context.getApplicationContext(), bizResponseInfo.getStoreId());
                }
                break;
            case 1:
                //返回显示模式失败
                ((CodeActivity) this.owner.view).navigateByMode(SettingsStore.getInstance().getMode());
                break;
            case 0:
                // Any exception here, such as a result of another type, falls back to the stored
                // mode as mode 1 does. Example: a ScreenModeResBody with show type 3 navigates to
                // mode 3 and stores 3 under "default_mode".
                try {
                    ((CodeActivity) this.owner.view).navigateByMode(((ScreenModeResBody) requestResult).getShowType());
                    SettingsStore settings = SettingsStore.getInstance();
                    settings.editor.putInt("default_mode", ((ScreenModeResBody) requestResult).getShowType());
                    settings.editor.apply();
                } catch (Exception ex) {
                    ((CodeActivity) this.owner.view).navigateByMode(SettingsStore.getInstance().getMode());
                }
                break;
        }
    }
}
