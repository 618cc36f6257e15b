/*
 * Shows a PDF from a local cache, downloading it first when the file is missing, and lets remote
 * keys or fling gestures page through it or switch to another item. handleIntent maps the URL to a
 * local path, and either branch ends in showPdf, which loads the view, resets the page and starts
 * auto-play. onPageChanged keeps currentPage and pageCount in step with the view, and turnPage and
 * playNext read them to choose between paging and switching items. While the activity is resumed,
 * an hourly timer reports behavior for eventId, and onPause sends one more report and cancels that
 * timer.
 */
package com.valdazo.kooping.ui.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import base.BaseActivity;
import base.BasePresenter;

import callback.ContentLoadedCallback;
import callback.DownloadCallback;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.valdazo.kooping.R;
import com.valdazo.kooping.api.KooPingService;

import java.io.File;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import model.BaseModel;

import util.ConfigProvider;
import util.Downloader;

public class PdfPlayerActivity extends BaseActivity<BaseModel,BasePresenter> implements OnPageChangeListener{
    public String eventId;
    public PDFView pdfView;
    public Timer timer;
    public int currentPage = 0;
    public int pageCount = 0;
    public long lastTick = 0;

    public final void showPdf(String url){
        pdfView.setEnabled(false);
        pdfView.fromFile(new File(url))
                .pageFitPolicy(FitPolicy.BOTH)
                .pageFling(true)
                .pageSnap(true)
                .autoSpacing(true)
                .onPageChange(this)
                .onLoad(new ContentLoadedCallback(this))
                .load();
        // Resets the position for the new document before the view's page callback reports it;
        // pageCount keeps its old value until that callback fires.
        currentPage = 0;
        startAutoPlay();
        onContentReady();
    }


    /**
     * The library reports a zero-based page index, so the last page is pageCount - 1.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        currentPage = page;
        this.pageCount = pageCount;
    }

    /**
     * true moves forward and false moves back; at either end a toast says it is already the last
     * or first page and nothing moves. For example, with pageCount 5, forward from page 4 shows
     * the toast, and forward from page 2 animates a jump to page 3. Backward jumps are not
     * animated.
     */
    public final void turnPage(boolean direction) {
        String message;
        if (direction) {
            if (currentPage == pageCount - 1) {
                message = "已是最后一张";
            } else {
                pdfView.jumpTo(++currentPage, true);
                return;
            }
        } else {
            if (currentPage == 0) {
                message = "已是第一张";
            } else {
                pdfView.jumpTo(--currentPage, false);
                return;
            }
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * pdfView must be found before handleIntent, because showPdf may use it at once when the file
     * is already cached.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_pdf);

        pdfView = findViewById(R.id.pdf_view);
        handleIntent(getIntent());

        eventId = getIntent().getStringExtra("EVENT_ID");
    }

    /**
     * Auto-play step: on the last page it moves to the next item, and otherwise it turns one page
     * and restarts the timer. With pageCount 3, page 2 switches items and page 1 goes to page 2.
     * Before the view reports any page, pageCount is 0, so 0 >= -1 and the item is switched.
     */
    @Override
    public void playNext(){
        if (currentPage >= pageCount-1){
            switchItem(true);
        }else {
            turnPage(true);
            startAutoPlay();
        }
    }

    public final void handleIntent(Intent intent) {
        prepareContent();
        String url = intent.getStringExtra("URL");
        // An empty URL shows a load-failed toast and closes the activity.
        if (url.equals("")) {
            Toast.makeText(this, "文档加载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String path = ConfigProvider.getInstance().getLocalPath(url);
        File file = new File(path);
        // Shows the progress area and downloads to the cache path, then returns, so showPdf runs
        // later from onSuccess and not here.
        if (!file.exists()) {
            findViewById(R.id.tv_progress_bar_area).setVisibility(View.VISIBLE);

            DownloadCallback downloadCallback = new DownloadCallback() {
                @Override
                public void onProgress(String path, int speed, int finish, int length) {
                    TextRoundCornerProgressBar progressBar = findViewById(R.id.text_progress_bar);
                    progressBar.setProgressText(String.format("%sKB/s", speed));
                    // Integer percentage: 512 of 2048 bytes gives 51200 / 2048 = 25.
                    progressBar.setProgress(finish * 100 / length);
                }

                @Override
                public void onSuccess(String path) {
                    // The download can finish after the activity is gone, so both callbacks do
                    // nothing once it is destroyed.
                    if (isDestroyed()) {
                        return;
                    }
                    showPdf(path);
                }

                @Override
                public void onError(Throwable error) {
                    if (isDestroyed()) {
                        return;
                    }
                    Toast.makeText(PdfPlayerActivity.this, "文档加载失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            };
            Downloader.download(Collections.singletonList(url), Collections.singletonList(path), downloadCallback);
            return;
        }
        showPdf(path);
    }

    /**
     * Left and right switch items, and up and down turn pages. Center and Enter pause or resume
     * auto-play, using a non-null autoPlayTimer to mean it is running, and they do nothing while
     * autoPlay is off.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, event);
        }

        // Until the layout supplies the view, keys go to the base class.
        if (pdfView == null) {
            return super.onKeyDown(keyCode, event);
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                switchItem(false);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                switchItem(true);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                turnPage(false);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                turnPage(true);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (!autoPlay) {
                    return true;
                }
                String message;
                if (autoPlayTimer != null) {
                    stopAutoPlay();
                    message = "已暂停";
                } else {
                    startAutoPlay();
                    message = "开始播放";
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Sends a report with the tick from the last report or resume, then restarts the tick so
        // the next report starts from now.
        KooPingService.logBehavior("4",lastTick,null,eventId,getApplicationContext());
        lastTick=System.currentTimeMillis();
        timer.cancel();
        timer.purge();
    }

    @Override
    public void onResume() {
        super.onResume();
        lastTick=System.currentTimeMillis();
        final Activity a = this;
        // Each resume creates a new Timer because onPause cancels the previous one, and a
        // cancelled Timer cannot be reused. 3600 * 1000 = 3,600,000 ms, so the first report comes
        // one hour after resume and then one every hour.
        timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the report and the lastTick update
                // are moved to the UI thread, where onPause also changes lastTick.
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KooPingService.logBehavior("4",lastTick,null,eventId,getApplicationContext());
                        lastTick=System.currentTimeMillis();
                    }
                });
            }
        },3600*1000,3600*1000);

    }

    /**
     * Horizontal swipes are checked first: more than 100 px to the right goes to the previous
     * item, and more than 100 px to the left goes to the next. Only when neither holds is the
     * vertical move checked: more than 50 px up turns forward and more than 50 px down turns back.
     * For example, dx 30 and dy -80 turns to the next page.
     */
    @Override
    public GestureDetector.SimpleOnGestureListener createGestureListener() {
        return new GestureDetector.SimpleOnGestureListener() {
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e2.getRawX() - e1.getRawX() > 100) {
                    switchItem(false);
                } else if (e2.getRawX() - e1.getRawX() < -100) {
                    switchItem(true);
                } else if (e2.getRawY() - e1.getRawY() < -50) {
                    turnPage(true);
                } else if (e2.getRawY() - e1.getRawY() > 50) {
                    turnPage(false);
                }
                return true;
            }
        };
    }
}
