/*
 * Shows a cubic panorama with a 70 degree field of view. loadPano gets the scene list from
 * PanoCache or from one of three endpoints chosen by PANO_TYPE, and NativePanoPresenter builds the
 * thumbnail bar and applies the cube faces. A render task runs every 16 ms from creation until
 * onDestroy, while D-pad keys, taps and touches change autoRotate, pitch and yaw. Looping music
 * and an hourly behaviour report follow the pause/resume cycle, and a new intent reloads another
 * panorama in the same activity.
 */
package com.valdazo.kooping.ui.player.pano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.valdazo.kooping.R;
import com.valdazo.kooping.api.KooPingService;
import com.panoramagl.PLCubicPanorama;
import com.panoramagl.ios.UITouch;

import handler.PanoErrorHandler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import json.JsonHelper;

import pano.PanoBaseActivity;
import pano.PanoRenderTask;
import pano.PanoView;

import result.PanoResultHandler;

import prefs.DeviceInfoProvider;
import util.PanoCache;

public class NativePanoActivity extends PanoBaseActivity<PanoView, NativePanoPresenter> implements PanoView {
    public HorizontalScrollView thumbnailBar;
    public PLCubicPanorama panorama;
    /**
     * Cleared by every manual camera move or touch. It is set again by a double tap, by ENTER or
     * center, and by the presenter when new faces are applied.
     */
    public boolean autoRotate = true;
    /**
     * Camera angles in degrees as passed to lookAt. The key handler clamps pitch to -90..90 but
     * leaves yaw unclamped.
     */
    public float yaw;
    public float pitch;
    /**
     * Gates only the restart in onResume; the presenter starts the player on its own when faces
     * load.
     */
    public boolean musicEnabled = false;
    public MediaPlayer musicPlayer;

    public Timer renderTimer;
    public Timer behaviorTimer;
    public long lastBehaviorTime = 0L;

    public View overlayView;

    public static final int DEFAULT_STATE = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化全景图/视图/视角
        this.panorama = new PLCubicPanorama();
        this.panorama.getCamera().setFov(70.0F);
        this.setPanorama(this.panorama);
        this.autoRotate = true;
        // 启动渲染定时任务
        renderTimer = new Timer();
        // Starts at once and repeats every 16 ms, about 60 times a second. It is cancelled only in
        // onDestroy, so it keeps running while paused.
        renderTimer.schedule(new PanoRenderTask(this), 0, 16);
        // 额外变量初始化
        this.musicPlayer = MediaPlayer.create(this, R.raw.pano_music);
        this.musicPlayer.setLooping(true);
        // Created hidden and unattached. NativePanoPresenter.showScenes fills it and adds it to
        // rootLayout.
        this.thumbnailBar = new HorizontalScrollView(this);
        this.thumbnailBar.setVisibility(View.GONE);

        this.eventId = this.getIntent().getStringExtra("EVENT_ID");
        //  加载第一张全景图
        loadPano(this.getIntent());
    }

    public final void loadPano(Intent intent) {
        String panoId = intent.getStringExtra("PANO_ID");
        String panoType = intent.getStringExtra("PANO_TYPE");
        showLoading();

        // 有缓存时直接解析，否则按类型请求接口
        if (PanoCache.get(panoId, panoType) != null) {
            this.presenter.showScenes(JsonHelper.getInstance().fromJson(PanoCache.get(panoId, panoType), PanoJson.class));
        } else {
            String tenantId = DeviceInfoProvider.getTenantId();
            Observable<PanoJson> request;
            // PANO_TYPE "1" and "3" each pick their own endpoint, and any other value uses
            // getXiaoguotu. The type must be non-null on this path, since equals is called on it.
            if (panoType.equals("1")) {
                request = KooPingService.getOtherApi().getDesignShow(panoId, tenantId);
            } else if (panoType.equals("3")) {
                request = KooPingService.getOtherApi().getAiRoaming(panoId, tenantId);
            } else {
                request = KooPingService.getOtherApi().getXiaoguotu(panoId, tenantId);
            }
            // Results arrive on the main thread. PanoResultHandler receives the id and type, and
            // errors go to PanoErrorHandler.
            this.presenter.disposables.add(request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new PanoResultHandler(this.presenter, panoId, panoType), new PanoErrorHandler(this.presenter)));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this activity for another panorama. loadPano reads the new intent's extras, and
        // showScenes then replaces the thumbnail bar and the overlay.
        loadPano(intent);
    }

    @Override
    public void createPresenter() {
        this.presenter = new NativePanoPresenter(this, this);
    }

    public String eventId;

    @Override
    public void onPause() {
        super.onPause();
        if (null != this.musicPlayer) {
            this.musicPlayer.pause();
        }
        // Closes the current behaviour span the same way the hourly task does. The Timer is
        // discarded because a cancelled Timer cannot take new tasks, so onResume creates another.
        KooPingService.logBehavior("4", this.lastBehaviorTime, null, this.eventId, this.getApplicationContext());
        this.lastBehaviorTime = System.currentTimeMillis();
        this.behaviorTimer.cancel();
        this.behaviorTimer.purge();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Music resumes here only when musicEnabled is set.
        if (null != this.musicPlayer && this.musicEnabled) {
            this.musicPlayer.start();
        }
        this.lastBehaviorTime = System.currentTimeMillis();
        final Activity host = this;
        this.behaviorTimer = new Timer();
        this.behaviorTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KooPingService.logBehavior("4", NativePanoActivity.this.lastBehaviorTime, null, NativePanoActivity.this.eventId, NativePanoActivity.this.getApplicationContext());
                        NativePanoActivity.this.lastBehaviorTime = System.currentTimeMillis();
                    }
                });
            }
        }, 3600000L, 3600000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The render timer stops only here. The media player is released and must not be used
        // afterwards.
        if (null != this.renderTimer) {
            this.renderTimer.cancel();
            this.renderTimer.purge();
        }

        if (null != this.musicPlayer) {
            this.musicPlayer.stop();
            this.musicPlayer.release();
        }

        this.autoRotate = false;
    }

    // 开始自动旋转
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        this.autoRotate = true;
        return true;
    }

    // 方向键控制视角旋转和暂停/恢复
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only down events act; all others return false unhandled.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        // MENU is checked before the open-bar test so that it can also close the bar.
        if (keyCode == KeyEvent.KEYCODE_MENU)  {
            this.toggleThumbnails();
            return true;
        }

        boolean isOpen = this.thumbnailBar.getVisibility() == View.VISIBLE;
        // While the bar is open, every other key goes to the default handling and the camera stays
        // still.
        if (isOpen) return super.onKeyDown(keyCode, event);

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                this.autoRotate = false;
                // Each press turns one degree. For example, an up press at pitch 89.5 gives 90.5,
                // which is clamped to 90.
                this.pitch += 1.0F;
                if (this.pitch > 90.0F) this.pitch = 90.0F;
                this.panorama.getCamera().lookAt(this.pitch, this.yaw, true);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                this.autoRotate = false;
                this.pitch -= 1.0F;
                if (this.pitch < -90.0F) this.pitch = -90.0F;
                this.panorama.getCamera().lookAt(this.pitch, this.yaw, true);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                this.autoRotate = false;
                // Yaw is changed before the call, so lookAt receives the new angle at one degree
                // per press.
                this.panorama.getCamera().lookAt(this.pitch, --this.yaw, true);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                this.autoRotate = false;
                this.panorama.getCamera().lookAt(this.pitch, ++this.yaw, true);
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // ENTER and center toggle auto rotation without moving the camera.
                this.autoRotate = !this.autoRotate;
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }



    // 切换底部列表的展开和收起
    public final void toggleThumbnails() {
        if (this.thumbnailBar.getVisibility() != View.VISIBLE) {
            this.thumbnailBar.setVisibility(View.VISIBLE);
        } else if (this.thumbnailBar.getVisibility() == View.VISIBLE) {
            this.thumbnailBar.setVisibility(View.GONE);
        }
    }

    // 触摸事件
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        this.toggleThumbnails();
        return true;
    }

    /**
     * Reset to 0 by the presenter each time a panorama's faces are applied.
     */
    public float yawOffset = 0.0F;
    @Override
    public void onPanoTouch(List<UITouch> touches, MotionEvent event) {
        super.onPanoTouch(touches, event);
        // Any direct touch on the panorama stops auto rotation after the base class has handled
        // it.
        this.autoRotate = false;
    }

}
