/*
 * Shared base for the library's players, which step through one list of items. onCreate reads the
 * item list and position from the launching intent, then lets the base screen build the presenter.
 * switchItem walks that list to the next playable entry and hands it to the right player.
 * Subclasses call prepareContent when a new item starts loading and onContentReady once it shows,
 * and call startAutoPlay when the countdown should begin. The one-shot timer then calls playNext
 * on the UI thread; stopAutoPlay and onDestroy end it.
 */
package base;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.valdazo.kooping.ui.player.PdfPlayerActivity;
import com.valdazo.kooping.ui.player.PlayActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import model.BaseModel;
import settings.SettingsStore;

/**
 * Base of the players opened from the library. URLS holds the library's items as
 * "type,size,duration,url,title" and INDEX the one shown (PanHelper.fillIntent). With auto-play on,
 * the timer calls playNext after the set seconds.
 */
public abstract class BaseActivity<M extends BaseModel, P extends BasePresenter> extends BasePresenterActivity<BaseView, P> implements BaseView {
    /**
     * Entries are split as "type,size,duration,url,title": field 0 picks the player, 3 is the URL
     * and 4 the title.
     */
    public ArrayList<String> urls;
    public int index;
    public boolean autoPlay;
    /**
     * Null whenever no countdown is pending; only startAutoPlay sets it.
     */
    public Timer autoPlayTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        urls = getIntent().getStringArrayListExtra("URLS");
        index = getIntent().getIntExtra("INDEX", 0);
        autoPlay = SettingsStore.getInstance().isAutoPlayEnabled();
        // The fields are filled before super.onCreate, which calls createPresenter and
        // createGestureListener, so those calls already see them.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void createPresenter() {
    }

    /**
     * Moves on when auto-play is on.
     */
    public abstract void playNext();

    /**
     * Opens the next (or previous) item in its player, wrapping round at the ends. Images and
     * videos play in PlayActivity and PDFs in PdfPlayerActivity; items of other types are
     * skipped. The same player takes the item as a new intent (singleTop); another one replaces
     * this screen.
     */
    public void switchItem(boolean next) {
        int i = index;
        String[] item;
        do {
            // Adding size - 1 steps back one place without going negative: with 5 items at index
            // 0, previous gives (0 + 4) % 5 = 4, and next at 4 gives (4 + 1) % 5 = 0.
            i = (i + (next ? 1 : urls.size() - 1)) % urls.size();
            // The limit of 5 keeps any commas in the title inside item[4].
            item = urls.get(i).split(",", 5);
        } while (!"1".equals(item[0]) && !"2".equals(item[0]) && !"8".equals(item[0]));
        Class<?> player = "8".equals(item[0]) ? PdfPlayerActivity.class : PlayActivity.class;
        Intent intent = new Intent(this, player);
        // Copying the current extras passes URLS and the rest on, so the next player can keep
        // stepping through the same list.
        intent.putExtras(getIntent());
        intent.putExtra("TYPE", item[0]);
        intent.putExtra("URL", item[3]);
        intent.putExtra("ITEM_NAME", item[4]);
        intent.putExtra("INDEX", i);
        index = i;
        startActivity(intent);
        // Only a change of player class closes this screen; for the same class this screen stays
        // and the intent goes to it.
        if (player != getClass()) {
            finish();
        }
    }

    /**
     * Calls playNext on the UI thread once the set seconds have passed; only with auto-play on.
     */
    public void startAutoPlay() {
        if (!autoPlay) {
            return;
        }
        // Cancels any earlier countdown first, so repeated calls never leave two timers running.
        stopAutoPlay();
        autoPlayTimer = new Timer();
        autoPlayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer runs its task on a background thread, and playNext works on views, so it
                // is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playNext();
                    }
                });
            }
        }, SettingsStore.getInstance().getPicSeconds() * 1000);
    }

    public void stopAutoPlay() {
        if (autoPlayTimer != null) {
            autoPlayTimer.cancel();
            autoPlayTimer = null;
        }
    }

    /**
     * A new item is coming: the previous one's timer must not move on meanwhile.
     */
    public void prepareContent() {
        stopAutoPlay();
    }

    /**
     * The item is on screen: the screen stays on while it shows.
     */
    public void onContentReady() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a pending countdown from calling playNext on a screen that is
        // already gone.
        stopAutoPlay();
    }
}
