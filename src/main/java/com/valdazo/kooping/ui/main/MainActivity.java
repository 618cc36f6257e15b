/*
 * Drives the playback screen that cycles through playList, whose PlayData entries are videos (type
 * "2") or images (type "1"). PlayTask shows the entry at playIndex and posts playNext on handler
 * after that entry's duration. onPause removes that callback and onResume posts playTask again, so
 * the cycle runs only while the screen is in front. onCreate binds the required views, builds the
 * ProgramController that owns the video and image components, and asks the presenter to load data.
 * Alongside playback, behaviour type "5" is logged on pause and hourly while resumed; network
 * changes toggle the offline panel, and touches reveal the exit menu.
 */
package com.valdazo.kooping.ui.main;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.source.MediaSource;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.valdazo.kooping.R;
import com.valdazo.kooping.api.KooPingService;
import com.valdazo.kooping.common.App;
import com.valdazo.kooping.model.PlayData;
import com.valdazo.kooping.program.component.DirectionParams;
import com.valdazo.kooping.program.component.ImageComponent;
import com.valdazo.kooping.program.component.ProgramParams;
import com.valdazo.kooping.program.component.VideoComponent;
import com.valdazo.kooping.program.widget.ProgramViewLayout;
import com.valdazo.kooping.service.NetworkListenerService;
import com.valdazo.kooping.ui.code.CodeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import listeners.ExitClickListener;

import player.CallbackAdapter;
import image.ImageLoader;
import jp.wasabeef.glide.transformations.BlurTransformation;
import media.MediaSourceProvider;

import base.BasePresenterActivity;
import bindings.ViewFinder;
import util.AppUtils;
import util.ConfigProvider;
import common.PlayerManager;
import controller.ProgramController;
import mainscreen.MainActivityAction;
import mainscreen.MainPresenter;
import mainscreen.MainView;
import render.ImageRenderer;
import render.VideoRenderer;
import settings.SettingsStore;
import tasks.DelayedComponentAction;
import tasks.HideVideoAction;
import views.MainViews;
import views.MenuViews;

public class MainActivity extends BasePresenterActivity<MainView, MainPresenter> implements MainView {
    /**
     * Network mode for no connection; larger modes are treated as connected.
     */
    public static final int INITIAL_STATE = 0;
    /**
     * Set in onCreate and read by onNetworkChanged, so network callbacks rely on onCreate having
     * finished binding.
     */
    public MainViews binding;
    /**
     * Created in each onResume and cancelled in onPause, because a cancelled Timer cannot be
     * scheduled again.
     */
    public Timer refreshTimer;
    /**
     * 控制器
     */
    public ProgramController programController;
    /**
     * Path or URL last shown. PlayTask compares image paths against it to skip reloading the same
     * image, and video entries overwrite it too.
     */
    public String currentVideoPath;
    /**
     * Null until the first network callback, so that first call never reloads data, even with a
     * connected mode.
     */
    public Integer lastMode;

    @Override
    public void onNetworkChanged(int mode) {
        // Reloads only on a move from offline to connected. For reports 0 then 1, the first shows
        // the panel and the second hides it and calls loadData. For 1 then 1, the second report
        // changes nothing. Offline reports always show the panel.
        if (mode > INITIAL_STATE && lastMode != null && lastMode == INITIAL_STATE) {
            binding.networkPanel.setVisibility(View.GONE);
            // 加载远程素材
            presenter.loadData();
        } else if (mode == INITIAL_STATE) {
            binding.networkPanel.setVisibility(View.VISIBLE);
        }
        lastMode = mode;
    }

    @Override
    public void onPlayStop() {

    }

    /**
     * Entries in play order. playIndex points into this list, and PlayTask returns without
     * scheduling anything while it is empty.
     */
    public final List<PlayData> playList = new ArrayList<>();

    @Override
    public void createPresenter() {
        presenter = new MainPresenter(this, this);
    }

    /**
     * Start of the current logging interval in epoch milliseconds. Each behaviour "5" log passes
     * it and then resets it to now.
     */
    public long lastLogTime = 0L;

    @Override
    public void onPause() {
        super.onPause();
        NetworkListenerService.activityVisible = false;
        // Logs the interval that ends at this pause before the timer is cancelled, so time since
        // the last hourly log is not lost.
        KooPingService.logBehavior("5", lastLogTime, null, sessionId, getApplicationContext());
        lastLogTime = System.currentTimeMillis();
        refreshTimer.cancel();
        refreshTimer.purge();
        PlayerManager.getInstance().pause();
        // Removing the pending playNext stops the playback cycle until onResume posts playTask
        // again.
        handler.removeCallbacks(playNext);
    }

    @Override
    public void onResume() {
        super.onResume();
        NetworkListenerService.activityVisible = true;
        // 记录当前时间
        lastLogTime = System.currentTimeMillis();
        // 开始计时
        final MainActivity mainActivity = this;
        // First run and period are both 1000 * 60 * 60 = 3,600,000 ms, so an hour-long interval is
        // logged each hour while resumed. run() hops to the UI thread so that lastLogTime is only
        // changed on the same thread as onPause.
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KooPingService.logBehavior("5", lastLogTime, null, sessionId, getApplicationContext());
                        lastLogTime = System.currentTimeMillis();
                    }
                });
            }
        }, 1000 * 60 * 60, 1000 * 60 * 60);
        try {
            // With an empty playList, get throws, the catch swallows the exception and playTask is
            // not posted. A type "1" entry restarts PlayerManager for sessionKey, as PlayTask does
            // for such entries.
            if ("1".equals(playList.get(playIndex).getType())) {
                PlayerManager.getInstance().play(MainActivity.this, sessionKey);
            }
            // The cycle that onPause stopped goes on from the current entry, and only once.
            handler.removeCallbacks(playNext);
            handler.post(playTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String currentPlayId;
    public String sessionKey;
    public String sessionId = "";

    @Override
    public boolean shouldConsumeKey(int keyCode, KeyEvent event) {
        // In settings mode 1, every key is consumed.
        if (SettingsStore.getInstance().getMode() == 1) {
            return true;
        }
        return (Object) this instanceof CodeActivity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlayerManager.getInstance().release();
        // Code that clean up the Activity memory
        releaseProgram();
    }

    /**
     * Hides the image component's foreground and background views and releases the controller.
     * Passing null as the token then drops every pending post on handler, including playNext,
     * playTask and the delayed menu action.
     */
    public final void releaseProgram() {
        programController.imageComponent.view.setForegroundImageViewVisible(false);
        programController.imageComponent.view.setBackgroundImageViewVisible(false);
        programController.release();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down events are handled; other actions return false without reaching super.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // Center and Enter show a hint toast pointing to the remote's settings key, but the event
        // still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            Toast.makeText(this, "请按遥控器设置按钮，进入设置页面", Toast.LENGTH_SHORT).show();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a touch made while the exit menu is hidden sets the menu up; later touches just
        // pass through to super.
        if (findViewById(R.id.mode_exit).getVisibility() == View.GONE) {
            if (SettingsStore.getInstance().getMode() == 3) {
                //显示滚动条
                View object = findViewById(R.id.v_scroll_txt);
                if (object != null) {
                    hideHandler.removeCallbacks(hideRunnable);
                    object.setVisibility(View.VISIBLE);
                    // The text starts one dp_36 lower and animates up to its resting place. The
                    // pending hide is removed first, so the 3000 ms countdown restarts from this
                    // touch.
                    object.setTranslationY(getResources().getDimensionPixelSize(R.dimen.dp_36));
                    ObjectAnimator.ofFloat(object, "translationY", 0f).start();
                    onOverlayShown();
                    hideHandler.postDelayed(hideRunnable, 3000);
                }
            }
            findViewById(R.id.mode_exit).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_exit).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_exit).setOnClickListener(new ExitClickListener(this));
            // Posted on handler with a 3000 ms delay, so releaseProgram clears it along with the
            // other handler posts.
            handler.postDelayed(new MainActivityAction(this, 0), 3000);
        }
        return super.dispatchTouchEvent(ev);
    }

    public final Handler handler = new Handler();
    /**
     * 轮流播放列表中的视频和图片
     */
    public PlayTask playTask = new PlayTask();

    /**
     * PlayTask posts this after each entry's duration, and onPause removes it. Holding one
     * instance lets removeCallbacks find it.
     */
    public final Runnable playNext = new MainActivityAction(this, 1);
    /**
     * Index into playList of the entry PlayTask shows; onResume reads it too.
     */
    public int playIndex = 0;

    /**
     * Hides the scroll text 3 s after a touch shows it.
     */
    public final Handler hideHandler = new Handler();
    /**
     * A single instance, so that removeCallbacks in dispatchTouchEvent can cancel the pending
     * hide.
     */
    public final Runnable hideRunnable = new MainActivityAction(this, 2);

    /**
     * Starts the shown scroll text's marquee.
     */
    public void onOverlayShown() {
        findViewById(R.id.v_scroll_txt).setSelected(true);
    }

    /**
     * In mode 3 adds the scroll text (hidden) that a touch shows.
     */
    public void setupViews() {
        if (SettingsStore.getInstance().getMode() == 3) {
            // Inflating with binding.root as parent but attachToRoot false gives the view root's
            // layout params before the explicit addView.
            binding.root.addView(getLayoutInflater().inflate(R.layout.main_scroll_text, binding.root, false));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh random id for each creation tags every behaviour "5" log from this instance.
        sessionId = UUID.randomUUID().toString();
        View root = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        int missingId = R.id.network_layout;
        // Required views are looked up one by one. Before each lookup, missingId (or
        // missingChildId inside mode_exit) is set to that lookup's id, so a null result reports
        // exactly which id was absent. Finding every view binds them and returns; any miss breaks
        // out of bind or falls through to a NullPointerException naming the resource.
        LinearLayout networkLayout = (LinearLayout) ViewFinder.findChildViewById(root, R.id.network_layout);
        bind: {
            if (networkLayout != null) {
                missingId = R.id.mode_exit;
                View modeExit = ViewFinder.findChildViewById(root, R.id.mode_exit);
                if (modeExit != null) {
                    int missingChildId = R.id.mode_label;
                    TextView modeLabel = (TextView) ViewFinder.findChildViewById(modeExit, R.id.mode_label);
                    if (modeLabel != null) {
                        missingChildId = R.id.mode_hint;
                        TextView modeHint = (TextView) ViewFinder.findChildViewById(modeExit, R.id.mode_hint);
                        if (modeHint != null) {
                            missingChildId = R.id.btn_exit;
                            TextView exitButton = (TextView) ViewFinder.findChildViewById(modeExit, R.id.btn_exit);
                            if (exitButton != null) {
                                missingChildId = R.id.mode_title;
                                TextView modeTitle = (TextView) ViewFinder.findChildViewById(modeExit, R.id.mode_title);
                                if (modeTitle != null) {
                                    missingChildId = R.id.mode_icon;
                                    ImageView modeIcon = (ImageView) ViewFinder.findChildViewById(modeExit, R.id.mode_icon);
                                    if (modeIcon != null) {
                                        FlexboxLayout modeExitLayout = (FlexboxLayout) modeExit;
                                        MenuViews menuViews = new MenuViews(modeExitLayout, modeLabel, modeHint, exitButton,
                                                modeTitle, modeIcon);
                                        LinearLayout infoLayout = (LinearLayout) ViewFinder.findChildViewById(root, R.id.info_layout);
                                        if (infoLayout != null) {
                                            ProgramViewLayout programLayout = (ProgramViewLayout) ViewFinder.findChildViewById(root, R.id.program_layout);
                                            if (programLayout != null) {
                                                TextView infoText = (TextView) ViewFinder.findChildViewById(root, R.id.info_text);
                                                if (infoText != null) {
                                                    TextView tipText = (TextView) ViewFinder.findChildViewById(root, R.id.tip_text);
                                                    if (tipText != null) {
                                                        FrameLayout rootLayout = (FrameLayout) root;
                                                        binding = new MainViews(rootLayout, networkLayout, menuViews, infoLayout,
                                                                programLayout, infoText, tipText);
                                                        setContentView(rootLayout);
                                                        // Behaviour type "1" with a zero start time is
                                                        // logged once the layout is set.
                                                        KooPingService.logBehavior("1", 0L, null, null, getApplicationContext());
                                                        AppUtils.logEvent("mode_auto_page");
                                                        ProgramViewLayout programView = binding.programView;
                                                        DirectionParams params = new DirectionParams(0, 0);
                                                        // Builds, with DirectionParams(0, 0), the controller
                                                        // whose videoComponent and imageComponent PlayTask
                                                        // drives; the program view starts hidden.
                                                        programController = new ProgramController(programView, params);
                                                        binding.programView.setVisibility(View.GONE);
                                                        // Being offline at start only shows the panel.
                                                        // loadData still runs below, and onNetworkChanged
                                                        // reloads after a later move from offline to
                                                        // connected.
                                                        if (!NetworkListenerService.isNetworkAvailable(this)) {
                                                            binding.networkPanel.setVisibility(View.VISIBLE);
                                                        }
                                                        setupViews();
                                                        // 开始加载数据, 获取远程模式
                                                        presenter.loadData();
                                                        return;
                                                    }
                                                    missingId = R.id.tip_text;
                                                    break bind;
                                                }
                                                missingId = R.id.info_text;
                                                break bind;
                                            }
                                            missingId = R.id.program_layout;
                                            break bind;
                                        }
                                        missingId = R.id.info_layout;
                                        break bind;
                                    }
                                }
                            }
                        }
                    }
                    // A missing child of mode_exit reaches here. For example, a missing mode_hint
                    // leaves missingChildId = R.id.mode_hint, named through modeExit's resources.
                    String message = "Missing required view with ID: ".concat(modeExit.getResources().getResourceName(missingChildId));
                    throw new NullPointerException(message);
                }
            }
        }
        // Top-level misses arrive here. If network_layout is absent, missingId still holds its
        // initial value; if info_text is absent, the break above set it to R.id.info_text.
        String message = "Missing required view with ID: ".concat(root.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    /**
     * Runs on handler's thread, the main thread that created the activity's fields.
     */
    public class PlayTask implements Runnable {

        @Override
        public void run() {
            if (playList.isEmpty()) {
                return;
            }
            final PlayData playData = playList.get(playIndex);
            // Duration is in seconds. Null or 0 falls back to 10, so playNext is posted 10 * 1000
            // = 10,000 ms later; a duration of 7.5 gives 7,500 ms.
            double duration = playData.getDuration() == null || playData.getDuration() == 0 ? 10 : playData.getDuration();
            currentPlayId = playData.getId();
            // For a video entry, PlayerManager is paused first. The ConfigProvider local copy is
            // played when that file exists; otherwise the remote URL is played.
            if ("2".equals(playData.getType())) {
                PlayerManager.getInstance().pause();
                ConfigProvider cfg = ConfigProvider.getInstance();
                String videoPath = cfg.getLocalPath(playData.getUrl());
                ProgramParams.VideoParams videoParams = new ProgramParams.VideoParams();
                videoParams.videoPath = new File(videoPath).exists() ? videoPath : playData.getUrl();
                videoParams.videoUrl = playData.getUrl();
                // 预览视频
                ProgramController controller = programController;
                final VideoComponent videoComponent = controller.videoComponent;
                VideoRenderer renderer = videoComponent.renderer;
                renderer.params = videoParams;
                // The media source is built from the videoPath chosen above, then prepared and
                // rewound to 0.
                MediaSource source = MediaSourceProvider.getInstance(renderer.videoView.getContext().getApplicationContext())
                        .createMediaSource(renderer.params.videoPath, null, false);
                renderer.player.setMediaSource(source);
                renderer.player.prepare();
                renderer.player.seekTo(0L);
                // The video and its snapshot are both shown 500 ms after the source is set up.
                videoComponent.view.postDelayed(new DelayedComponentAction(videoComponent, 1), 500L);
                ImageView videoBackground = videoComponent.view.getVideoBackground();
                // The blurred background is a snapshot of the remote video. For a URL ending in
                // v.mp4 the request is v.mp4?ci-process=snapshot&time=1&format=jpg, always built
                // from videoUrl rather than the local path.
                String snapshotUrl = String.format("%s?ci-process=snapshot&time=1&format=jpg", videoParams.videoUrl);
                Glide.with(App.getContext()).load(snapshotUrl).transform(new BlurTransformation(10, 10))
                        .transition(DrawableTransitionOptions.withCrossFade()).transform(new BlurTransformation(25)).apply(ImageLoader.requestOptions).into(videoBackground);
                videoComponent.view.postDelayed(new DelayedComponentAction(videoComponent, 0), 500L);
                currentVideoPath = videoParams.videoPath;
            } else if ("1".equals(playData.getType())) {
                // For an image entry, PlayerManager plays for sessionKey while the image is shown.
                PlayerManager.getInstance().play(MainActivity.this, sessionKey);
                ConfigProvider cfg = ConfigProvider.getInstance();
                String localPath = cfg.getLocalPath(playData.getUrl());
                // 判断是否是同一张图片，如果是不做处理
                if (!localPath.equals(currentVideoPath)) {
                    // 加载图片
                    ProgramParams.ImageParams imageParams = new ProgramParams.ImageParams();
                    imageParams.localPath = new File(localPath).exists() ? localPath : playData.getUrl();
                    imageParams.remoteUrl = playData.getUrl();
                    ProgramController controller = programController;
                    ImageComponent imageComponent = controller.imageComponent;
                    CallbackAdapter callback = new CallbackAdapter(controller, imageParams);
                    imageComponent.view.setForegroundImageViewVisible(true);
                    ImageRenderer renderer = imageComponent.renderer;
                    ImageView foregroundImageView = imageComponent.view.getForegroundImageView();
                    // Throws NullPointerException when the component has no renderer, before any
                    // load starts.
                    Objects.requireNonNull(renderer);
                    ImageLoader.load(foregroundImageView, imageParams.localPath, imageParams.degree, callback);
                    // 更新当前播放地址
                    currentVideoPath = imageParams.localPath;
                }
                // Posted on a new Handler, so handler.removeCallbacksAndMessages in releaseProgram
                // does not cancel it.
                new Handler().postDelayed(new HideVideoAction(MainActivity.this), 500L);
            }
            // An entry of any other type shows nothing, but still waits its duration before
            // playNext runs.
            handler.postDelayed(playNext, (long) (duration * 1000));
        }
    }
}
