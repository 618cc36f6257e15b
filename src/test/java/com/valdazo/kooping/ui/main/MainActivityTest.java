/*
 * Robolectric tests for the playback screen, driven by the stub server's three-item task. They
 * cover loading the playlist, showing images with background music and videos for their own
 * durations before wrapping around, playing a video from its cached file, touch and key handling
 * in each mode, the network panel and reload, and logging how long the screen stayed up. setUp
 * stores bound tokens and mode 0 and fakes media info for every source; tests that need another
 * mode call setMode before start(). Time passes only when the paused main looper is idled, so
 * every switch happens at an exact, predictable moment.
 */
package com.valdazo.kooping.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.valdazo.kooping.R;
import com.valdazo.kooping.model.PlayData;
import com.valdazo.kooping.program.widget.ProgramViewLayout;

import org.greenrobot.eventbus.EventBus;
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

import com.valdazo.kooping.ui.setting.SettingActivity;
import common.PlayerManager;
import settings.SettingsStore;
import support.TestSupport;
import util.ConfigProvider;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Assigned by start(); tearDown uses it, so every test must call start().
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.saveBoundTokens(context);
        setMode(0);
        // Gives every media source a duration of 1000 ms and no preparation delay; without a
        // provider, ShadowMediaPlayer cannot prepare the music sources.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        // Takes each test's activity through pause, stop and destroy, so its lifecycle work
        // finishes before the next test.
        controller.pause().stop().destroy();
    }

    private static void setMode(int mode) {
        // apply() changes the in-memory value at once, so an activity started right after this
        // reads the new mode.
        SettingsStore.getInstance().editor.putInt("default_mode", mode).apply();
    }

    /**
     * Starts the screen and waits for the task's playlist.
     */
    private MainActivity start() {
        // The controller is stored before the wait, so tearDown can still close the activity if
        // the wait fails.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The playlist is filled asynchronously from the stub task.
        TestSupport.await(() -> !activity.playList.isEmpty());
        return activity;
    }

    private static void advance(long millis) {
        // Moves the main looper clock forward and runs every task due within that window;
        // advance(0) runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startBindsViewsLogsEntryAndLoadsTheTask() {
        // Counting the enter records first means the later wait passes only on a record added by
        // this start.
        long entries = TestSupport.countRecords("kooping-screen-play-enter", null);
        MainActivity activity = start();
        assertEquals(3, activity.playList.size());
        assertEquals("m1", activity.playList.get(0).getId());
        assertEquals(View.VISIBLE, activity.binding.programView.getVisibility());
        assertEquals(View.GONE, activity.binding.networkPanel.getVisibility());
        TestSupport.await(() -> TestSupport.countRecords("kooping-screen-play-enter", null) > entries);
    }

    @Test
    public void playShowsImagesWithMusicAndVideosEachForItsDurationThenWraps() {
        MainActivity activity = start();
        ProgramViewLayout view = activity.binding.programView;
        PlayerManager music = PlayerManager.getInstance();
        // Runs the first scheduled switch, so m1, an image, becomes the current item.
        advance(0);
        assertEquals("m1", activity.currentPlayId);
        assertEquals(View.VISIBLE, view.getForegroundImageView().getVisibility());
        // Images play with music from the shared PlayerManager.
        TestSupport.await(() -> music.player != null && music.player.isPlaying());
        // Once the image has loaded, its blurred copy fills the space behind it.
        TestSupport.await(() -> view.getBackgroundImageView().getVisibility() == View.VISIBLE);

        // m1 lasts 5000 ms, so at t=5000 the video m2 takes over and the music stops.
        advance(5000);
        PlayData video = activity.playList.get(1);
        assertEquals("m2", activity.currentPlayId);
        assertFalse(music.player.isPlaying());
        ExoPlayer player = activity.programController.videoComponent.renderer.player;
        // No file is cached, so the player streams the item's own URL.
        assertEquals(Uri.parse(video.getUrl()), player.getCurrentMediaItem().localConfiguration.uri);
        advance(500);
        // The video view and its background appear 500 ms after the switch.
        assertEquals(View.VISIBLE, view.getVideoView().getVisibility());
        assertEquals(View.VISIBLE, view.getVideoBackground().getVisibility());
        assertTrue(player.getPlayWhenReady());

        // At t=13000, which is 5000 + 500 + 7500, m2 has run its 8000 ms and m3 starts.
        advance(7500);
        assertEquals("m3", activity.currentPlayId);
        advance(500);
        assertEquals(View.GONE, view.getVideoView().getVisibility());
        // Going back to an image brings the music back.
        assertTrue(music.player.isPlaying());
        // m3 has no duration: it holds 10 s, then the list starts over.
        advance(9400);
        // 500 + 9400 = 9900 ms into m3; another 100 ms reaches the 10 s hold.
        assertEquals("m3", activity.currentPlayId);
        advance(100);
        assertEquals("m1", activity.currentPlayId);
    }

    @Test
    public void videoPlaysFromItsCachedFileWhenThere() throws Exception {
        MainActivity activity = start();
        // getLocalPath maps the video URL to its cache path; an empty file created there before
        // the switch at 5000 ms makes the player use the local path instead.
        File cached = new File(ConfigProvider.getInstance().getLocalPath(activity.playList.get(1).getUrl()));
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        advance(5000);
        ExoPlayer player = activity.programController.videoComponent.renderer.player;
        assertEquals(Uri.parse(cached.getPath()), player.getCurrentMediaItem().localConfiguration.uri);
    }

    @Test
    public void touchShowsExitOverlayAndScrollTextInMode3ForThreeSeconds() {
        // The mode is stored before start() so that the launched activity sees mode 3.
        setMode(3);
        MainActivity activity = start();
        View scrollText = activity.findViewById(R.id.v_scroll_txt);
        // A single ACTION_DOWN at (10, 10) is enough to show the overlay.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, activity.binding.menu.root.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.menu.exitButton.getVisibility());
        assertEquals(View.VISIBLE, scrollText.getVisibility());
        // After 3000 ms the overlay and the scroll text hide again.
        advance(3000);
        assertEquals(View.GONE, activity.binding.menu.root.getVisibility());
        assertEquals(View.GONE, scrollText.getVisibility());

        // The overlay has hidden by now, so a second touch shows the exit button again before it
        // is clicked.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.binding.menu.exitButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsNetworkPanelAndBackOnlineReloadsTheTask() {
        Context context = RuntimeEnvironment.getApplication();
        // The device is offline at launch, so the panel shows even though the task still loads.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.binding.networkPanel.getVisibility());
        // The first state heard reloads nothing: onCreate has loaded already.
        int loads = activity.presenter.disposables.size();
        // Integer 1 on the EventBus is treated as online, and 0, posted below, as offline.
        EventBus.getDefault().post(1);
        assertEquals(loads, activity.presenter.disposables.size());

        EventBus.getDefault().post(0);
        assertEquals(View.VISIBLE, activity.binding.networkPanel.getVisibility());
        // The list is emptied so that the wait below can pass only after a fresh load.
        activity.playList.clear();
        EventBus.getDefault().post(1);
        // Going back online after being offline hides the panel and reloads all three items.
        assertEquals(View.GONE, activity.binding.networkPanel.getVisibility());
        TestSupport.await(() -> activity.playList.size() == 3);
    }

    @Test
    public void enterShowsSettingsHintAndMenuOpensSettings() {
        MainActivity activity = start();
        // The center key shows the hint toast, and the menu key opens SettingActivity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals("请按遥控器设置按钮，进入设置页面", ShadowToast.getTextOfLatestToast());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mode1ConsumesMenuAndBack() {
        setMode(1);
        MainActivity activity = start();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Both the down and the up event are sent, so back is consumed whichever of the two the
        // activity handles.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // In mode 1, neither key starts a screen nor closes this one.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pauseLogsTheStaySinceResumeAndHoldsThePlaylistUntilResumed() {
        MainActivity activity = start();
        // Starts m1, so a stay period is already running when the pause comes.
        advance(0);
        controller.pause();
        // Pausing records exactly one stay event under this screen's session id.
        TestSupport.await(() -> TestSupport.countRecords("kooping-screen-play-stay", activity.sessionId) == 1);
        // 20000 ms is well past m1's 5000 ms, yet m1 stays current because the playlist is held
        // while paused.
        advance(20000);
        assertEquals("m1", activity.currentPlayId);
        controller.resume();
        // After resume, playback continues and within 5500 ms moves past m1's 5000 ms to m2.
        advance(5500);
        assertEquals("m2", activity.currentPlayId);
    }
}
