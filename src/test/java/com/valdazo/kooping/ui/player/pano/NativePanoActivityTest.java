/*
 * Exercises NativePanoActivity. It fetches a panorama's scenes by id and type, or reads them from
 * PanoCache. It downloads each scene's six cube faces into ConfigProvider's cache, renders them,
 * plays background music, and lets keys, taps and drags turn the camera, toggle rotation and show
 * or hide the bar. open() stores the controller so tearDown can close it, and shown() waits until
 * the last face slot is filled. setUp binds a tenant token, gives every media player a 1000 ms
 * duration and empties the face cache.
 */
package com.valdazo.kooping.ui.player.pano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.google.gson.JsonElement;
import com.valdazo.kooping.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import prefs.DeviceInfoProvider;
import support.TestSupport;
import util.ConfigProvider;
import util.PanoCache;

@RunWith(RobolectricTestRunner.class)
public class NativePanoActivityTest {
    /**
     * %s is filled with a face letter, as buildFaceUrl(KITCHEN, "d") does below.
     */
    private static final String HALL = TestSupport.SERVER + "media/pano/hall_%s.png";
    private static final String KITCHEN = TestSupport.SERVER + "media/pano/kitchen_%s.png";
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<NativePanoActivity> controller;

    @Before
    public void setUp() {
        // The test server serves scenes for this token. aRefusedRequestSaysSo swaps in another
        // token to get a refusal.
        DeviceInfoProvider.saveToken(context, "tenant-1024");
        // Every media source reports a 1000 ms duration with no preparation delay, so the music
        // player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Faces kept by an earlier test would skip the download.
        for (File file : ConfigProvider.getInstance().root.listFiles()) {
            file.delete();
        }
    }

    /**
     * Keeps the controller in the field so tearDown closes whichever activity the test opened.
     */
    private ActivityController<NativePanoActivity> open(String id, String type, String eventId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativePanoActivity.class)
                .putExtra("PANO_ID", id).putExtra("PANO_TYPE", type).putExtra("EVENT_ID", eventId);
        controller = Robolectric.buildActivity(NativePanoActivity.class, intent).setup();
        return controller;
    }

    @After
    public void tearDown() {
        // Stops the render timer.
        controller.close();
    }

    private static NativePanoActivity shown(ActivityController<NativePanoActivity> controller) {
        NativePanoActivity activity = controller.get();
        // faces[5] is the sixth and last slot. Waiting for it means the scene's faces have been
        // assigned.
        TestSupport.await(() -> activity.panorama.faces[5] != null);
        return activity;
    }

    private static int faceColor(NativePanoActivity activity) {
        // The top-left pixel of the first face tells which scene's images are on screen.
        return activity.panorama.faces[0].bitmap.getPixel(0, 0);
    }

    private static void key(NativePanoActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * Down and up at the same point, 50 ms apart, so the activity sees a tap and not a drag.
     */
    private static void tap(NativePanoActivity activity, long at) {
        activity.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void openFetchesTheScenesByTypeAndKeepsThem() {
        NativePanoActivity activity = open("p1", "1", "e-open").get();
        // Scenes arrive asynchronously, and the thumbnail bar is only built once they are there.
        TestSupport.await(() -> activity.presenter.scenes != null);
        ViewGroup thumbs = (ViewGroup) activity.thumbnailBar.getChildAt(0);
        // Panorama "p1" of type "1" has two scenes, so there are two thumbnails in the bar's first
        // child.
        assertEquals(2, thumbs.getChildCount());
        assertEquals(activity.rootLayout, activity.thumbnailBar.getParent());
        // The fetched JSON is cached under the id and the type together.
        assertNotNull(PanoCache.get("p1", "1"));
        // Shown again from the cache, the scenes keep one download overlay.
        controller.newIntent(activity.getIntent());
        int overlays = 0;
        for (int i = 0; i < activity.rootLayout.getChildCount(); i++) {
            overlays += activity.rootLayout.getChildAt(i).getId() == R.id.video_progress ? 1 : 0;
        }
        assertEquals(1, overlays);
    }

    @Test
    public void openUsesTheCachedJsonWithoutTheServer() {
        // One scene whose cube URL is HALL. Its title is read right after setup, with no server
        // round trip awaited.
        PanoCache.put("offline", "3", "{\"panoScenes\":[{\"title\":\"Hall\",\"image\":{\"cube\":{\"url\":\"" + HALL + "\"}}}]}");
        NativePanoActivity activity = open("offline", "3", "e-cache").get();
        assertEquals("Hall", activity.presenter.scenes[0].getTitle());
    }

    @Test
    public void aRefusedRequestSaysSo() {
        // With a token the server rejects, the fetch fails and the pano_fetch_failed string is
        // shown.
        DeviceInfoProvider.saveToken(context, "other-tenant");
        open("p1", "2", "e-refused");
        TestSupport.await(() -> context.getString(R.string.pano_fetch_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scenesShowTheirFacesAndThumbnailsSwitchThem() {
        NativePanoActivity activity = shown(open("p1", "1", "e-scenes"));
        TextRoundCornerProgressBar progress = activity.findViewById(R.id.video_progress);
        // The progress bar moved during the download and is hidden once the faces are in.
        assertTrue(progress.getProgress() > 0);
        assertEquals(View.GONE, progress.getVisibility());
        // The expected corner pixel of the hall scene's first face.
        assertEquals(0xFFE65A5A, faceColor(activity));
        assertTrue(activity.musicPlayer.isPlaying());
        // After 300 ms of main-looper time the activity has set its musicEnabled flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.musicEnabled);
        // As a device's player does, start() after stop() without prepare() fails.
        shadowOf(activity.musicPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Pausing and resuming must bring the music back. Under EMULATE that only works if the
        // player is prepared again after being stopped.
        controller.pause().resume();
        assertTrue(activity.musicPlayer.isPlaying());

        ConfigProvider cache = ConfigProvider.getInstance();
        // Waits until the kitchen scene's face "d" is in the cache, so the switch below shows it
        // straight away.
        TestSupport.await(() -> cache.isCached(activity.presenter.buildFaceUrl(KITCHEN, "d")));
        ((ViewGroup) activity.thumbnailBar.getChildAt(0)).getChildAt(1).performClick();
        // The expected corner pixel of the kitchen scene's first face.
        assertEquals(0xFF732D2D, faceColor(activity));
    }

    @Test
    public void keysTapsAndDragsTurnTheCameraAndToggleRotationAndTheBar() {
        NativePanoActivity activity = shown(open("p1", "1", "e-control"));
        // Auto-rotation turns the camera's yaw past 1 on its own before any key is pressed.
        TestSupport.await(() -> activity.panorama.camera.yaw > 1);
        // Up stops auto-rotation and raises the pitch by one step.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertFalse(activity.autoRotate);
        float yaw = activity.yaw;
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // 100 ms lets the render timer copy the activity's yaw and pitch to the camera. One up and
        // one right therefore give pitch 1 and yaw + 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, activity.panorama.camera.pitch, 0);
        assertEquals(yaw + 1, activity.panorama.camera.yaw, 0);
        // One down takes the pitch back to 0, both in the activity and on the camera.
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, activity.pitch, 0);
        assertEquals(0, activity.panorama.camera.pitch, 0);

        // The centre key turns rotation back on, and menu shows the thumbnail bar.
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.autoRotate);
        key(activity, KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, activity.thumbnailBar.getVisibility());

        long now = SystemClock.uptimeMillis();
        // A single tap only hides the bar after a delay, which is why 400 ms are idled before the
        // check.
        tap(activity, now);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, activity.thumbnailBar.getVisibility());
        key(activity, KeyEvent.KEYCODE_ENTER);
        assertFalse(activity.autoRotate);
        now = SystemClock.uptimeMillis();
        // Two taps 150 ms apart count as a double tap, which turns rotation back on.
        tap(activity, now);
        tap(activity, now + 150);
        assertTrue(activity.autoRotate);
        // A 200-pixel move after a down counts as a drag and stops rotation.
        activity.dispatchTouchEvent(MotionEvent.obtain(now + 900, now + 900, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now + 900, now + 950, MotionEvent.ACTION_MOVE, 300, 100, 0));
        assertFalse(activity.autoRotate);
    }

    @Test
    public void aFaceDownloadFailureSaysSoAndCloses() {
        // The cached scene points at face images the test server does not have, so the download
        // fails.
        PanoCache.put("broken", "1", "{\"panoScenes\":[{\"title\":\"Lost\",\"image\":{\"cube\":{\"url\":\""
                + TestSupport.SERVER + "media/pano/lost_%s.png\"}}}]}");
        NativePanoActivity activity = open("broken", "1", "e-broken").get();
        TestSupport.await(activity::isFinishing);
        assertEquals("网络错误，全景图加载失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingLogsTheStay() {
        // Pausing the activity sends the stay record for "e-stay".
        open("p1", "1", "e-stay").pause();
        // The first record whose event carries this id decides the result: its event must be the
        // pan-stay kind.
        TestSupport.await(() -> {
            for (JsonElement record : TestSupport.records().getAsJsonArray("records")) {
                JsonElement event = record.getAsJsonObject().get("event");
                if (event.toString().contains("\"id\":\"e-stay\"")) {
                    return event.toString().contains("kooping-screen-pan-stay");
                }
            }
            return false;
        });
    }
}
