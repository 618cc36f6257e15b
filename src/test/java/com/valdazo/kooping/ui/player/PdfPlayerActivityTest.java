/*
 * Robolectric tests for the PDF player, using PlayActivityTest's intent and key helpers. They
 * cover downloading the document with a progress bar, paging with the up and down keys, moving on
 * to the next item, auto-play with enter to pause and resume, and closing on an empty or missing
 * URL.
 */
package com.valdazo.kooping.ui.player;

import static com.valdazo.kooping.ui.player.PlayActivityTest.intent;
import static com.valdazo.kooping.ui.player.PlayActivityTest.press;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.valdazo.kooping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import support.TestSupport;
import util.ConfigProvider;

@RunWith(RobolectricTestRunner.class)
public class PdfPlayerActivityTest {
    private static PdfPlayerActivity start(Intent intent) {
        return Robolectric.buildActivity(PdfPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void downloadsWithProgressThenKeysTurnPagesAndSwitchItems() {
        Intent intent = intent(PdfPlayerActivity.class, 3, false, 1);
        // The cached file is deleted so the document has to be downloaded, which shows the
        // progress bar.
        new File(ConfigProvider.getInstance().getLocalPath(intent.getStringExtra("URL"))).delete();
        PdfPlayerActivity activity = start(intent);
        TestSupport.await(() -> activity.pageCount == 3);
        TextRoundCornerProgressBar bar = activity.findViewById(R.id.text_progress_bar);
        // The delta of 0 requires exactly 100; the progress text ends with a KB/s speed.
        assertEquals(100, bar.getProgress(), 0);
        assertTrue(bar.getProgressText().endsWith("KB/s"));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_progress_bar_area).getVisibility());
        assertEquals(0, activity.currentPage);
        // Up on page 0 shows the first-page toast; down twice reaches page 2, the last of the
        // three, and one more down shows the last-page toast.
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("已是第一张", ShadowToast.getTextOfLatestToast());
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(2, activity.currentPage);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("已是最后一张", ShadowToast.getTextOfLatestToast());
        // Right moves to the next item in a PlayActivity and finishes this screen.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(PlayActivity.class.getName(), PlayActivityTest.started(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoPlayTurnsPagesAndEnterPausesAndResumes() {
        PdfPlayerActivity activity = start(intent(PdfPlayerActivity.class, 3, true, 1));
        // Auto-play turns from page 0 to page 1 by itself; enter stops it and clears the timer,
        // and a second enter restarts it.
        TestSupport.await(() -> activity.currentPage == 1);
        press(activity, KeyEvent.KEYCODE_ENTER);
        assertEquals("已暂停", ShadowToast.getTextOfLatestToast());
        assertNull(activity.autoPlayTimer);
        press(activity, KeyEvent.KEYCODE_ENTER);
        assertEquals("开始播放", ShadowToast.getTextOfLatestToast());
        TestSupport.await(() -> activity.currentPage == 2);
    }

    @Test
    public void failedDownloadOrEmptyUrlSaysSoAndCloses() {
        PdfPlayerActivity empty = start(intent(PdfPlayerActivity.class, 3, false, 1).putExtra("URL", ""));
        // An empty URL fails at once, so the toast is already there with no wait.
        assertEquals("文档加载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
        // The toasts are cleared so the next check cannot pass on the first failure's toast.
        ShadowToast.reset();
        PdfPlayerActivity missing = start(intent(PdfPlayerActivity.class, 3, false, 1)
                .putExtra("URL", TestSupport.SERVER + "media/missing.pdf"));
        // The missing file fails only after the request, so the test waits for the screen to
        // close.
        TestSupport.await(missing::isFinishing);
        assertEquals("文档加载失败", ShadowToast.getTextOfLatestToast());
    }
}
