/*
 * Plays a photo album full-screen. On create it loads the folder listing for the PID extra, from
 * the offline cache when there is no network and otherwise from the API, and the presenter hands
 * the items back through showAlbumItems. That method builds one thumbnail per item in the bottom
 * strip and shows the item at currentIndex. D-pad keys, flings and thumbnail clicks move
 * currentIndex and call showCurrentItem, which redraws the cover, the title and the selection
 * frames. An hourly timer, started in onResume and cancelled in onPause, reports viewing time for
 * EVENT_ID.
 */
package com.valdazo.kooping.ui.player.album;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestOptions;
import com.valdazo.kooping.R;
import com.valdazo.kooping.api.KooPingService;
import com.valdazo.kooping.common.App;
import com.valdazo.kooping.service.NetworkListenerService;

import base.BasePresenterActivity;

import click.IndexClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import model.FileEntry;

import photoalbum.AlbumItem;
import photoalbum.AlbumKeyListener;
import photoalbum.AlbumPresenter;
import photoalbum.AlbumView;
import photoalbum.FolderResultHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import prefs.AccountProvider;
import prefs.DeviceInfoProvider;

import util.AppUtils;
import util.OfflineFolderCache;

public class AlbumPlayerActivity extends BasePresenterActivity<AlbumView, AlbumPresenter> implements AlbumView {
    public LinearLayout thumbContainer;
    public ImageView coverView;
    public TextView titleView;
    public HorizontalScrollView thumbScroll;

    public Timer behaviorTimer;
    public long lastBehaviorTime = 0L;

    /**
     * Position in items of the picture on screen. The children of thumbContainer are added in the
     * same order, so the same index also picks the highlighted thumbnail.
     */
    public int currentIndex = 0;
    public List<AlbumItem> items = new ArrayList<>();
    public String eventId;
    public LinearLayout controlBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_player);

        coverView = findViewById(R.id.album_cover);
        controlBar = findViewById(R.id.album_control_bar);
        titleView = findViewById(R.id.album_title);
        thumbContainer = findViewById(R.id.thumb_container);
        thumbScroll = findViewById(R.id.thumb_scroll);

        thumbScroll.setOnKeyListener(new AlbumKeyListener(this));

        String pid = this.getIntent().getStringExtra("PID");
        this.eventId = this.getIntent().getStringExtra("EVENT_ID");
        int panType = this.getIntent().getIntExtra("PAN_TYPE", 1);

        // 无网络时优先读取离线缓存
        if (!NetworkListenerService.isNetworkAvailable(App.getContext()) && pid != null) {
            List<FileEntry> files = OfflineFolderCache.getInstance().getFiles(pid);
            if (files != null) {
                this.presenter.showFiles(files);
                return;
            }
        }
        // The subscription is kept in the presenter's disposables, and results are delivered on
        // the main thread. Two FolderResultHandler instances that differ only in their last
        // argument serve as the success and error consumers.
        this.presenter.disposables.add(KooPingService.getApi()
                .getFolderAndFile(AccountProvider.getToken(), DeviceInfoProvider.getTenantId(), pid, null, panType)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FolderResultHandler(this.presenter, pid, 0), new FolderResultHandler(this.presenter, pid, 1)));
    }

    public static final int DEFAULT_INDEX = 0;
    // 加载图册列表并生成底部缩略图
    public void showAlbumItems(List<AlbumItem> items) {
        // Hides the progress layout that showProgress revealed, now that items have arrived.
        this.findViewById(R.id.video_progress_layout).setVisibility(View.GONE);

        this.items = items;
        // Each new list restarts at the first picture.
        currentIndex = DEFAULT_INDEX;

        for (int i = 0; i < this.items.size(); i++) {
            AlbumItem item = this.items.get(i);

            ImageView iv = new ImageView(this);
            // Each thumbnail slot is album_thumb_w wide plus album_thumb_margin on both sides.
            // handleKey scrolls the strip by exactly this slot width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.album_thumb_w), getResources().getDimensionPixelSize(R.dimen.album_thumb_h));
            lp.setMarginStart(getResources().getDimensionPixelSize(R.dimen.album_thumb_margin));
            lp.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.album_thumb_margin));
            iv.setLayoutParams(lp);

            int radius = getResources().getDimensionPixelSize(R.dimen.dp_8);
            RequestOptions options = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(radius));
            // Thumbnails are center-cropped with rounded corners, and the URL is built by passing
            // 300 to AppUtils.thumbnailUrl. The click listener carries the index i, so a tap can
            // jump straight to that item.
            Glide.with(App.getContext()).load(AppUtils.thumbnailUrl(item.thumbUrl, 300)).priority(Priority.HIGH).apply(options).into(iv);
            iv.setOnClickListener(new IndexClickListener(this, i));

            thumbContainer.addView(iv);
        }
        // Expects a non-empty list, because showCurrentItem reads items.get(currentIndex), which
        // throws on an empty list.
        showCurrentItem();
    }

    // 展示第index张图片，并同步底部列表
    @SuppressLint("UseCompatLoadingForDrawables")
    public final void showCurrentItem() {
        // currentIndex must lie in 0..items.size()-1. handleKey wraps it into that range before
        // each call.
        AlbumItem item = items.get(currentIndex);

        RequestOptions requestOptions = new RequestOptions()
                .set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_ARGB_8888)
                .set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_ARGB_8888)
                .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.DATA);
        // Using the current drawable as the placeholder keeps the previous picture on screen until
        // the new one decodes, instead of flashing blank. Both bitmaps and GIFs decode as full
        // ARGB_8888, and the source data is kept in Glide's disk cache.
        Glide.with(App.getContext()).load(item.imageUrl).priority(Priority.HIGH).placeholder(coverView.getDrawable())
                .apply(requestOptions).into(coverView);

        titleView.setText(item.title);

        // Every thumbnail gets a frame drawable, so the previously selected one is reset to
        // unselected_frame rather than keeping its highlight.
        for (int i = 0; i < thumbContainer.getChildCount(); i++) {
            if (i == currentIndex) {
                thumbContainer.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.selected_frame));
            } else {
                thumbContainer.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.unselected_frame));
            }
        }
    }

    // 按键处理方法
    public final boolean handleKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Moving left below 0 wraps to the last item and scrolls the strip to its right
                // end. Otherwise the strip scrolls back one slot only while currentIndex < size -
                // 7. With 10 items, stepping from 4 to 3 does not scroll (3 is not below 3), but
                // stepping from 3 to 2 scrolls left one slot.
                currentIndex--;
                int w = getResources().getDimensionPixelSize(R.dimen.album_thumb_margin) * 2
                        + getResources().getDimensionPixelSize(R.dimen.album_thumb_w);
                if (currentIndex < 0) {
                    currentIndex = items.size() - 1;
                    thumbScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                } else if (currentIndex < (items.size() - 7)) {
                    thumbScroll.scrollBy(w * -1, 0);
                }
                showCurrentItem();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Moving right past the last item wraps to 0 and scrolls the strip to its left
                // end. Otherwise the strip advances one slot only once currentIndex exceeds 7, so
                // the first eight thumbnails are reached without scrolling; stepping from 7 to 8
                // is the first move that scrolls.
                currentIndex++;
                int h = getResources().getDimensionPixelSize(R.dimen.album_thumb_margin) * 2
                        + getResources().getDimensionPixelSize(R.dimen.album_thumb_w);
                if (currentIndex > items.size() - 1) {
                    currentIndex = 0;
                    thumbScroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                } else if (currentIndex > 7) {
                    thumbScroll.scrollBy(h, 0);
                }
                showCurrentItem();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Down hides the control bar and Up shows it. INVISIBLE keeps the bar's layout
                // space, so the picture does not shift.
                controlBar.setVisibility(View.INVISIBLE);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                controlBar.setVisibility(View.VISIBLE);
                return true;
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                // Unhandled keys return false so that onKeyDown passes them on to the default
                // handling.
                return false;
        }
    }

    // 触摸手势,左右切换图片
    @Override
    public GestureDetector.SimpleOnGestureListener createGestureListener() {
        return new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Every touch-down toggles the control bar, including the one that starts a fling.
                controlBar.setVisibility(controlBar.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                return super.onDown(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling covering more than 50 px horizontally maps onto the D-pad: dragging
                // right shows the previous picture, dragging left shows the next. Shorter or
                // purely vertical flings change nothing.
                if (e2.getRawX() - e1.getRawX() > 50) {
                    AlbumPlayerActivity.this.handleKey(KeyEvent.KEYCODE_DPAD_LEFT);
                } else if (e2.getRawX() - e1.getRawX() < -50) {
                    AlbumPlayerActivity.this.handleKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-up events are consumed without action, so each press is handled only once, on its
        // down event.
        if (event.getAction() == KeyEvent.ACTION_UP) return true;
        if (handleKey(keyCode)) return true;
        return super.onKeyDown(keyCode, event);
    }

    // -------- UI接口 ----------------
    public void showProgress(String text, float progress) {
        this.findViewById(R.id.video_progress_layout).setVisibility(View.VISIBLE);
        // The progress layout is always shown. A null text with zero progress only reveals it and
        // leaves the bar as it was.
        if (text == null && progress == 0) return;
        TextRoundCornerProgressBar progressBar = this.findViewById(R.id.video_progress);
        progressBar.setProgress(progress);
        progressBar.setProgressText(text);
    }

    @Override
    public void createPresenter() {
        this.presenter = new AlbumPresenter(this, this);
    }

    public void showOpenError(String msg) {
        // A null message falls back to a built-in failure text. The activity then closes, since
        // there is nothing to show.
        Toast.makeText(this, msg == null ? "图册打开失败" : msg, Toast.LENGTH_SHORT).show();
        this.finish();
    }
    // -------- UI接口 ----------------

    @Override
    public void onPause() {
        super.onPause();
        // Reports the span since lastBehaviorTime with type "4", then restarts the span so the
        // next report does not count it again. The timer is cancelled here because a cancelled
        // Timer cannot be rescheduled, so onResume builds a new one.
        KooPingService.logBehavior("4", this.lastBehaviorTime, null, this.eventId, this.getApplicationContext());
        this.lastBehaviorTime = System.currentTimeMillis();
        this.behaviorTimer.cancel();
        this.behaviorTimer.purge();
    }

    @Override
    public void onResume() {
        super.onResume();
        final Activity host = this;
        this.lastBehaviorTime = System.currentTimeMillis();
        // A fresh Timer on each resume fires first after 3600000 ms (one hour) and then hourly.
        // Each run is posted to the UI thread, so logBehavior and the lastBehaviorTime update
        // happen on the thread onPause also uses.
        this.behaviorTimer = new Timer();
        this.behaviorTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KooPingService.logBehavior("4", AlbumPlayerActivity.this.lastBehaviorTime, null, eventId, AlbumPlayerActivity.this.getApplicationContext());
                        AlbumPlayerActivity.this.lastBehaviorTime = System.currentTimeMillis();
                    }
                });
            }
        }, 3600000L, 3600000L);
    }
}
