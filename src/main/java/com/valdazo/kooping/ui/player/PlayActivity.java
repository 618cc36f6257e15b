package com.valdazo.kooping.ui.player;

import a6.r0_2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.j0_2;

import base.BaseActivity;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.valdazo.kooping.R;
import com.valdazo.kooping.api.KooPingService;

import image.ImageLoader;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import media.MediaSourceProvider;

import model.BaseModel;

import r2.a2_2;
import r2.b2_2;
import r2.f_2;
import r2.g0_2;
import r2.h1_2;
import r2.i0_2;
import r2.j1_2;
import r2.l0_2;
import r2.m0_2;
import r2.v_2;
import r2.w1_2;
import r2.w_2;

import s4.e0_2;
import s4.p_2;

import util.AppUtils;

import v3.q_2;

/**
 * Shows an image (TYPE "1") with auto-play, or plays a media URL (TYPE "2") in an ExoPlayer view.
 * Time on screen is logged as in the PDF player.
 */
public class PlayActivity extends BaseActivity<BaseModel,j0_2> {
    public StyledPlayerView playerView;
    public String type;
    public v_2 player;
    public ImageView coverView;
    public Timer timer;
    public long lastTick = 0;
    public String eventId;
    @Override
    public void onDestroy() {
        super.onDestroy();
        v_2 exoPlayer = player;
        if (exoPlayer != null) {
            ((i0_2) exoPlayer).q0();
            i0_2 impl = (i0_2) player;
            String hash = Integer.toHexString(System.identityHashCode(impl));
            String deviceInfo = e0_2.e;
            String modules;
            synchronized (m0_2.class) {
                modules = m0_2.b;
            }
            Log.i("ExoPlayerImpl", "Release " + hash + " [" + "ExoPlayerLib/2.17.1" + "] [" + deviceInfo + "] [" + modules + "]");
            impl.w0();
            if (e0_2.a < 21) {
                AudioTrack track = impl.P;
                if (track != null) {
                    track.release();
                    impl.P = null;
                }
            }
            impl.z.a(false);
            w1_2 volumeManager = impl.B;
            w1_2.c_2 volumeReceiver = volumeManager.e;
            if (volumeReceiver != null) {
                try {
                    volumeManager.a.unregisterReceiver(volumeReceiver);
                } catch (RuntimeException e) {
                    s4.q_2.c("StreamVolumeManager", "Error unregistering stream volume receiver", e);
                }
                volumeManager.e = null;
            }
            a2_2 wakeLockManager = impl.C;
            wakeLockManager.d = false;
            wakeLockManager.a();
            b2_2 wifiLockManager = impl.D;
            wifiLockManager.d = false;
            wifiLockManager.a();
            r2.e_2 audioFocusManager = impl.A;
            audioFocusManager.c = null;
            audioFocusManager.a();
            l0_2 internalPlayer = impl.k;
            boolean released;
            synchronized (internalPlayer) {
                // The internal player is asked to release only if it is not already released and
                // its thread is still alive. It waits up to v for confirmation.
                if (!internalPlayer.z && internalPlayer.i.isAlive()) {
                    internalPlayer.h.c(7);
                    internalPlayer.o0(new w_2(internalPlayer), internalPlayer.v);
                    released = internalPlayer.z;
                } else {
                    released = true;
                }
            }
            // If the internal player did not confirm the release, listeners get event 10 before
            // they are cleared.
            if (!released) {
                p_2 listeners = impl.l;
                listeners.b(10, r2.p_2.b);
                listeners.a();
            }
            impl.l.c();
            impl.i.i(null);
            impl.t.a(impl.r);
            h1_2 playbackInfo = impl.k0.g(1);
            impl.k0 = playbackInfo;
            h1_2 resetInfo = playbackInfo.a(playbackInfo.b);
            impl.k0 = resetInfo;
            resetInfo.q = resetInfo.s;
            impl.k0.r = 0L;
            impl.r.release();
            impl.k0();
            Surface surface = impl.R;
            if (surface != null) {
                surface.release();
                impl.R = null;
            }
            if (impl.g0) {
                Objects.requireNonNull(null);
                throw null;
            }
            impl.d0 = (List<e4.a_2>) (List) r0_2.e;
        }
    }

    /**
     * Every view is hidden first so that switching between types leaves nothing from the previous
     * item on screen. Unknown types end with all of them hidden.
     */
    public final void handleIntent(Intent intent) {
        type = intent.getStringExtra("TYPE");
        String url = intent.getStringExtra("URL");
        coverView.setVisibility(View.GONE);
        playerView.setVisibility(View.GONE);
        findViewById(R.id.ll_player_progress).setVisibility(View.GONE);
        findViewById(R.id.tv_player_item_name).setVisibility(View.GONE);
        if ("1".equals(type)) {
            ((i0_2)player).q0();
            findViewById(R.id.ll_player_progress).setVisibility(View.VISIBLE);
            ImageLoader.load(coverView,AppUtils.toImageUrl(url),0,new g0_2(this));
            findViewById(R.id.tv_player_item_name).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tv_player_item_name)).setText(intent.getStringExtra("ITEM_NAME"));
        } else if ("2".equals(type)) {
            // Auto-play is stopped for media. The player listener advances the item when playback
            // reaches state 4.
            stopAutoPlay();
            playerView.setVisibility(View.VISIBLE);
            q_2 mediaSource = MediaSourceProvider.getInstance(getApplicationContext()).createMediaSource(url, null, true);
            ((i0_2)player).m0(mediaSource);
            ((i0_2)player).prepare();
            ((f_2)player).T(0L);
            ((f_2)player).play();
        }
        onContentReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        playerView = findViewById(R.id.player_view);
        coverView = findViewById(R.id.sceneView);
        // The builder is checked while q is still false, then q is set, so this builder produces
        // only one player.
        v_2.b_2 builder = new v_2.b_2(playerView.getContext().getApplicationContext());
        s4.a_2.d(!builder.q);
        builder.q = true;
        // The player must exist before handleIntent, which casts and uses it for both types.
        player = new i0_2(builder, null);
        playerView.setUseController(false);
        playerView.setKeepScreenOn(true);
        ((i0_2)player).o0(true);
        eventId = getIntent().getStringExtra("EVENT_ID");
        ((i0_2)player).o(new j1_2.d_2() {
            @Override
            public void Y(int playbackState) {
                // Items advance on playback end only when auto-play is on.
                if (!autoPlay) {
                    return;
                }
                if (playbackState == 4) {
                    switchItem(true);
                }
            }
        });
        // Without auto-play, a repeat mode is set and the listener never advances, so the current
        // media keeps playing.
        if (!autoPlay) {
            ((i0_2)player).setRepeatMode(2);
        }
        playerView.setPlayer(player);
        playerView.setShutterBackgroundColor(Color.TRANSPARENT);
        handleIntent(getIntent());
    }

    /**
     * For media this toggles the player. For images it toggles the auto-play timer, but only when
     * autoPlay is set. Other types do nothing and show no toast.
     */
    public final void togglePlayback() {
        String message;
        if ("2".equals(type)) {
            if (!((f_2)player).q()) {
                ((f_2)player).play();
                message = "开始播放";
            } else {
                ((f_2)player).pause();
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
        // Key-up and other actions are not passed to super.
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
            // Menu is consumed here and never reaches super.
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
        timer=new Timer();
        // Hourly report, as in the PDF player. The first one comes an hour after resume.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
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
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A single tap has the same effect as Enter.
                togglePlayback();
                return super.onSingleTapUp(e);
            }
        };
    }

}
