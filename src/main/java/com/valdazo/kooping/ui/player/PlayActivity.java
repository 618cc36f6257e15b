/*
 * Shows one item chosen by the TYPE extra, with "1" for an image with a caption and "2" for a
 * media stream, and lets remote keys or taps switch items or pause. onCreate builds one ExoPlayer
 * and its end-of-playback listener before handleIntent, and later intents reuse that player. Image
 * items advance through the base class's auto-play timer. Media items stop that timer and instead
 * switch when playback ends if autoPlay is set, or loop otherwise. While resumed, an hourly timer
 * reports behavior for eventId, and onPause sends one more report.
 */
package com.valdazo.kooping.ui.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;
import base.BasePresenter;

import callback.ContentLoadedCallback;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.valdazo.kooping.R;
import com.valdazo.kooping.api.KooPingService;

import image.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

import media.MediaSourceProvider;

import model.BaseModel;

import util.AppUtils;

public class PlayActivity extends BaseActivity<BaseModel,BasePresenter> {
    public StyledPlayerView playerView;
    public String type;
    public ExoPlayer player;
    public ImageView coverView;
    public Timer timer;
    public long lastTick = 0;
    public String eventId;
    /**
     * player is checked for null because onDestroy can run when onCreate did not get as far as
     * building it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    /**
     * Every view is hidden first so nothing from the previous item stays visible. A type other
     * than "1" or "2" leaves them all hidden but still calls onContentReady.
     */
    public final void handleIntent(Intent intent) {
        type = intent.getStringExtra("TYPE");
        String url = intent.getStringExtra("URL");
        coverView.setVisibility(View.GONE);
        playerView.setVisibility(View.GONE);
        findViewById(R.id.ll_player_progress).setVisibility(View.GONE);
        findViewById(R.id.tv_player_item_name).setVisibility(View.GONE);
        if ("1".equals(type)) {
            // Stops any media left from a previous item so it does not keep playing behind the
            // image.
            player.stop();
            findViewById(R.id.ll_player_progress).setVisibility(View.VISIBLE);
            ImageLoader.load(coverView,AppUtils.toImageUrl(url),0,new ContentLoadedCallback(this));
            findViewById(R.id.tv_player_item_name).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tv_player_item_name)).setText(intent.getStringExtra("ITEM_NAME"));
        } else if ("2".equals(type)) {
            // Auto-play is stopped for media. The player listener advances the item when playback
            // ends.
            stopAutoPlay();
            playerView.setVisibility(View.VISIBLE);
            MediaSource mediaSource = MediaSourceProvider.getInstance(getApplicationContext()).createMediaSource(url, null, true);
            player.setMediaSource(mediaSource);
            player.prepare();
            // The player is reused across items, so each new source starts from position 0.
            player.seekTo(0L);
            player.play();
        }
        onContentReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        playerView = findViewById(R.id.player_view);
        coverView = findViewById(R.id.sceneView);
        // The player must exist before handleIntent, which uses it for both types.
        player = new ExoPlayer.Builder(playerView.getContext().getApplicationContext()).build();
        playerView.setUseController(false);
        playerView.setKeepScreenOn(true);
        player.setPlayWhenReady(true);
        eventId = getIntent().getStringExtra("EVENT_ID");
        // Ends of playback only advance when autoPlay is set.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (!autoPlay) {
                    return;
                }
                if (playbackState == Player.STATE_ENDED) {
                    switchItem(true);
                }
            }
        });
        // Without auto-play, media repeats instead of stopping at its end.
        if (!autoPlay) {
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
        }
        playerView.setPlayer(player);
        playerView.setShutterBackgroundColor(Color.TRANSPARENT);
        handleIntent(getIntent());
    }

    /**
     * Media pauses or resumes the player itself. Images start or stop the base auto-play timer,
     * and only when autoPlay is on. Any other type, or an image with autoPlay off, returns without
     * a toast.
     */
    public final void togglePlayback() {
        String message;
        if ("2".equals(type)) {
            if (!player.isPlaying()) {
                player.play();
                message = "开始播放";
            } else {
                player.pause();
                message = "已暂停";
            }
        } else {
            if (!"1".equals(type)) {
                return;
            }
            if (!autoPlay) {
                return;
            }
            if (autoPlayTimer == null) {
                startAutoPlay();
                message = "开始播放";
            } else {
                stopAutoPlay();
                message = "已暂停";
            }
        }
        Toast.makeText(PlayActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-up and other non-down events are not consumed and do not reach the base class.
        if (event.getAction()!= KeyEvent.ACTION_DOWN) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                switchItem(false);
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                switchItem(true);
                break;
            // Menu is consumed so the base class never sees it.
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                togglePlayback();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void playNext() {
        switchItem(true);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Reports with the tick from the last report or resume, then restarts it.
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
        // A new Timer is needed on each resume because onPause cancels the last one. The first
        // report comes after 3,600,000 ms, one hour, and then one every hour.
        timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run off the UI thread, so the report and the lastTick update are
                // posted to the UI thread.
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

    @Override
    public GestureDetector.SimpleOnGestureListener createGestureListener() {
        return new GestureDetector.SimpleOnGestureListener() {
            // A single tap works like Center or Enter and toggles playback.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                togglePlayback();
                return super.onSingleTapUp(e);
            }
        };
    }

}
