/*
 * Drives PlayActivity under Robolectric with a four-item media list, checking how it shows an
 * item, moves to the next one (by the auto-play timer, at the end of a video, or with D-pad keys)
 * and records how long it stays. intent() writes into the shared SettingsStore singleton as well
 * as building the launch Intent, so every test calls it before start(). Each move is observed as
 * the next activity queued on the shadow. endPlayback fakes the end of a video from inside the
 * player's own listener set, because no media is decoded here.
 */
package com.valdazo.kooping.ui.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.ListenerSet;
import com.valdazo.kooping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import settings.SettingsStore;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    static final String M = TestSupport.SERVER + "media/";
    /** As PanHelper.fillIntent lists them: image, video, Excel (no player), PDF. */
    static final ArrayList<String> URLS = new ArrayList<>(Arrays.asList("1,120,null," + M + "red.png,Red poster",
            "2,null,125," + M + "clip.mp4,Clip", "6,null,null," + M + "prices.xlsx,Prices", "8,2048,null," + M + "catalogue.pdf,Catalogue"));

    /**
     * Each call overwrites auto_play and picSeconds on the singleton, which outlives a single
     * test, so every test sets both values for itself.
     */
    static Intent intent(Class<?> player, int i, boolean autoPlay, long seconds) {
        SettingsStore.getInstance().editor.putBoolean("auto_play", autoPlay).commit();
        SettingsStore.getInstance().picSeconds = seconds;
        // The limit of 5 keeps any commas inside the fifth field, the name. Only fields 0 (type),
        // 3 (URL) and 4 (name) are read. For index 1, "2,null,125,<M>clip.mp4,Clip" gives TYPE
        // "2", the clip URL and ITEM_NAME "Clip".
        String[] item = URLS.get(i).split(",", 5);
        // nanoTime makes EVENT_ID differ on every launch, so a record lookup by id finds only this
        // launch's records.
        return new Intent(RuntimeEnvironment.getApplication(), player).putExtra("TYPE", item[0])
                .putExtra("URL", item[3]).putExtra("ITEM_NAME", item[4]).putExtra("EVENT_ID", "pan-" + System.nanoTime())
                .putStringArrayListExtra("URLS", URLS).putExtra("INDEX", i);
    }

    static PlayActivity start(Intent intent) {
        return Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
    }

    public static Intent started(Activity activity) {
        // The shadow's queue is consumed by this call, so repeated calls return successive
        // launches and null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Only ACTION_DOWN is sent, which is enough for the activity's key handling that is checked
     * here.
     */
    public static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** Playback "ends": nothing is decoded here. */
    @SuppressWarnings("unchecked")
    static void endPlayback(PlayActivity activity) throws Exception {
        // Reaches the player's private "listeners" field, so this depends on the player class
        // declaring a field by that name.
        Field field = activity.player.getClass().getDeclaredField("listeners");
        field.setAccessible(true);
        ((ListenerSet<Player.Listener>) field.get(activity.player)).sendEvent(
                Player.EVENT_PLAYBACK_STATE_CHANGED, l -> l.onPlaybackStateChanged(Player.STATE_ENDED));
        // Runs whatever the listeners posted to the main looper, so the next launch is queued
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void imageShowsItsNameAndAutoPlayMovesOn() {
        // Auto-play is on with a 1-second picture time, so the timer fires soon after start.
        PlayActivity activity = start(intent(PlayActivity.class, 0, true, 1));
        assertEquals("Red poster", ((TextView) activity.findViewById(R.id.tv_player_item_name)).getText().toString());
        // peek, unlike started(), leaves the intent in the queue for the check at the end.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(View.VISIBLE, activity.coverView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_player_progress).getVisibility());
        assertEquals("Clip", started(activity).getStringExtra("ITEM_NAME"));
    }

    @Test
    public void videoEndMovesOnPastItemsWithoutAPlayer() throws Exception {
        // The 30-second picture time does not matter here, because a video moves on when playback
        // ends.
        PlayActivity activity = start(intent(PlayActivity.class, 1, true, 30));
        assertEquals(View.VISIBLE, activity.playerView.getVisibility());
        endPlayback(activity);
        Intent next = started(activity);
        assertEquals(PdfPlayerActivity.class.getName(), next.getComponent().getClassName());
        // Index 2, the spreadsheet, has no player and is passed over, so the next launch is index
        // 3, the PDF, in PdfPlayerActivity.
        assertEquals(3, next.getIntExtra("INDEX", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAutoPlayVideoRepeats() throws Exception {
        PlayActivity video = start(intent(PlayActivity.class, 1, false, 1));
        // With auto-play off the video loops, so reaching the end launches nothing.
        assertEquals(Player.REPEAT_MODE_ALL, video.player.getRepeatMode());
        endPlayback(video);
        assertNull(started(video));
    }

    @Test
    public void leftAndRightSwitchItemsAndWrapRound() {
        // Auto-play is off, so only the key presses launch anything.
        PlayActivity activity = start(intent(PlayActivity.class, 0, false, 1));
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Clip", started(activity).getStringExtra("ITEM_NAME"));
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        // The same instance keeps stepping from the index it last launched: right goes 0 to 1,
        // left goes back to 0, and a second left wraps to 3, the last item.
        assertEquals(0, started(activity).getIntExtra("INDEX", -1));
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(3, started(activity).getIntExtra("INDEX", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enterAndTapTogglePlaybackWithAToast() {
        // A 30-second picture time keeps the timer pending, so pausing can be seen to cancel it.
        PlayActivity activity = start(intent(PlayActivity.class, 0, true, 30));
        TestSupport.await(() -> activity.autoPlayTimer != null);
        // The centre key pauses, which clears the timer and shows the pause toast.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("已暂停", ShadowToast.getTextOfLatestToast());
        assertNull(activity.autoPlayTimer);
        // A down and an up at the same point, 50 ms apart, count as a tap and resume playback,
        // which arms a new timer.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("开始播放", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.autoPlayTimer);
    }

    @Test
    public void pauseLogsTheTimeOnScreen() {
        Intent intent = intent(PlayActivity.class, 0, false, 1);
        // Pausing the activity is what sends the stay record.
        Robolectric.buildActivity(PlayActivity.class, intent).setup().pause();
        String id = intent.getStringExtra("EVENT_ID");
        // Polls the server's records. The first record carrying this launch's id decides the
        // result: it must contain the expected stay label.
        TestSupport.await(() -> {
            for (Object record : TestSupport.records().getAsJsonArray("records")) {
                if (record.toString().contains("\"id\":\"" + id + "\"")) {
                    return record.toString().contains("资料库模式停留");
                }
            }
            return false;
        });
    }
}
