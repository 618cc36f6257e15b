/*
 * Checks SelectActivity, the choice screen. It covers which activity each icon launches, the toast
 * from the mall icon, the exit button, the back and menu keys that do nothing, how a pending back
 * is cleared, and the enter and stay records sent when the screen opens and pauses.
 */
package com.valdazo.kooping.ui.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import com.valdazo.kooping.R;
import com.valdazo.kooping.ui.main.MainActivity;
import com.valdazo.kooping.ui.pan.PanActivity;
import com.valdazo.kooping.ui.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

    /**
     * Clicks the view and returns the class name of the launch it caused. getNextStartedActivity
     * consumes that launch, so each call sees only its own click.
     */
    private static String opened(SelectActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Sends a full press, down then up.
     */
    private static void press(SelectActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void fiveChoices() {
        SelectActivity activity = Robolectric.setupActivity(SelectActivity.class);
        assertEquals(PanActivity.class.getName(), opened(activity, R.id.select_album_icon));
        assertEquals(MainActivity.class.getName(), opened(activity, R.id.select_live_icon));
        assertEquals(SettingActivity.class.getName(), opened(activity, R.id.select_setting_icon));
        // The mall icon only shows a toast and leaves the screen open.
        activity.findViewById(R.id.select_mall_icon).performClick();
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.select_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAndMenuStayAndPendingBackHidesExit() {
        SelectActivity activity = Robolectric.setupActivity(SelectActivity.class);
        // Back and menu neither close the screen nor launch anything.
        press(activity, KeyEvent.KEYCODE_BACK);
        press(activity, KeyEvent.KEYCODE_MENU);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The flag is set directly. Any other key should then clear it and hide the exit button.
        activity.backPending = true;
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.GONE, activity.findViewById(R.id.select_exit).getVisibility());
        assertFalse(activity.backPending);
    }

    @Test
    public void entryAndStayLogged() {
        // Records pile up on the shared test server across tests, so the count before the launch
        // is the baseline.
        long entries = TestSupport.countRecords("kooping-screen-enter", null);
        ActivityController<SelectActivity> controller = Robolectric.buildActivity(SelectActivity.class).setup();
        TestSupport.await(() -> TestSupport.countRecords("kooping-screen-enter", null) > entries);
        // The stay record is matched by this session id, so exactly one must appear after the
        // pause.
        String sessionId = controller.get().sessionId;
        controller.pause();
        TestSupport.await(() -> TestSupport.countRecords("kooping-screen-mode-stay", sessionId) == 1);
    }
}
