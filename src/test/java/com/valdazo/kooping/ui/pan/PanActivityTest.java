/*
 * Robolectric tests for the file library screen, browsing folders served by the stub. They cover
 * the root listing with cards shown by file type, status text for an empty folder and for a server
 * error, switching library tabs, opening folders or the player, back behaviour in each mode,
 * search, the logo layout and usage logging. The extras PID, INDICATOR and PAN_TYPE pick the
 * folder, the title to show and the library. launch waits until the first card is bound, because
 * items load asynchronously and RecyclerView creates view holders only after layout.
 */
package com.valdazo.kooping.ui.pan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valdazo.kooping.R;
import com.valdazo.kooping.common.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import prefs.AccountProvider;
import settings.SettingsStore;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PanActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts bound; serverErrorShowsItsMessage then overwrites the token with one
        // the stub rejects.
        TestSupport.saveBoundTokens(app);
    }

    private PanActivity launch(Intent intent) {
        PanActivity activity = Robolectric.buildActivity(PanActivity.class, intent).setup().get();
        TestSupport.await(() -> activity.adapter.getItemCount() > 0
                && activity.recyclerView.findViewHolderForAdapterPosition(0) != null);
        return activity;
    }

    private PanAdapter.ItemViewHolder card(PanActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for positions not laid out, so the list is
        // scrolled first and the holder is awaited.
        activity.recyclerView.scrollToPosition(position);
        TestSupport.await(() -> activity.recyclerView.findViewHolderForAdapterPosition(position) != null);
        return (PanAdapter.ItemViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private static void pressBack(PanActivity activity) {
        // Sends a full press, down then up, as a remote would.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void browseShowsRootFoldersAndFilesByType() {
        PanActivity activity = launch(new Intent(app, PanActivity.class));
        // The stub's root holds 8 items, and the same 8 are also kept in App's home list.
        assertEquals(8, activity.adapter.getItemCount());
        assertEquals(1, activity.recyclerView.getItemDecorationCount());
        assertEquals(8, App.getHomeList().size());
        // Card 0 is a folder with a badge, and card 1 shows a thumbnail in place of an icon.
        assertEquals("必读", card(activity, 0).badgeText.getText().toString());
        assertEquals(View.VISIBLE, card(activity, 1).thumbView.getVisibility());
        assertEquals(View.GONE, card(activity, 1).iconView.getVisibility());
        // The video on card 3 lasts 125 s, shown as 2 × 60 + 5, that is 02:05.
        assertEquals("02:05", card(activity, 3).durationView.getText().toString());
        assertEquals(View.VISIBLE, card(activity, 5).sizeView.getVisibility());
        // Card 6 has a type the screen does not support, so its title is replaced by the error
        // string.
        assertEquals(app.getString(R.string.error_unsupported_type), card(activity, 6).titleView.getText().toString());
        assertEquals(View.VISIBLE, card(activity, 7).iconView.getVisibility());
    }

    @Test
    public void emptyFolderSaysSo() {
        // launch() is not used here because it waits for items, and this folder has none.
        PanActivity activity = Robolectric.buildActivity(PanActivity.class,
                new Intent(app, PanActivity.class).putExtra("PID", "nothing-here")).setup().get();
        TextView status = activity.findViewById(R.id.status_text);
        // contentEquals compares the CharSequence directly, with no toString call.
        TestSupport.await(() -> "目录为空".contentEquals(status.getText()));
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
    }

    @Test
    public void serverErrorShowsItsMessage() {
        // The stub rejects this token, and its error message becomes the status text.
        AccountProvider.saveToken(app, "wrong");
        PanActivity activity = Robolectric.buildActivity(PanActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.status_text);
        TestSupport.await(() -> "token or tenant invalid".contentEquals(status.getText()));
    }

    @Test
    public void tabsSwitchLibraryAndIndicatorReplacesThem() {
        PanActivity activity = launch(new Intent(app, PanActivity.class));
        // The second tab switches to library 2, which has two items.
        activity.findViewById(R.id.tab_2).performClick();
        TestSupport.await(() -> activity.adapter.getItemCount() == 2);
        assertEquals("Store notes", activity.items.get(0).title);
        assertEquals(2, activity.helper.panType);
        assertEquals("门店资料库", activity.titleView.getText().toString());

        // A folder opened with INDICATOR shows that text as its title; the tabs become INVISIBLE,
        // so they keep their space in the layout.
        PanActivity folder = launch(new Intent(app, PanActivity.class).putExtra("PID", "f1").putExtra("INDICATOR", "新品"));
        assertEquals("新品", folder.titleView.getText().toString());
        assertEquals(View.VISIBLE, folder.titleView.getVisibility());
        assertEquals(View.INVISIBLE, folder.findViewById(R.id.tab_layout).getVisibility());
    }

    @Test
    public void cardsOpenFolderOrPlayerAndBackLeaves() {
        PanActivity activity = launch(new Intent(app, PanActivity.class));
        // The click goes to card_container, the view inside the card that handles clicks.
        card(activity, 0).itemView.findViewById(R.id.card_container).performClick();
        Intent folder = shadowOf(activity).getNextStartedActivity();
        assertEquals(PanActivity.class.getName(), folder.getComponent().getClassName());
        // Opening a folder card starts another PanActivity with the folder's id and title.
        assertEquals("f1", folder.getStringExtra("PID"));
        assertEquals("新品", folder.getStringExtra("INDICATOR"));

        card(activity, 3).itemView.findViewById(R.id.card_container).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.valdazo.kooping.ui.player.PlayActivity", video.getComponent().getClassName());
        // TYPE "2" opens the video, and EVENT_ID carries this screen's session id into the player.
        assertEquals("2", video.getStringExtra("TYPE"));
        assertEquals(activity.sessionId, video.getStringExtra("EVENT_ID"));
        // Supported items only: image, video, PDF, album, Excel; the video is the second.
        assertEquals(5, video.getStringArrayListExtra("URLS").size());
        // The video is at index 1 among the 5 supported URLs.
        assertEquals(1, video.getIntExtra("INDEX", -1));

        card(activity, 7).itemView.findViewById(R.id.card_container).performClick();
        // The unsupported card starts nothing and only shows the error toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.error_unsupported_type), ShadowToast.getTextOfLatestToast());

        pressBack(activity);
        // In the default mode, back at the root closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backStaysAtRootInLibraryMode() {
        // commit() writes at once; in mode 2 the root screen ignores back.
        SettingsStore.getInstance().editor.putInt("default_mode", 2).commit();
        PanActivity root = launch(new Intent(app, PanActivity.class));
        pressBack(root);
        assertFalse(root.isFinishing());
    }

    @Test
    public void searchButtonOpensSearchForTheLibrary() {
        PanActivity activity = Robolectric.buildActivity(PanActivity.class, new Intent(app, PanActivity.class)
                .putExtra("PID", "s1").putExtra("INDICATOR", "Store notes").putExtra("PAN_TYPE", 2)).setup().get();
        activity.findViewById(R.id.padding_button).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The default of 0 makes the check fail if PAN_TYPE 2 were not forwarded.
        assertEquals(2, search.getIntExtra("PAN_TYPE", 0));
    }

    @Test
    public void logoModeMovesGridBelowLogo() {
        // With logo_mode set, the grid's top is tied to the logo's bottom, and its bottom
        // constraint is left unset.
        SettingsStore.getInstance().editor.putBoolean("logo_mode", true).commit();
        PanActivity activity = Robolectric.buildActivity(PanActivity.class).setup().get();
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) activity.recyclerView.getLayoutParams();
        assertEquals(R.id.ali_logo, params.topToBottom);
        assertEquals(ConstraintLayout.LayoutParams.UNSET, params.bottomToBottom);
    }

    @Test
    public void useIsLoggedOnPauseAndTracked() {
        ActivityController<PanActivity> controller = Robolectric.buildActivity(PanActivity.class).setup();
        PanActivity activity = controller.get();
        TestSupport.await(() -> activity.adapter.getItemCount() > 0);
        // The page event is logged under the MobclickAgent tag with the listing's size of 8.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
                .anyMatch(log -> log.msg.startsWith("mode_pan_page") && log.msg.contains("size=8")));
        // Pausing is what sends the stay record.
        controller.pause();
        // Only the first record carrying this session's id is checked; the wait passes once that
        // record is a pan stay event.
        TestSupport.await(() -> {
            for (JsonElement record : TestSupport.records().getAsJsonArray("records")) {
                JsonObject event = record.getAsJsonObject().getAsJsonObject("event");
                if (event.has("id") && activity.sessionId.equals(event.get("id").getAsString())) {
                    return "kooping-screen-pan-stay".equals(event.get("action").getAsString());
                }
            }
            return false;
        });
    }
}
