/*
 * Opens AlbumPlayerActivity by album id against the test server. It checks that one thumbnail is
 * built per file, that D-pad keys and taps move between files with wrap-around, and that the
 * control bar can be hidden and shown again. It also checks that the offline folder cache is used
 * when there is no network, and that a failed load shows a toast and closes the activity.
 */
package com.valdazo.kooping.ui.player.album;

import static org.junit.Assert.*;
import static com.valdazo.kooping.ui.player.PlayActivityTest.press;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import com.valdazo.kooping.R;
import com.valdazo.kooping.api.KooPingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import model.FileEntry;
import support.TestSupport;
import util.OfflineFolderCache;

@RunWith(RobolectricTestRunner.class)
public class AlbumPlayerActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Bound tokens are saved before every build, so each launch starts with them in place.
     */
    private AlbumPlayerActivity start(String pid) {
        TestSupport.saveBoundTokens(app);
        Intent intent = new Intent(app, AlbumPlayerActivity.class).putExtra("PID", pid).putExtra("EVENT_ID", "pan-a");
        return Robolectric.buildActivity(AlbumPlayerActivity.class, intent).setup().get();
    }

    private static String title(AlbumPlayerActivity activity) {
        return activity.titleView.getText().toString();
    }

    @Test
    public void showsTheServersFilesAndKeysStepWrapAndToggleTheBar() {
        AlbumPlayerActivity activity = start("a1");
        // The album "a1" on the test server has three files, which load asynchronously, hence the
        // wait.
        TestSupport.await(() -> activity.thumbContainer.getChildCount() == 3);
        assertEquals(View.GONE, activity.findViewById(R.id.video_progress_layout).getVisibility());
        assertEquals("Red", title(activity));
        // Left from the first file wraps round to the last one.
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Blue", title(activity));
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Red", title(activity));
        // Right from Red lands on Green, the second file, whose thumbnail at child 1 should carry
        // the selected frame.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Green", title(activity));
        // getDrawable returns a new Drawable each time, so the comparison is made on the shared
        // constant state.
        assertSame(app.getDrawable(R.drawable.selected_frame).getConstantState(),
                activity.thumbContainer.getChildAt(1).getBackground().getConstantState());
        activity.thumbContainer.getChildAt(2).performClick();
        assertEquals("Blue", title(activity));
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // Down hides the bar as INVISIBLE, so it keeps its place in the layout, and up shows it
        // again.
        assertEquals(View.INVISIBLE, activity.controlBar.getVisibility());
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.VISIBLE, activity.controlBar.getVisibility());
    }

    @Test
    public void offlineTheCachedFilesShow() {
        FileEntry file = new FileEntry();
        file.name = "Cached";
        file.url = TestSupport.SERVER + "media/red.png";
        // The cache is keyed by the same id that is passed as PID below.
        OfflineFolderCache.getInstance().put("offline-album", Collections.singletonList(file));
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AlbumPlayerActivity activity = start("offline-album");
        // Checked right after setup with no wait, so the cached files must be shown during
        // startup.
        assertEquals(1, activity.thumbContainer.getChildCount());
        assertEquals("Cached", title(activity));
    }

    @Test
    public void aFailedLoadSaysSoAndCloses() {
        // The finally block puts the real server back, so later tests are not left pointing at the
        // refusing URL.
        KooPingService.setBaseUrl(TestSupport.refusingUrl());
        try {
            AlbumPlayerActivity activity = start("a1");
            TestSupport.await(activity::isFinishing);
            assertEquals("图册打开失败", ShadowToast.getTextOfLatestToast());
        } finally {
            KooPingService.setBaseUrl(TestSupport.SERVER);
        }
    }
}
