/*
 * Robolectric tests for the bind-code screen, run against the stub server reached through
 * TestSupport. They cover the consent dialog on first start, fetching and showing a six-character
 * code, the hand-off to the next screen once the device is bound, and the network panel when the
 * device is offline or the server cannot be reached. setUp resets shared static state before every
 * test: privacy is marked accepted and the stub reports mode 0. Tests that need declined consent
 * or another mode change that state after setUp and before they launch.
 */
package com.valdazo.kooping.ui.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valdazo.kooping.R;
import com.valdazo.kooping.api.KooPingService;
import com.valdazo.kooping.service.HeartBeatService;
import com.valdazo.kooping.service.NetworkListenerService;
import com.valdazo.kooping.ui.main.MainActivity;
import com.valdazo.kooping.ui.pan.PanActivity;
import com.valdazo.kooping.ui.select.SelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.privacy.PrivacyFlags;
import common.SessionCache;
import prefs.AccountProvider;
import prefs.DeviceInfoProvider;
import settings.SettingsStore;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class CodeActivityTest {
    /**
     * Robolectric application, used for shared preferences, the connectivity service and the
     * shadow that records started activities and services.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The flag is static and outlives a test, so it is reset here; the consent tests set it to
        // false again before launching.
        PrivacyFlags.privacyAccepted = true;
        // The stub server keeps its state between tests, so its reported mode goes back to 0 here;
        // the mode-2 test posts value 2 before it launches.
        TestSupport.call("POST", "stub/showType?value=0");
    }

    private CodeActivity launch() {
        // setup() drives the activity from create through resume and makes it visible, so the
        // consent dialog or the code request has already started when this returns.
        return Robolectric.buildActivity(CodeActivity.class).setup().get();
    }

    private String bindCode(CodeActivity activity) {
        // An empty text means no code has been shown yet, and a length of 6 means the code has
        // arrived.
        return ((TextView) activity.findViewById(R.id.bind_code)).getText().toString();
    }

    private void awaitNextScreen(Class<?> screen) {
        // Peeking does not consume the queued intent, so the condition can be polled; because it
        // looks at the oldest unconsumed start, the expected screen must be the first activity
        // started.
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null
                && screen.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
    }

    @Test
    public void firstStartAsksConsentAndAcceptingStoresItAndFetchesTheCode() {
        // With consent not yet given, launching shows the consent dialog instead of requesting a
        // code.
        PrivacyFlags.privacyAccepted = false;
        CodeActivity activity = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted to the main looper, such as storing the flag, before
        // the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The default of false makes the assertion fail if the click stored nothing.
        assertTrue(app.getSharedPreferences("SWITCH", 0).getBoolean("privacy", false));
        // The code comes from the stub asynchronously, so the test waits for it rather than
        // asserting at once.
        TestSupport.await(() -> bindCode(activity).length() == 6);
    }

    @Test
    public void decliningConsentClosesAndTheLinksOpenBothDocuments() {
        PrivacyFlags.privacyAccepted = false;
        CodeActivity activity = launch();
        // The dialog's custom container is a FrameLayout whose first child is the text holding the
        // two links.
        TextView text = (TextView) ((FrameLayout) activity.privacyDialog.findViewById(android.R.id.custom)).getChildAt(0);
        // Spans come back in text order: the first opens the agreement dialog and the second opens
        // the policy dialog.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        assertTrue(activity.agreementDialog.isShowing());
        links[1].onClick(text);
        assertTrue(activity.policyDialog.isShowing());
        activity.privacyDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Declining finishes the activity before any code is requested, so the code view stays
        // empty.
        assertEquals("", bindCode(activity));
    }

    @Test
    public void bindingSavesTheTokensAndFollowsTheServersMode() {
        // The stub is told to report mode 2 before launch, so after binding the device is sent to
        // PanActivity.
        TestSupport.call("POST", "stub/showType?value=2");
        CodeActivity activity = launch();
        TestSupport.await(() -> bindCode(activity).length() == 6);
        // Binds the code shown on screen through the stub, as a phone would.
        TestSupport.bind(bindCode(activity));
        awaitNextScreen(PanActivity.class);
        // Both values are the fixed tokens that the stub returns in its bind response.
        assertEquals("acc-7f3c9e21", AccountProvider.getToken());
        assertEquals("tenant-1024", DeviceInfoProvider.getTenantId());
        assertEquals(2, SettingsStore.getInstance().getMode());
        // Started services are recorded in order, so this passes only if the heartbeat service was
        // started at some point after binding.
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(service -> service.getComponent().getClassName().equals(HeartBeatService.class.getName())));
        // The store id arrives in a later request, so it is polled.
        TestSupport.await(() -> "store-88".equals(app.getSharedPreferences("STORE", 0).getString("store_id", null)));
        String deviceId = SessionCache.getInstance().getDeviceId();
        // records() returns what the stub has received; the device-info upload must carry this
        // session's device id.
        TestSupport.await(() -> TestSupport.records().getAsJsonArray("deviceInfo").toString().contains(deviceId));
    }

    @Test
    public void boundStartShowsTheLoaderAndFallsBackToTheStoredModeWhenTheModeFails() {
        // The saved tokens make the start count as bound; the stub does not accept this token, so
        // the mode request fails and the stored default_mode 1 leads to MainActivity.
        AccountProvider.saveToken(app, "expired");
        DeviceInfoProvider.saveToken(app, "tenant-1024");
        SettingsStore.getInstance().editor.putInt("default_mode", 1).apply();
        CodeActivity activity = launch();
        // A bound start shows the loader layout, which has no bind tab.
        assertEquals(null, activity.findViewById(R.id.tab_btn_bind));
        awaitNextScreen(MainActivity.class);
    }

    @Test
    public void boundStartGoesToModeSelectForModeZero() {
        // These stub-accepted tokens, together with the mode 0 set in setUp, lead the bound start
        // to SelectActivity.
        TestSupport.saveBoundTokens(app);
        launch();
        awaitNextScreen(SelectActivity.class);
    }

    @Test
    public void offlineShowsThePanelAndTheCodeComesWhenTheNetworkReturns() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the test can bring the device back online later.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network, the device looks offline at launch.
        shadowOf(manager).setActiveNetworkInfo(null);
        CodeActivity activity = launch();
        View panel = activity.findViewById(R.id.gl_network_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The listener service is created before the broadcast is sent, so that it can react to
        // the connectivity change.
        Robolectric.buildService(NetworkListenerService.class).create();
        shadowOf(manager).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.await(() -> bindCode(activity).length() == 6);
        // The panel hides only once the code has been fetched after reconnecting.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void aCodeThatCannotBeFetchedShowsTheNetworkPanel() {
        // The base URL is static, so the finally block restores it and later tests are not left
        // pointing at the refusing address.
        KooPingService.setBaseUrl(TestSupport.refusingUrl());
        try {
            CodeActivity activity = launch();
            TestSupport.await(() -> activity.findViewById(R.id.gl_network_panel).getVisibility() == View.VISIBLE);
        } finally {
            KooPingService.setBaseUrl(TestSupport.SERVER);
        }
    }

    @Test
    public void tabsFollowFocus() {
        CodeActivity activity = launch();
        // The test host runs in touch mode, a TV does not.
        for (int id : new int[]{R.id.tab_btn_crop, R.id.tab_btn_bind, R.id.code_activity_button}) {
            activity.findViewById(id).setFocusableInTouchMode(true);
        }
        // Focusing the crop tab shows the edge content and hides the bind content; focusing the
        // bind tab switches them back.
        activity.findViewById(R.id.tab_btn_crop).requestFocus();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_cnt_edge).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tab_cnt_bind).getVisibility());
        activity.findViewById(R.id.tab_btn_bind).requestFocus();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_cnt_bind).getVisibility());
        // Clicking the bind tab passes focus on to the activity's button.
        activity.findViewById(R.id.tab_btn_bind).performClick();
        assertTrue(activity.findViewById(R.id.code_activity_button).isFocused());
    }

    @Test
    public void heartBeatServiceBeatsWhileBound() {
        TestSupport.saveBoundTokens(app);
        // startCommand with flags 0 and start id 1 runs onStartCommand, so beats begin without any
        // activity running.
        Robolectric.buildService(HeartBeatService.class).create().startCommand(0, 1);
        String deviceId = SessionCache.getInstance().getDeviceId();
        // A beat counts once the stub has recorded a heartbeat carrying this session's device id.
        TestSupport.await(() -> TestSupport.records().getAsJsonArray("heartbeats").toString().contains(deviceId));
    }
}
