/*
 * Tests SettingActivity. It covers the network tab's speed bands, storage and version text, and
 * the account tab's owner names and unbind flow. It also covers the auto-play, hardware-decode and
 * slideshow-seconds settings with their range of 1 to 30, tabs that follow focus, the APK install
 * intent, permission request and log upload, and the menu key opening settings from other screens.
 * start() stores the activity in the field the helpers read, so it has to run before them.
 */
package com.valdazo.kooping.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valdazo.kooping.R;
import com.valdazo.kooping.service.NetworkListenerService;
import com.valdazo.kooping.ui.code.CodeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import base.BasePresenter;
import base.BasePresenterActivity;
import base.BaseView;
import prefs.AccountProvider;
import prefs.DeviceInfoProvider;
import settings.SettingsStore;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private SettingActivity activity;

    @Before
    public void bind() {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.saveBoundTokens(context);
    }

    private SettingActivity start() {
        return activity = Robolectric.setupActivity(SettingActivity.class);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Focus is moved and the looper idled first, so focus-change handlers have run before the key
     * reaches the focused view.
     */
    private void key(int id, int keyCode) {
        activity.findViewById(id).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * The activity redraws the speed text when anything is posted on the default bus. For example,
     * 1572864 B/s is 1.5 MB/s and falls in the good band, while 512 B/s is shown as "512.0B/s" in
     * the poor band.
     */
    private String speedAfterChange(double speed) {
        NetworkListenerService.currentSpeed = speed;
        EventBus.getDefault().post(1);
        return text(R.id.setting_network_speed);
    }

    /**
     * Opens the unbind dialog from the account row and presses its positive button.
     */
    private void confirmUnbind() {
        click(R.id.setting_account);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void networkTabShowsSpeedBandsCacheAndVersion() {
        // Set before start so the first render shows it: 307200 B/s is 300 KB/s, the medium band.
        NetworkListenerService.currentSpeed = 307200;
        start();
        assertEquals("300KB/s(网速中等)", text(R.id.setting_network_speed));
        assertEquals("正在计算中...", speedAfterChange(0));
        assertEquals("512.0B/s(网络状况很差，建议切换网络)", speedAfterChange(512));
        assertEquals("1.50MB/s(网速良好)", speedAfterChange(1572864));
        assertEquals("3.00MB/s(网速很好)", speedAfterChange(3145728));
        // With no active network the offline text is shown, whatever the speed.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("未连网", speedAfterChange(512));
        // Used size, then total size, each a number with an optional K, M, G or T unit.
        assertTrue(text(R.id.setting_storage_used).matches("[.\\d]+[KMGT]?B/[.\\d]+[KMGT]?B"));
        assertEquals("1.0.0(1)", text(R.id.setting_version));
    }

    @Test
    public void accountTabShowsTheOwnerAndUnbindForgetsTheTokensAndReturnsToBinding() {
        // The server counts unbinds across all tests, so this baseline is used to check that
        // exactly one more unbind happens.
        int unbinds = TestSupport.records().get("unbinds").getAsInt();
        start();
        // The store and tenant names arrive asynchronously from the server.
        TestSupport.await(() -> text(R.id.setting_store_name).equals("南山门店"));
        assertEquals("晴天商贸", text(R.id.setting_tenant_name));
        confirmUnbind();
        // A successful unbind clears the account token and the tenant id, then opens CodeActivity.
        TestSupport.await(() -> AccountProvider.getToken() == null);
        assertNull(DeviceInfoProvider.getTenantId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(unbinds + 1, TestSupport.records().get("unbinds").getAsInt());
    }

    @Test
    public void failedUnbindSaysSo() {
        // The server refuses a "stale" token, so the unbind fails, the token stays, and nothing is
        // launched.
        AccountProvider.saveToken(RuntimeEnvironment.getApplication(), "stale");
        start();
        confirmUnbind();
        TestSupport.await(() -> "解绑失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("stale", AccountProvider.getToken());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void togglesAndSecondsWithinOneToThirty() {
        SettingsStore store = SettingsStore.getInstance();
        store.editor.putBoolean("auto_play", true).putBoolean("hardware_decode", true).apply();
        store.picSeconds = 2;
        // Focusing the about row shows the tab that holds the slideshow and decode settings.
        start().findViewById(R.id.setting_about).requestFocus();
        assertEquals("开启", text(R.id.setting_image_slideshow));
        click(R.id.setting_slideshow_enable);
        assertEquals("关闭", text(R.id.setting_image_slideshow));
        assertFalse(store.isAutoPlayEnabled());
        // Right on the focused toggle switches auto-play back on.
        key(R.id.setting_slideshow_enable, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("开启", text(R.id.setting_image_slideshow));
        click(R.id.setting_hardware_decode);
        assertEquals("关闭", text(R.id.setting_hardware_decode_state));
        assertFalse(store.isHardwareDecodeEnabled());

        // Two lefts take the picture time from 2 to 1, the minimum. The value is stored as a long
        // under "picSeconds", and the left arrow is hidden.
        key(R.id.setting_slideshow_seconds, KeyEvent.KEYCODE_DPAD_LEFT);
        key(R.id.setting_slideshow_seconds, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("1s", text(R.id.setting_slideshow_seconds_label));
        assertEquals(1, store.preferences.getLong("picSeconds", 0));
        assertEquals(View.INVISIBLE, visibility(R.id.setting_triangle_left));
        click(R.id.setting_triangle_right);
        assertEquals("2s", text(R.id.setting_slideshow_seconds_label));
        // From 29 the first click gives 30 and the second leaves it at 30, where the right arrow
        // is hidden.
        store.picSeconds = 29;
        click(R.id.setting_triangle_right);
        click(R.id.setting_triangle_right);
        assertEquals(30, store.getPicSeconds());
        assertEquals(View.INVISIBLE, visibility(R.id.setting_triangle_right));
    }

    @Test
    public void theTabsFollowFocus() {
        start();
        assertEquals(View.VISIBLE, visibility(R.id.setting_tab_network));
        // Focusing the account row shows its tab and hides the network tab.
        activity.findViewById(R.id.setting_account).requestFocus();
        assertEquals(View.VISIBLE, visibility(R.id.setting_tab_account));
        assertEquals(View.GONE, visibility(R.id.setting_tab_network));
        activity.findViewById(R.id.setting_about).requestFocus();
        // Clicking about moves focus into its tab, onto the slideshow toggle.
        click(R.id.setting_about);
        assertTrue(activity.findViewById(R.id.setting_slideshow_enable).isFocused());
        assertEquals(View.VISIBLE, visibility(R.id.setting_tab_about));
        assertEquals(View.VISIBLE, visibility(R.id.subtab_about));
    }

    @Test
    public void installValidateAndLogTrigger() {
        // The install intent must be a VIEW of the APK MIME type, with a URI from the app's
        // FileProvider authority and read permission granted.
        start().installApk(new File(activity.getFilesDir(), "update.apk").getPath());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("com.valdazo.kooping.fileProvider", intent.getData().getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        click(R.id.setting_validate);
        // The validate button requests exactly SettingActivity.permissions.
        assertArrayEquals(SettingActivity.permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The long-click must be consumed and show the log-reported toast.
        assertTrue(activity.findViewById(R.id.setting_log_trigger).performLongClick());
        assertEquals("日志已上报", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A bare BasePresenterActivity with an empty createPresenter, used to check that the menu key
     * handling comes from the base class.
     */
    public static class OtherScreen extends BasePresenterActivity<BaseView, BasePresenter<BaseView>> {
        @Override
        public void createPresenter() {
        }
    }

    @Test
    public void menuElsewhereOpensTheSettings() {
        KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        OtherScreen other = Robolectric.setupActivity(OtherScreen.class);
        // onKeyDown is called directly, so only the activity's own handling is exercised.
        other.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
        assertEquals(SettingActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        // On the settings screen itself, menu launches nothing.
        start().onKeyDown(KeyEvent.KEYCODE_MENU, menu);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
